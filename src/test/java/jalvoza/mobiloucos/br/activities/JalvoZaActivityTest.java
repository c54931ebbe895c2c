/*
 * Checks the main screen. Its picker shows the stored glass count within 0..10 and saves changes
 * at once, and the count survives a new activity. Its button opens AlarmConfigActivity and logs
 * one more ad result under the "Result" tag. Creating the screen requests an ad, loads the AdView
 * and registers one SDK network receiver, and destroying it unregisters that receiver.
 */
package jalvoza.mobiloucos.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

import br.com.mobiloucos.jalvoza.R;

import com.google.android.gms.ads.AdView;

import jalvoza.mobiloucos.br.util.PreferenceUtil;

import net.simonvt.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JalvoZaActivityTest {

	@Test
	public void pickerShowsAndSavesTheGlassCount() {
		ActivityController<JalvoZaActivity> screen = Robolectric.buildActivity(JalvoZaActivity.class).setup();
		NumberPicker picker = screen.get().findViewById(R.id.activMainNumberPicker);
		assertEquals(0, picker.getMinValue());
		assertEquals(10, picker.getMaxValue());
		assertEquals(0, picker.getValue());

		// Invokes the picker's change listener directly, as a scroll would, and the activity
		// stores 4 at once.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 4);
		assertEquals(4, PreferenceUtil.getQtGlassesWaterDay(screen.get()));

		screen.pause().stop().destroy();
		// A new activity reads the count back from preferences.
		JalvoZaActivity again = Robolectric.buildActivity(JalvoZaActivity.class).setup().get();
		assertEquals(4, ((NumberPicker) again.findViewById(R.id.activMainNumberPicker)).getValue());
	}

	@Test
	public void storedCountOutsideTheRangeShowsInsideIt() {
		PreferenceUtil.setQtGlassesWaterDay(RuntimeEnvironment.getApplication(), 15);
		// The stored 15 is left unchanged; only the display wraps over the 11 values, 15 − 11 = 4.
		JalvoZaActivity screen = Robolectric.buildActivity(JalvoZaActivity.class).setup().get();
		// the wheel wraps, so 15 in 0..10 shows as 4
		assertEquals(4, ((NumberPicker) screen.findViewById(R.id.activMainNumberPicker)).getValue());
	}

	@Test
	public void buttonOpensSettingsAndRequestsAnotherAd() {
		JalvoZaActivity screen = Robolectric.buildActivity(JalvoZaActivity.class).setup().get();
		// onCreate has already logged a result, so the click's extra request is measured as a
		// difference.
		int requests = ShadowLog.getLogsForTag("Result").size();
		screen.findViewById(R.id.btnConfigAlarmActivity).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlarmConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(requests + 1, ShadowLog.getLogsForTag("Result").size());
	}

	@Test
	public void adsAreRequestedOnCreateAndReleasedOnDestroy() {
		ActivityController<JalvoZaActivity> screen = Robolectric.buildActivity(JalvoZaActivity.class).setup();
		// the music volume is 0 here, so the audio ad is refused with 11
		assertEquals("Result\treturned with code = 11", ShadowLog.getLogsForTag("Result").get(0).msg);
		// The AdView has been given a request during setup.
		assertNotNull(((AdView) screen.get().findViewById(R.id.admob_bar)).getRequest());
		assertEquals(1, receivers());
		screen.pause().stop().destroy();
		// destroy leaves none of the SDK's network receivers registered.
		assertEquals(0, receivers());
	}

	/**
	 * Counts registered receivers whose class name contains NetworkStateIntentReceiver.
	 */
	private static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.map(w -> w.broadcastReceiver.getClass().getName())
				.filter(n -> n.contains("NetworkStateIntentReceiver")).count();
	}
}
