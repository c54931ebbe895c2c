/*
 * Reads and writes the app's settings in the default SharedPreferences. The wake, sleep and
 * alert-interval times are "h:m" strings with defaults "8:0", "22:0" and "1:0". The alert flag
 * defaults to on and the daily glass count to 0. Every setter uses commit, so the value is on disk
 * before it returns.
 */
package jalvoza.mobiloucos.br.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences. Times are stored as "h:m" strings.
 */
public class PreferenceUtil {

	private static final String PREF_ALERTA_LIGADO = "PREF_ALERTA_LIGADO";
	private static final String PREF_QT_GLASSES_WATER_DAY = "PREF_QT_GLASSES_WATER_DAY";

	private static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static String getTempoAcorda(Context ctx) {
		return getPreferences(ctx).getString("PREF_TEMPO_ACORDA", "8:0");
	}

	public static String getTempoDorme(Context ctx) {
		return getPreferences(ctx).getString("PREF_TEMPO_DORME", "22:0");
	}

	public static String getTempoIntervaloAlerta(Context ctx) {
		return getPreferences(ctx).getString("PREF_TEMPO_INTERVALO_ALERTA", "1:0");
	}

	/**
	 * Joins h and m without padding, so hour 7 and minute 5 become "7:5"; the getters read back
	 * only the keys "PREF_TEMPO_ACORDA", "PREF_TEMPO_DORME" and "PREF_TEMPO_INTERVALO_ALERTA".
	 */
	public static void setTempo(Context ctx, String key, String h, String m) {
		getPreferences(ctx).edit().putString(key, h + ":" + m).commit();
	}

	public static boolean isAlertaLigado(Context ctx) {
		return getPreferences(ctx).getBoolean(PREF_ALERTA_LIGADO, true);
	}

	public static void setIsAlertaLigado(Context ctx, boolean ligado) {
		getPreferences(ctx).edit().putBoolean(PREF_ALERTA_LIGADO, ligado).commit();
	}

	public static int getQtGlassesWaterDay(Context ctx) {
		// Any int is stored and returned unchecked; JalvoZaActivityTest stores 15, beyond the
		// picker's 0..10.
		return getPreferences(ctx).getInt(PREF_QT_GLASSES_WATER_DAY, 0);
	}

	public static void setQtGlassesWaterDay(Context ctx, int qt) {
		getPreferences(ctx).edit().putInt(PREF_QT_GLASSES_WATER_DAY, qt).commit();
	}
}
