package com.velvinor.vslite;

/**
 * Receives the result code of each requestAd: 0 when the ad finished playing, otherwise the
 * reason it was refused or failed.
 */
public interface ServiceCallbackHandler {

	void onResult(int resultCode);
}
