package com.velvinor.vslite.verification;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.utils.BitmapUtils;

/**
 * This class is responsible for downloading verification photo if present at host url 
 * 
 */
public class VerificationController {
	private static final String TAG = "VerificationController"; 
	
	private String verificationImageUrl;
	
 	/**
 	 * Method for get Verification image if url present
 	 */
	public void getVerificationImage( String verifyURL){
		VSLogger.writeLog(TAG, "Getting Verification url : " + verifyURL);
		if (verifyURL != null && verifyURL.length() > 0) {
			// The scheme is added here, so callers pass the host and path without one.
			verificationImageUrl = "http://" + verifyURL;
			// The download runs off the calling thread, and any failure is only logged.
			new BitmapLoaderThread().start();
		}
	}
	
	private class BitmapLoaderThread extends Thread{
		@Override
		public void run() {
			try{
				BitmapUtils.loadBitmap(verificationImageUrl);
			} catch (Exception e) {
				VSLogger.writeLog(TAG, e.toString());
			}
		}
		
	}

}
