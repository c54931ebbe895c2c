/*
 * Broadcast receiver that checks Wi-Fi and mobile connectivity and notifies each registered
 * listener that the network is on or off. Listeners are kept in one static list, shared by every
 * receiver instance and managed through the static add and remove methods.
 */
package jalvoza.mobiloucos.br.communication.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {
	
    /**
     * The list is static and outlives any receiver. Adding the same listener twice makes it fire
     * twice, and remove drops only the first occurrence.
     */
    private static List<INetworkListener> networkListeners = new ArrayList<INetworkListener>();

    public static void addListener(INetworkListener networkListener) {
    	networkListeners.add(networkListener);
    }

    public static void removeListener (INetworkListener networkListener) {
    	networkListeners.remove(networkListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Either transport counts as connected. A null NetworkInfo, returned when the device
            // lacks that transport type, counts as not connected.
            if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                for (INetworkListener networkListener : networkListeners) {
                	networkListener.onNetworkOn();
                }
            } else {
            	for (INetworkListener networkListener : networkListeners) {
            		networkListener.onNetworkOff();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
