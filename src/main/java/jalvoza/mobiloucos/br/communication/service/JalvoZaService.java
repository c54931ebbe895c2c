/*
 * Runs on each alarm. When alerts are enabled and the current time is within the wake-to-sleep
 * window, it posts a reminder notification. It then always schedules the next alarm. Each run
 * therefore triggers the following one, keeping the reminders going with no activity open.
 */
package jalvoza.mobiloucos.br.communication.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import jalvoza.mobiloucos.br.activities.JalvoZaAlarmManager;
import jalvoza.mobiloucos.br.activities.SplashActivity;
import jalvoza.mobiloucos.br.util.DateUtil;
import jalvoza.mobiloucos.br.util.PreferenceUtil;

import br.com.mobiloucos.jalvoza.R;

import java.util.Calendar;

public class JalvoZaService extends IntentService {
	/**
	 * A fixed ID means each new notification replaces the previous one rather than stacking up.
	 */
	public static final int NOTIFICATOIN_ID = 1100110011;
	
	public static final int sleepDefaultMinutes = 10;

	public JalvoZaService() {
		super("JalvoZaService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		int hAtual = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int mAtual = Calendar.getInstance().get(Calendar.MINUTE);
		
		String tAcorda = PreferenceUtil.getTempoAcorda(getApplicationContext());
		int hAcorda = DateUtil.getHours(tAcorda);
		int mAcorda = DateUtil.getMinutes(tAcorda);
		
		String tDorme = PreferenceUtil.getTempoDorme(getApplicationContext());
		int hDorme = DateUtil.getHours(tDorme);
		int mDorme = DateUtil.getMinutes(tDorme);

		if(PreferenceUtil.isAlertaLigado(getApplicationContext())){
			// Example: with wake-up at 7:30 and bedtime at 22:15, 12:00 passes on the hour test
			// alone, 7:40 and 22:10 pass the boundary-hour minute tests, and 7:20 and 22:20 do
			// not. The hour test requires the wake-up hour to be below the bedtime hour.
			if (((hAtual > hAcorda) && (hAtual < hDorme)))
				sendNotification();
			else if (((hAtual == hAcorda) && (mAtual >= mAcorda)) || ((hAtual == hDorme) && (mAtual < mDorme)))
				sendNotification();
		}

		// Rescheduling happens even when alerts are off. The chain keeps running, so re-enabling
		// the toggle takes effect at the next alarm.
		sendAlert();
	}
	
	private void sendAlert() {
		new JalvoZaAlarmManager().start(getApplicationContext(), JalvoZaService.class);
	}

	private void sendNotification() {
		// Auto-cancel removes the notification when the user taps it.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(getApplicationContext())
		.setSmallIcon(R.drawable.ic_notification)
		.setContentTitle(getString(R.string.message_alerta_title))
		.setContentText(getString(R.string.message_alerta_body))
		.setPriority(NotificationCompat.PRIORITY_LOW)
		.setAutoCancel(true);
		
		// Creates an Intent for the Activity
		Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
		// CLEAR_TOP brings an existing SplashActivity to the front and finishes the activities
		// above it, instead of stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The back stack comes from the parent activities declared for SplashActivity, so pressing
		// back from the notification's target follows that chain.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(notificationIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
		// and updates its intent in place.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		
		mBuilder.setContentIntent(resultPendingIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(NOTIFICATOIN_ID, mBuilder.build());
	}
}
