package jalvoza.mobiloucos.br.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher's entry: it opens the main screen and closes itself.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, JalvoZaActivity.class));
		finish();
	}
}
