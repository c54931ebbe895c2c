package com.velvinor.vslite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdServiceStandIn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device state an ad needs: a connected network, music volume above 0, and media that plays
 * for half a second. As a rule, it also runs the ad servers' stand-in around each test.
 */
public class Device extends ExternalResource {

	public AdServiceStandIn server;
	public Application app;

	@Override
	protected void before() throws Exception {
		server = new AdServiceStandIn();
		app = ready();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public static Application ready() {
		Application app = RuntimeEnvironment.getApplication();
		connect(ConnectivityManager.TYPE_WIFI);
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		return app;
	}

	public static NetworkInfo connect(int type) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(info);
		return info;
	}

	public static SharedPreferences sdkPreferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				VelviNorService.class.getName(), Context.MODE_PRIVATE);
	}

	/** Runs the main looper while the SDK's threads work, until done or ten seconds pass. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}
}
