/*
 * Callback contract for network connectivity changes reported by NetworkReceiver.
 */
package jalvoza.mobiloucos.br.communication.receivers;

public interface INetworkListener {
	
    void onNetworkOn ();
    void onNetworkOff ();
}
