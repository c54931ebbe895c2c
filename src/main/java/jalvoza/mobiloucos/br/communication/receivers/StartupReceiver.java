/*
 * Restarts the reminder alarm chain whenever this receiver is triggered, with the first alarm due
 * one alert interval from that moment.
 */
package jalvoza.mobiloucos.br.communication.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jalvoza.mobiloucos.br.activities.JalvoZaAlarmManager;
import jalvoza.mobiloucos.br.communication.service.JalvoZaService;

public class StartupReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		new JalvoZaAlarmManager().start(context, JalvoZaService.class);
	}

}
