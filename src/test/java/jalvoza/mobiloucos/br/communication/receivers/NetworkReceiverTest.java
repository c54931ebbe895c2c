/*
 * Drives the network receiver with connectivity broadcasts and checks, in order, which listener
 * calls each one produced, including that a removed listener hears nothing.
 */
package jalvoza.mobiloucos.br.communication.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

	private final List<String> heard = new ArrayList<String>();

	private final INetworkListener listener = new INetworkListener() {
		public void onNetworkOn() {
			heard.add("on");
		}

		public void onNetworkOff() {
			heard.add("off");
		}
	};

	/**
	 * Makes the given type the only network the ConnectivityManager reports, in the given state,
	 * then sends a CONNECTIVITY_ACTION broadcast; clearing both Wi-Fi and mobile first keeps an
	 * earlier call's network from lingering.
	 */
	private void broadcast(int type, boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(type, info);
		app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued broadcast on the main looper so listeners have been called before this
		// returns.
		shadowOf(app.getMainLooper()).idle();
	}

	@Test
	public void tellsEachListenerWhetherWifiOrMobileIsConnected() {
		NetworkReceiver.addListener(listener);
		broadcast(ConnectivityManager.TYPE_WIFI, true);
		broadcast(ConnectivityManager.TYPE_MOBILE, true);
		broadcast(ConnectivityManager.TYPE_MOBILE, false);
		NetworkReceiver.removeListener(listener);
		broadcast(ConnectivityManager.TYPE_WIFI, true);
		// Wi-Fi up, mobile up and mobile down give on, on, off; the last broadcast comes after
		// removal and adds nothing.
		assertEquals(List.of("on", "on", "off"), heard);
	}
}
