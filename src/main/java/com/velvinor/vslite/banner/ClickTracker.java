/*
 * Sends a one-off plain-HTTP GET to a tracking URL and logs whatever comes back; no outcome
 * changes any state.
 */
package com.velvinor.vslite.banner;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.httpcom.Communicator;
import com.velvinor.vslite.httpcom.HttpCommHandler;

/**
 * Simple Click Tracking
 */
class ClickTracker implements HttpCommHandler{
	
	private static final String TAG="ClickTracker";
	
	
	public void handleClickTrackRequest(String trakingUrl){
		new Communicator(this).getData(trakingUrl, false, "GET");
		VSLogger.writeLog(TAG, "Click tracking URL :"+trakingUrl);
	}
	
	public static void doClickTrackRequest(String trakingUrl){
		// A fresh tracker and Communicator per call, because Communicator keeps the URL in fields
		// its thread reads later, so a shared one could send the wrong URL.
		new ClickTracker().handleClickTrackRequest(trakingUrl);
		
	}

	
	public void OnTimeoutReceived() {
		
	}

	@Override
	public void responseReceived(String result) {
		VSLogger.writeLog(TAG, "responseReceived ,code : "+result);
		
	}

	@Override
	public void errorReceived(int error) {
		VSLogger.writeLog(TAG, "errorReceived ,code : " +error);
		
	}

	@Override
	public void timeoutReceived() {
		VSLogger.writeLog(TAG, "OnTimeoutReceived : " );
		
	}
	
	
	

}
