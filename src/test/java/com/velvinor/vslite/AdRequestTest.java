package com.velvinor.vslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdServiceStandIn;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velvinor.vslite.matching.ConfigurationObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	private AdServiceStandIn server;
	private Application app;
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		server = new AdServiceStandIn();
		app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void servesAnAudioAd() throws Exception {
		VelviNorService service = new VelviNorService(app, "key", results::add);
		waitFor(() -> app.getSharedPreferences(VelviNorService.class.getName(), Context.MODE_PRIVATE).getInt("category", 0) == 1);
		service.requestAd(new ConfigurationObject());
		waitFor(() -> !results.isEmpty());
		System.out.println(server.requests);
		assertEquals(List.of(0), results);
	}
}
