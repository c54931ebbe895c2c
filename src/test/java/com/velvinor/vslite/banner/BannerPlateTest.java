/*
 * Checks BannerPlate both through a served ad and on its own. An "AB" ad's companions must reach
 * the plates of matching sizes, and the plate's size and the config's settings must appear in the
 * getAd body. A plate built from a layout must load even with no Action. Each action type must
 * start the right intent, with a click track sent only for calls and texts.
 */
package com.velvinor.vslite.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvinor.vslite.Device;
import com.velvinor.vslite.VelviNorService;
import com.velvinor.vslite.matching.ConfigurationObject;
import com.velvinor.vslite.model.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BannerPlateTest {

	@Rule
	public final Device device = new Device();
	private final List<String> loaded = new CopyOnWriteArrayList<String>();

	/**
	 * Each plate's listener records its own dimensions constant, so the test can see which plates
	 * loaded.
	 */
	private BannerPlate plate(int dimensions) {
		BannerPlate plate = new BannerPlate(device.app, dimensions);
		plate.setBannerListener(() -> loaded.add("" + dimensions));
		return plate;
	}

	@Test
	public void servedCompanionsGoToThePlatesOfTheirSize() throws Exception {
		ConfigurationObject config = new ConfigurationObject();
		config.setAdType("AB");
		config.setAdLength(30);
		config.setMood(2);
		config.setGenre(3);
		config.getBannerPlate().add(plate(BannerPlate.BANNER_300x250));
		config.getBannerPlate().add(plate(BannerPlate.BANNER_160x600));
		// The ad result shares the list, so the wait ends when both plates and "ad 0" have been
		// added.
		new VelviNorService(device.app, "key", code -> loaded.add("ad " + code)).requestAd(config);
		Device.waitFor(() -> loaded.size() == 3);
		assertTrue(loaded.containsAll(List.of("1", "3", "ad 0")));
		// The companion size and the length, mood and genre settings all go into the getAd body.
		assertTrue(device.server.requests.toString(), device.server.requests.toString().contains("getAd type=AB&bannerSize=10&adLength=30&mood=2&genre=3&"));
		assertTrue(device.server.requests.contains("GET http://adserver.example/banner/3.png"));
		// Besides the served banner image, the plate also fetches a close-button image.
		assertTrue(device.server.requests.contains("GET http://ms.adbanners.example/lib_resources/img/close_button_android.png"));
	}

	@Test
	public void aPlateFromALayoutLoadsToo() throws Exception {
		// The layout constructor works with a null AttributeSet and no size argument.
		BannerPlate plate = new BannerPlate(device.app, (AttributeSet) null);
		plate.setBannerListener(() -> loaded.add("layout"));
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// A touch before any ad has loaded starts nothing.
		plate.onTouchEvent(down);
		// A null Action is accepted: the image still loads and fires the listener, and later
		// touches start nothing.
		plate.loadBannerAd("http://adserver.example/banner/0.png", null);
		Device.waitFor(() -> loaded.size() == 1);
		plate.onTouchEvent(down);
		assertEquals("no action, nothing opens", null, shadowOf(device.app).getNextStartedActivity());
	}

	/**
	 * Loads a 300x50 plate with action 7 of the given type and returns the intent one touch
	 * started, or null.
	 */
	private Intent touch(int actionType) throws Exception {
		BannerPlate plate = plate(BannerPlate.BANNER_300x50);
		plate.loadBannerAd("http://adserver.example/banner/0.png",
				new Action(7, actionType, "http://adserver.example/click/7", "5511999990000"));
		plate.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return shadowOf(device.app).getNextStartedActivity();
	}

	@Test
	public void aTouchRunsTheAdsAction() throws Exception {
		assertEquals("http://adserver.example/click/7", touch(1).getDataString());
		assertEquals(Intent.ACTION_VIEW, touch(4).getAction());
		// Types 1 and 4 open the feedback URL directly, so the server has seen no click request
		// yet.
		assertEquals(0, device.server.requests.stream().filter(r -> r.contains("click")).count());
		Intent call = touch(2);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5511999990000", call.getDataString());
		assertEquals("smsto:5511999990000", touch(3).getDataString());
		// Types 2 and 3 each send one click-track GET to the feedback URL, off the test thread, so
		// the test polls for two.
		Device.waitFor(() -> device.server.requests.stream().filter(r -> r.contains("GET http://adserver.example/click/7")).count() == 2);
		// The plate starts activities from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((touch(1).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
