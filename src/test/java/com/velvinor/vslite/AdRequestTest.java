/*
 * Runs the ad SDK end to end against the local ad server that Device starts for each test. It
 * covers mapping the user's category, requesting and streaming an audio ad, refusal and error
 * result codes, IP and GPS location, and release. Each VelviNorService reports its result codes
 * into results. mapped() waits for the mapping answer before a test asks for ads. Requests are
 * read back through sent() as "METHOD url body" strings, in the order the server received them.
 */
package com.velvinor.vslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velvinor.vslite.httpcom.MappingComm;
import com.velvinor.vslite.matching.ConfigurationObject;
import com.velvinor.vslite.matching.MatchingCallbackHandler;
import com.velvinor.vslite.matching.MatchingController;
import com.velvinor.vslite.model.Ad;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	@Rule
	public final Device device = new Device();
	/**
	 * Filled by the SDK's callback while the test thread reads it, hence a concurrent list.
	 */
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();

	/**
	 * Returns only after the mapping answer has stored category 1, so the getAd bodies asserted
	 * later already carry category=1.
	 */
	private VelviNorService mapped(String apiKey) throws Exception {
		VelviNorService service = new VelviNorService(device.app, apiKey, results::add);
		Device.waitFor(() -> Device.sdkPreferences().getInt("category", 0) == 1);
		return service;
	}

	/**
	 * Every recorded request whose text contains part, in the order received.
	 */
	private List<String> sent(String part) {
		List<String> found = new ArrayList<String>();
		for (String request : device.server.requests)
			if (request.contains(part))
				found.add(request);
		return found;
	}

	@Test
	public void servesAnAudioAdAndItsVerification() throws Exception {
		File cache = device.app.getCacheDir();
		List<Long> playedSizes = new CopyOnWriteArrayList<Long>();
		// Runs when a player gets its data source. It records how many bytes of playingAD1.mp3 are
		// on disk at that moment and gives each clip 500 ms of playback with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			playedSizes.add(new File(cache, "playingAD1.mp3").length());
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		mapped("key").requestAd(new ConfigurationObject());
		Device.waitFor(() -> !results.isEmpty());
		assertEquals(List.of(0), results);
		assertTrue("plays while the rest downloads", playedSizes.get(0) < new File(cache, "lastStreamedAD.mp3").length());

		assertEquals(List.of("GET http://ms.adservice.example/api/mappingService.php?language=English"
				+ "&devicetype=android&apikey=key&version=2.0&timeperiod=0&dayofweek=0&"), sent("mapping"));
		// The getAd body encodes the current hour and weekday as single bits. At 14:00 on a
		// Tuesday (DAY_OF_WEEK 3) they are 1 << 14 = 16384 and 1 << 2 = 4.
		Calendar now = Calendar.getInstance();
		assertEquals(List.of("POST http://adserver.example/ads/getAd type=A&category=1&parameters=0:0:0:0:0,"
				+ (1 << now.get(Calendar.HOUR_OF_DAY)) + "," + (1 << (now.get(Calendar.DAY_OF_WEEK) - 1))
				+ ",English&count=1&devicetype=android&apiKey=key&osversion=15+35"), sent("getAd"));
		// The clip is fetched once; playback reads the cached copy.
		assertEquals(1, sent("GET http://adserver.example/media/1.mp3").size());
		// Polled rather than asserted at once, because the verification request can arrive after
		// result 0 has been reported.
		Device.waitFor(() -> sent("GET http://adserver.example/verify/1").size() == 1);
	}

	@Test
	public void mapsAgainOnlyWhenTheUserInformationChanged() throws Exception {
		VelviNorService service = mapped("key");
		Bundle info = new Bundle();
		info.putString("gender", "Female");
		info.putString("language", "Portuguese");
		service.setUserInformation(info);
		// The second, identical Bundle must not cause another mapping; the count below is 2, the
		// initial mapping plus one.
		service.setUserInformation(info);
		// params comes from the second mapping's answer, so waiting for it ensures that mapping
		// has finished.
		Device.waitFor(() -> Device.sdkPreferences().getString("params", "").endsWith("Female,Portuguese"));
		assertEquals(2, sent("mapping").size());
		assertTrue(sent("mapping").get(1).contains("?gender=Female&language=Portuguese&"));

		new VelviNorService(device.app, "key", results::add);
		// Sleeps instead of polling because the claim is that nothing is sent; 200 ms gives a
		// mapping request time to appear.
		Thread.sleep(200);
		assertEquals("a cached mapping is not asked again", 2, sent("mapping").size());
	}

	@Test
	public void switchingNetworksLooksUpTheIpLocation() throws Exception {
		mapped("key");
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, Device.connect(ConnectivityManager.TYPE_WIFI));
		// A CONNECTIVITY_ACTION broadcast with a connected network makes the SDK query the IP
		// location and store the answer as ipLookup.
		device.app.sendBroadcast(change);
		Device.waitFor(() -> Device.sdkPreferences().contains("ipLookup"));
		assertEquals("ZZ:loopback:127.0.0.1:0.0:0.0", Device.sdkPreferences().getString("ipLookup", ""));

		// With the server gone, the lookup on the next network change fails, and the SDK removes
		// ipLookup rather than keep the previous network's answer.
		device.server.stop();
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, Device.connect(ConnectivityManager.TYPE_MOBILE));
		device.app.sendBroadcast(change);
		Device.waitFor(() -> !Device.sdkPreferences().contains("ipLookup"));
	}

	@Test
	public void refusesWhenTheDeviceOrTheRequestCannotTakeAnAd() throws Exception {
		VelviNorService service = mapped("key");
		ConfigurationObject banners = new ConfigurationObject();
		banners.setAdType("B");
		// A "B" request with an empty banner plate fails isValid and gives the first code, 32.
		service.requestAd(banners);
		service.requestAd(new ConfigurationObject());
		// The first plain request starts serving; this second one, made meanwhile, gets 31.
		service.requestAd(new ConfigurationObject());
		shadowOf(device.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		service.requestAd(new ConfigurationObject());
		// The call is still off-hook, yet this request gets 11, so volume is checked before call
		// state.
		device.app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		service.requestAd(new ConfigurationObject());
		// Call and zero volume are still set, yet this request gets 10, so the network is checked
		// before both.
		Device.connect(-1);
		service.requestAd(new ConfigurationObject());
		// the call also interrupts the ad that was serving
		assertEquals(List.of(32, 31, 12, 12, 11, 10), results);
	}

	@Test
	public void aCallStopsTheAdAndReleaseLetsGo() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A 60000 ms clip keeps the ad playing long enough for the call to interrupt it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		VelviNorService service = mapped("key");
		service.requestAd(new ConfigurationObject());
		// Each ad creates two players here, and the second one is the one that plays.
		Device.waitFor(() -> players.size() == 2 && players.get(1).isPlaying());
		ShadowTelephonyManager phone = shadowOf(device.app.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(List.of(12), results);
		// The interrupted player is released, reaching END, and the result 12 is reported
		// synchronously with the call state change.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		service.requestAd(new ConfigurationObject());
		// The next ad, requested after the call ends, creates players 3 and 4.
		Device.waitFor(() -> players.size() == 4 && players.get(3).isPlaying());
		service.release();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("a released service hears no calls", List.of(12), results);
		// release also unregisters the network receiver and drops the GPS location request
		// LocationController made.
		assertFalse(shadowOf(device.app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver.getClass().getName().contains("NetworkStateIntentReceiver")));
		assertTrue(shadowOf(device.app.getSystemService(LocationManager.class))
				.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void answersTheServersErrors() throws Exception {
		// The server answers this key with 403, which gives 22.
		mapped("").requestAd(new ConfigurationObject());
		Device.waitFor(() -> !results.isEmpty());
		// Schedules a media error 100 ms into the 500 ms clip, so the next ad fails during
		// playback with 36.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
			info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		new VelviNorService(device.app, "key", results::add).requestAd(new ConfigurationObject());
		Device.waitFor(() -> results.size() == 2);
		assertEquals("403 gives 22, a media error 36", List.of(22, 36), results);
	}

	@Test
	public void aKnownLocationAddsItsCoordinatesToTheRequest() throws Exception {
		VelviNorService service = mapped("key");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.5);
		here.setLongitude(-46.6);
		shadowOf(device.app.getSystemService(LocationManager.class)).simulateLocation(here);
		// Waits for LocationController to store "-23.5:-46.6" from the simulated fix.
		Device.waitFor(() -> Device.sdkPreferences().contains("currentcoordinates"));
		service.requestAd(new ConfigurationObject());
		Device.waitFor(() -> !results.isEmpty());
		// With coordinates known, the category becomes 3 instead of 1, and the parameters start
		// with lat:lon ahead of the "0:0:0:0:0" field.
		assertTrue(sent("getAd").get(0), sent("getAd").get(0).contains("category=3&parameters=-23.5:-46.6,0:0:0:0:0,"));
		service.release();
		// After release the stored coordinates are gone, as LocationController.close() leaves
		// them, so no later request reuses them.
		assertFalse(Device.sdkPreferences().contains("currentcoordinates"));
	}

	@Test
	public void matchingErrorsGiveTheirResultCodes() {
		MatchingController matching = new MatchingController(new MatchingCallbackHandler() {
			public void onMatchingResult(Ad ad) {
			}

			public void onMatchingError(int error) {
				results.add(error);
			}
		}, "key");
		// Calls the handler methods directly: 403 gives 22, while another status (2 here) and a
		// timeout both give 20.
		matching.errorReceived(403);
		matching.errorReceived(2);
		matching.timeoutReceived();
		assertEquals(List.of(22, 20, 20), results);
	}

	@Test
	public void onlyAThreeFieldMappingAnswerIsStored() throws Exception {
		Stack<MappingComm> pool = new Stack<MappingComm>();
		MappingComm comm = new MappingComm(Device.sdkPreferences(), pool);
		comm.setMappingCallback();
		// The ipLocation URL answers with the five-field string seen in the location tests, so the
		// mapping callback must not store it.
		comm.getData("http://ms.adservice.example/api/ipLocation.php", false, "GET");
		Device.waitFor(() -> sent("ipLocation").size() == 1);
		// Sleeps and then drains the main looper, so any callback has run before the absence of
		// category is asserted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Device.sdkPreferences().contains("category"));
		comm.getData("http://ms.adservice.example/api/mappingService.php?gender=Male&", false, "GET");
		Device.waitFor(() -> Device.sdkPreferences().getInt("category", 0) == 1);
		// params keeps the placeholders for location, time period and weekday, followed by the
		// gender from the query. The category-1 getAd body shows the same layout with the hour and
		// weekday bits in the middle two places.
		assertEquals("%%LOCATION%%,%%TIME_PERIOD%%,%%DAY_OF_WEEK%%,Male", Device.sdkPreferences().getString("params", ""));
	}
}
