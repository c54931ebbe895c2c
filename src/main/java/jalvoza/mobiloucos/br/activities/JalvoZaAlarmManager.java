/*
 * Schedules a single wake-up alarm that starts the given service once the stored alert interval
 * has passed. Any alarm already pending for the same intent is replaced.
 */
package jalvoza.mobiloucos.br.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jalvoza.mobiloucos.br.util.DateUtil;
import jalvoza.mobiloucos.br.util.PreferenceUtil;

import java.util.Calendar;

public class JalvoZaAlarmManager {


	public void start(Context ctx, Class<?> goClass){
		
		String tAlerta = PreferenceUtil.getTempoIntervaloAlerta(ctx);
		int hAlerta = DateUtil.getHours(tAlerta);
		int mAlerta = DateUtil.getMinutes(tAlerta);
		
		Intent in = new Intent(ctx, goClass);
		// Request code 0 and an identical intent yield the same PendingIntent, which is what lets
		// cancel remove the earlier alarm.
		PendingIntent p = PendingIntent.getService(ctx, 0, in, 0);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Example: with an interval of 1 hour 30 minutes at 10:45, the alarm fires at 12:15.
		c.add(Calendar.MINUTE, mAlerta);
		c.add(Calendar.HOUR_OF_DAY, hAlerta);

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		am.cancel(p);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), p);
	}
}
