/*
 * Holds one media ad service client for the lifetime of its owner. It issues ad requests on demand
 * and logs each result code the service reports.
 */
package jalvoza.mobiloucos.br.adsense;

import android.content.Context;
import android.util.Log;

import com.velvinor.vslite.VelviNorService;
import com.velvinor.vslite.ServiceCallbackHandler;
import com.velvinor.vslite.matching.ConfigurationObject;

/**
 * Wraps the Mixberry media service. The owner must call release when finished, as JalvoZaActivity
 * does in onDestroy.
 */
public class MixberryAudioAdsense {

	private VelviNorService adsController;
	
	/**
	 * The callback only logs the code, so a failed request has no further effect on the app.
	 */
	private ServiceCallbackHandler callbackHandler = new ServiceCallbackHandler() {				
		@Override
		public void onResult(int resultCode) {
			Log.d("Result", "Result\treturned with code = " + resultCode);			
		}
	};
	
	public MixberryAudioAdsense(Context ctx, String apiKey) {
		adsController = new VelviNorService(ctx, apiKey, callbackHandler);
	}
	
	public void request () {
		// Each request sends a fresh, default ConfigurationObject.
		adsController.requestAd(new ConfigurationObject());
	}
	
	public void release() {
		adsController.release();
	}
}
