/*
 * Drives AlarmConfigActivity through setup, pause and resume. Its pickers and toggle must show
 * PreferenceUtil's defaults. The toggle must save at once. The times must be stored on pause as
 * unpadded "h:m" strings, and values written elsewhere must show again on resume.
 */
package jalvoza.mobiloucos.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;
import android.widget.ToggleButton;

import br.com.mobiloucos.jalvoza.R;

import jalvoza.mobiloucos.br.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfigActivityTest {

	@Test
	public void showsAndStoresTheSettings() {
		ActivityController<AlarmConfigActivity> screen = Robolectric.buildActivity(AlarmConfigActivity.class).setup();
		AlarmConfigActivity activity = screen.get();
		TimePicker acorda = activity.findViewById(R.id.timePickerAcorda);
		TimePicker dorme = activity.findViewById(R.id.timePickerDorme);
		TimePicker intervalo = activity.findViewById(R.id.timePickerIntervaloAlerta);
		ToggleButton alerta = activity.findViewById(R.id.toggleButtonAtivacaoAlerta);
		assertTrue(acorda.is24HourView());
		assertEquals(8, (int) acorda.getCurrentHour());
		assertEquals(22, (int) dorme.getCurrentHour());
		assertEquals(1, (int) intervalo.getCurrentHour());
		assertTrue(alerta.isChecked());

		// The toggle writes its state immediately, before any pause.
		alerta.performClick();
		assertFalse(PreferenceUtil.isAlertaLigado(activity));

		acorda.setCurrentHour(7);
		acorda.setCurrentMinute(5);
		dorme.setCurrentHour(23);
		intervalo.setCurrentMinute(30);
		// Only hours or minutes that were changed differ. Dorme keeps its minute 0 and becomes
		// "23:0", and the interval keeps hour 1 and becomes "1:30".
		screen.pause();
		assertEquals("7:5", PreferenceUtil.getTempoAcorda(activity));
		assertEquals("23:0", PreferenceUtil.getTempoDorme(activity));
		assertEquals("1:30", PreferenceUtil.getTempoIntervaloAlerta(activity));

		PreferenceUtil.setTempo(activity, "PREF_TEMPO_DORME", "21", "45");
		// resume reloads every picker from preferences. Dorme shows the directly written 21:45,
		// acorda keeps the 5 saved on pause, and the toggle stays off.
		screen.resume();
		assertEquals(21, (int) dorme.getCurrentHour());
		assertEquals(45, (int) dorme.getCurrentMinute());
		assertEquals(5, (int) acorda.getCurrentMinute());
		assertFalse(alerta.isChecked());
	}
}
