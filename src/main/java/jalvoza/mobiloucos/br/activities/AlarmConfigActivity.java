/*
 * Lets the user set the wake-up time, bedtime and alert interval on three 24-hour pickers, and
 * switch alerts on or off. Each onResume loads all four values from PreferenceUtil into the
 * widgets. Each onPause writes the three times back. The toggle is the exception: it saves its
 * state as soon as it changes, not on pause.
 */
package jalvoza.mobiloucos.br.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import jalvoza.mobiloucos.br.util.DateUtil;
import jalvoza.mobiloucos.br.util.PreferenceUtil;

import br.com.mobiloucos.jalvoza.R;

public class AlarmConfigActivity extends Activity {

	private TimePicker time_picker_acorda;
	private TimePicker time_picker_dorme;
	private TimePicker time_picker_intervalo_alerta;
	
	private ToggleButton toogle_btn_ativacao_alarme;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activ_config);
		
		// The views are looked up before they are configured; reversing the order would
		// dereference null fields.
		init();
	}


	private void init() {
		findComponentsXML();
		setConfigComponents();
	}


	private void findComponentsXML() {
		time_picker_acorda 			  	 = (TimePicker) findViewById(R.id.timePickerAcorda);
		time_picker_dorme 			  	 = (TimePicker) findViewById(R.id.timePickerDorme);
		time_picker_intervalo_alerta  	 = (TimePicker) findViewById(R.id.timePickerIntervaloAlerta);
	
		toogle_btn_ativacao_alarme       = (ToggleButton) findViewById(R.id.toggleButtonAtivacaoAlerta);
	}


	private void setConfigComponents() {
		time_picker_acorda.setIs24HourView(true);
		time_picker_dorme.setIs24HourView(true);
		time_picker_intervalo_alerta.setIs24HourView(true);
		
		
		// Restoring the toggle with setChecked in onResume also fires this listener when the state
		// differs, which writes the same value back.
		toogle_btn_ativacao_alarme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setIsAlertaLigado(AlarmConfigActivity.this, isChecked);
				
			}
		});
	}
	
	/**
	 * Reloading on every resume, not only in onCreate, keeps the widgets in step with stored
	 * values after the activity returns from the background.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		setTimeAcorda();
		setTimeDorme();
		setTimeIntervaloAlerta();
		
		setAlertaLigadoDesligado();
		
	}

	
	private void setTimeAcorda() {
		String time = PreferenceUtil.getTempoAcorda(this);
		time_picker_acorda.setCurrentHour(DateUtil.getHours(time));
		time_picker_acorda.setCurrentMinute(DateUtil.getMinutes(time));
	}
	
	private void setTimeDorme() {
		String time = PreferenceUtil.getTempoDorme(this);
		time_picker_dorme.setCurrentHour(DateUtil.getHours(time));
		time_picker_dorme.setCurrentMinute(DateUtil.getMinutes(time));
	}
	
	private void setTimeIntervaloAlerta() {
		String time = PreferenceUtil.getTempoIntervaloAlerta(this);
		time_picker_intervalo_alerta.setCurrentHour(DateUtil.getHours(time));
		time_picker_intervalo_alerta.setCurrentMinute(DateUtil.getMinutes(time));
	}
	
	private void setAlertaLigadoDesligado() {
		toogle_btn_ativacao_alarme.setChecked(PreferenceUtil.isAlertaLigado(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		savePreferences();
	}
	
	/**
	 * Hour and minute are stored as separate decimal strings with no zero padding. For example,
	 * 07:05 is saved as "7" and "5".
	 */
	private void savePreferences() {
		String h = time_picker_acorda.getCurrentHour().toString();
		String m = time_picker_acorda.getCurrentMinute().toString();
		
		PreferenceUtil.setTempo(this, "PREF_TEMPO_ACORDA", h, m);
	
		
		h = time_picker_dorme.getCurrentHour().toString();
		m = time_picker_dorme.getCurrentMinute().toString();
		
		PreferenceUtil.setTempo(this, "PREF_TEMPO_DORME", h, m);
		
		h = time_picker_intervalo_alerta.getCurrentHour().toString();
		m = time_picker_intervalo_alerta.getCurrentMinute().toString();
		
		PreferenceUtil.setTempo(this, "PREF_TEMPO_INTERVALO_ALERTA", h, m);
		
	}
}
