/*
 * Main screen. It starts the audio ad wrapper, schedules the repeating reminder alarm and loads an
 * AdMob banner. It also binds a 0 to 10 picker for the daily number of glasses of water, which is
 * saved to PreferenceUtil on every change and reloaded on every resume. A button opens
 * AlarmConfigActivity.
 */
package jalvoza.mobiloucos.br.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jalvoza.mobiloucos.br.adsense.MixberryAudioAdsense;
import jalvoza.mobiloucos.br.communication.service.JalvoZaService;
import jalvoza.mobiloucos.br.util.PreferenceUtil;

import br.com.mobiloucos.jalvoza.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.simonvt.widget.NumberPicker;

public class JalvoZaActivity extends Activity {
	
	private NumberPicker numPicker;
	private Button configAlarm;
	
	private MixberryAudioAdsense mixberryAudioAdsense;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		// The wrapper is released before super.onDestroy. The null check covers an onCreate that
		// failed before init assigned it.
		if(mixberryAudioAdsense != null)
			mixberryAudioAdsense.release();
		
	    super.onDestroy();
	}
	
	private void init() {
		// One ad is requested at startup, and another each time the configuration button is
		// clicked.
		mixberryAudioAdsense = new MixberryAudioAdsense(this, getString(R.string.api_key_mixberry));
		mixberryAudioAdsense.request();
		
		findComponentsXML();
		setConfigComponents();
		
		// Each creation of this activity reschedules the alarm from now. The scheduler cancels the
		// matching pending alarm first, so this restarts the countdown instead of adding a second
		// alarm.
		new JalvoZaAlarmManager().start(this, JalvoZaService.class);
		
		// Google AdMob Ads
		AdView adView = (AdView) this.findViewById(R.id.admob_bar);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}

	
	private void findComponentsXML() {
		numPicker = (NumberPicker) findViewById(R.id.activMainNumberPicker);
		
		configAlarm = (Button) findViewById(R.id.btnConfigAlarmActivity);
	}
	

	private void setConfigComponents() {
		configAlarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mixberryAudioAdsense.request();
				
				Intent it = new Intent(JalvoZaActivity.this, AlarmConfigActivity.class);
				startActivity(it);
			}
		});
		
		
		numPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldValue,
					int newValue) {
				
				PreferenceUtil.setQtGlassesWaterDay(JalvoZaActivity.this, newValue);
			}
		});
	}
	
	/**
	 * The range is set before the value, so a stored count is accepted only within 0 to 10.
	 * Calling this from onResume picks up changes made elsewhere.
	 */
	private void setNumPicker() {
		numPicker.setMaxValue(10);
		numPicker.setMinValue(0);
		numPicker.setFocusable(true);
		numPicker.setFocusableInTouchMode(true);
    	numPicker.setValue(PreferenceUtil.getQtGlassesWaterDay(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setNumPicker();
	}
}
