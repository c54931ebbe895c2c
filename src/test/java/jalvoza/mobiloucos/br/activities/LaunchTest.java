/*
 * Opens the app through its launcher intent under Robolectric and requires the splash screen to
 * start the main activity next. It then builds that activity from the intent it was given and
 * prints its glasses picker, button text, next alarm and the first message logged under the tag
 * "Result".
 */
package jalvoza.mobiloucos.br.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.Button;

import br.com.mobiloucos.jalvoza.R;

import com.velvinor.vslite.Device;

import net.simonvt.widget.NumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

/**
 * Starts the app as the launcher does, with the ad servers' stand-in, and prints what the main
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public final Device device = new Device();

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.mobiloucos.jalvoza");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Takes the first activity intent the splash queued; if it queued none this is null and
		// the next line fails.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(JalvoZaActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(JalvoZaActivity.class, next).setup().get();
		NumberPicker picker = main.findViewById(R.id.activMainNumberPicker);
		Button button = main.findViewById(R.id.btnConfigAlarmActivity);
		// getNextScheduledAlarm gives null when no alarm is pending, so the main screen's setup
		// must have scheduled one.
		long at = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
		System.out.println("Main screen: glasses " + picker.getValue() + " (" + picker.getMinValue()
				+ ".." + picker.getMaxValue() + "), button \"" + button.getText() + "\"");
		System.out.println("Reminder alarm at " + new Date(at));
		assertEquals(10, picker.getMaxValue());
		Device.waitFor(() -> !ShadowLog.getLogsForTag("Result").isEmpty());
		System.out.println("Audio ad: " + ShadowLog.getLogsForTag("Result").get(0).msg);
	}
}
