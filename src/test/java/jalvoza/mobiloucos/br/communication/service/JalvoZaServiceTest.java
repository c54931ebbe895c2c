/*
 * Tests the water reminder's alarm and notification. JalvoZaAlarmManager must keep a single
 * wall-clock wake-up alarm that starts JalvoZaService after the configured interval, and a boot
 * broadcast must set that alarm again. The service must post its notification only while alerts
 * are on and the current time lies in the waking window. It must also reschedule the alarm whether
 * or not it notifies.
 */
package jalvoza.mobiloucos.br.communication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import jalvoza.mobiloucos.br.activities.JalvoZaAlarmManager;
import jalvoza.mobiloucos.br.activities.SplashActivity;
import jalvoza.mobiloucos.br.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JalvoZaServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/**
	 * Runs the service's intent handling once on the test thread, then returns the notification it
	 * posted under its id, or null when it posted none.
	 */
	private Notification remind() {
		Robolectric.buildIntentService(JalvoZaService.class, new Intent(app, JalvoZaService.class))
				.create().handleIntent();
		return shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(JalvoZaService.NOTIFICATOIN_ID);
	}

	/**
	 * Hours wrap through (h + 24) % 24, so at 23:xx an h + 2 of 25 becomes 1 and at 00:xx an h - 1
	 * becomes 23. cancelAll clears the last run's notification so remind sees only its own.
	 */
	private void window(int hAcorda, int mAcorda, int hDorme, int mDorme) {
		PreferenceUtil.setTempo(app, "PREF_TEMPO_ACORDA", "" + (hAcorda + 24) % 24, "" + mAcorda);
		PreferenceUtil.setTempo(app, "PREF_TEMPO_DORME", "" + (hDorme + 24) % 24, "" + mDorme);
		app.getSystemService(NotificationManager.class).cancelAll();
	}

	@Test
	public void alarmStartsTheServiceAfterTheIntervalReplacingTheLastOne() {
		PreferenceUtil.setTempo(app, "PREF_TEMPO_INTERVALO_ALERTA", "1", "30");
		long before = System.currentTimeMillis();
		new JalvoZaAlarmManager().start(app, JalvoZaService.class);
		new JalvoZaAlarmManager().start(app, JalvoZaService.class);
		// Starting twice still leaves one alarm, so the second start replaces the first.
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long delay = alarm.getTriggerAtMs() - before;
		// The interval of 1 h 30 min is 5,400,000 ms; the 5 s slack covers the time between
		// reading the clock and scheduling.
		assertTrue(delay >= 90 * 60000 && delay < 90 * 60000 + 5000);
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(JalvoZaService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void bootSetsTheAlarmAgain() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(1, alarms().size());
	}

	@Test
	public void notifiesInsideTheWakingWindowAndOpensTheApp() {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		window(h, 0, h + 1, 0);
		Notification n = remind();
		assertNotNull(n);
		assertEquals("Hora de beber água", shadowOf(n).getContentTitle());
		assertEquals("Beba um copo de água agora.", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, alarms().size());
	}

	@Test
	public void wakingWindowEdges() {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int m = Calendar.getInstance().get(Calendar.MINUTE);
		// With now at 14:37 the windows below are 14:37 to 15:00, 15:00 to 14:38, 13:00 to 14:37
		// and 15:00 to 16:00. So the wake minute counts as awake and the sleep minute does not.
		window(h, m, h + 1, 0);
		assertNotNull("wake hour from its minute on", remind());
		window(h + 1, 0, h, m + 1);
		assertNotNull("sleep hour before its minute", remind());
		window(h - 1, 0, h, m);
		assertNull("sleep hour from its minute on", remind());
		window(h + 1, 0, h + 2, 0);
		assertNull("outside the window", remind());
		window(h, 0, h + 1, 0);
		PreferenceUtil.setIsAlertaLigado(app, false);
		assertNull("alerts off", remind());
		assertEquals("the next alarm is set either way", 1, alarms().size());
	}
}
