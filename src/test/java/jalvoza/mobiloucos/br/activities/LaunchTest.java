package jalvoza.mobiloucos.br.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.Button;

import br.com.mobiloucos.jalvoza.R;

import net.simonvt.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Starts the app as the launcher does and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheMainScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.mobiloucos.jalvoza");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(JalvoZaActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(JalvoZaActivity.class, next).setup().get();
		NumberPicker picker = main.findViewById(R.id.activMainNumberPicker);
		Button button = main.findViewById(R.id.btnConfigAlarmActivity);
		long at = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
		System.out.println("Main screen: glasses " + picker.getValue() + " (" + picker.getMinValue()
				+ ".." + picker.getMaxValue() + "), button \"" + button.getText() + "\"");
		System.out.println("Reminder alarm at " + new Date(at));
		assertEquals(10, picker.getMaxValue());
	}
}
