/*
 * Exercises three SDK pieces without an ad request. StreamingMediaPlayer streams a clip and then
 * replays the copy it kept. UserInfoContainer lists the choices for each kind of user information.
 * MappingComm's geo callback stores a home address together with the answer to its location
 * request.
 */
package com.velvinor.vslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velvinor.vslite.httpcom.MappingComm;
import com.velvinor.vslite.media.StreamingMediaHandler;
import com.velvinor.vslite.media.StreamingMediaPlayer;
import com.velvinor.vslite.userinfo.UserInfoContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's parts that callers use directly. */
@RunWith(RobolectricTestRunner.class)
public class CallerPartsTest {

	@Rule
	public final Device device = new Device();
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Test
	public void replaysTheLastStreamedAd() throws Exception {
		StreamingMediaPlayer player = new StreamingMediaPlayer(device.app, new StreamingMediaHandler() {
			public void onMediaStreamError(int errorCode) {
				events.add("error " + errorCode);
			}

			public void onMediaStreamComplete() {
				events.add("complete");
			}
		});
		// Nothing has been streamed yet in the fresh app, so there is no last ad to replay.
		assertFalse(player.isLastADPresent());
		player.startStreaming("http://adserver.example/media/1.mp3");
		Device.waitFor(() -> events.size() == 1);
		// Once streaming has completed, the copy kept for replay exists.
		assertTrue(player.isLastADPresent());
		// Plays the kept copy and reports through the same handler, which gives the second
		// "complete".
		player.repeatLastAD();
		Device.waitFor(() -> events.size() == 2);
		assertEquals(List.of("complete", "complete"), events);
	}

	@Test
	public void listsTheUserInformationChoicesInKeyOrder() {
		UserInfoContainer choices = new UserInfoContainer();
		assertEquals(List.of("Primary school", "High school", "College", "Postgraduate"),
				choices.getEducationLevelValues());
		assertEquals("Retired", choices.getJobGroupValues().get(4));
		assertEquals(List.of("Male", "Female"), choices.getGenderValues());
		assertEquals(6, choices.getInterestsValues().size());
		assertEquals("English", choices.getLanguageValues().get(0));
	}

	@Test
	public void storesTheHomeAddressAndItsCoordinates() throws Exception {
		SharedPreferences preferences = Device.sdkPreferences();
		Stack<MappingComm> pool = new Stack<MappingComm>();
		MappingComm comm = new MappingComm(preferences, pool);
		// setGeoCallback makes the answer to the next request be saved as homecoordinates beside
		// the given address.
		comm.setGeoCallback("Rua Augusta 100, Sao Paulo");
		comm.getData("http://ms.adservice.example/api/ipLocation.php", false, "GET");
		// MappingComm returns itself to the pool when its request is done, so pool membership
		// marks completion.
		Device.waitFor(() -> pool.contains(comm));
		assertEquals("Rua Augusta 100, Sao Paulo", preferences.getString("homeaddress", ""));
		// The answer is the same five-field string the IP lookup stores, saved unchanged.
		assertEquals("ZZ:loopback:127.0.0.1:0.0:0.0", preferences.getString("homecoordinates", ""));
	}
}
