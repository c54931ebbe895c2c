/*
 * Builds an ad-matching POST body from a ConfigurationObject plus caller-supplied mapping
 * parameters, sends it through a Communicator, and turns the reply into either a parsed Ad or an
 * error code for the MatchingCallbackHandler. A JSON reply goes through MatchingResponseParser,
 * and a null parse result is reported with the same code as an HTTP failure or a timeout.
 */
package com.velvinor.vslite.matching;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.httpcom.Communicator;
import com.velvinor.vslite.httpcom.HttpCommHandler;
import com.velvinor.vslite.model.Ad;

import java.net.HttpURLConnection;

public class MatchingController implements HttpCommHandler {
	
	private static final String MUSIC_GENRE = "genre";
	private static final String MUSIC_MOOD = "mood";
	private static final String AD_TYPE = "type";
	private static final String AD_LENGTH = "adLength";
	private static final String BANNER_SIZE = "bannerSize";
	
	private static final String TAG = "MatchingController";
	private Communicator comm;
	private MatchingCallbackHandler handler;
	
	public MatchingController(MatchingCallbackHandler newHandler, String newAPIKey)
	{
		handler = newHandler;
		// The Communicator is given this instance, so replies come back through the three callback
		// methods below rather than from getData.
		comm = new Communicator(this);
	}
	
	public void doMatchingPost(ConfigurationObject configrationObject, String mappingData)
	{
		String request = buildRequestBody(configrationObject, mappingData);		
		
		VSLogger.writeLog(TAG, "Matching Request Body " + request);
		VSLogger.writeLog(TAG, "Matching Request URL  http://adserver.example/ads/getAd");
		
		// Nothing is returned here; this class handles the outcome only in responseReceived,
		// errorReceived and timeoutReceived.
		comm.getData("http://adserver.example/ads/getAd", false, "POST", 5000, 5000, request);
	}
	
	/**
	 * For example, type "B" with banner dimensions 0 and 2, adLength 30 and mood and genre 0 gives
	 * "type=B&bannerSize=5&adLength=30&" followed by the mapping parameters.
	 */
	private String buildRequestBody(ConfigurationObject configrationObject, String mappingParameters)
	{		
		String request = "";
		int size=0;
		int count=0;
		
		if(configrationObject.getAdType()!=null){
			request+= AD_TYPE+"="+configrationObject.getAdType();
			if(configrationObject.getAdType().equals("B")||configrationObject.getAdType().equals("AB")){
				
				// Each banner dimension sets its own bit in the size mask
				for(count=0;count<configrationObject.getBannerPlate().size();count++){
					// Dimensions 1 and 3 give 2 | 8 = 10, and a repeated dimension leaves the mask
					// unchanged.
					size |= (int) Math.pow(2, configrationObject.getBannerPlate().elementAt(count).getBannerDimensions()) ;
				}
				request+= "&"+BANNER_SIZE+"="+size;
			}
		}
		
		// Length, mood and genre are sent only when positive, so a zero or negative value leaves
		// its key out.
		if(configrationObject.getAdLength()>0) 
		{
			request += "&"+AD_LENGTH+"="+configrationObject.getAdLength();
		}
		
		if(configrationObject.getMood()>0)
		{
			request += "&"+MUSIC_MOOD+"="+configrationObject.getMood();
		}
		
		if(configrationObject.getGenre()>0)
		{
			request += "&"+MUSIC_GENRE+"="+configrationObject.getGenre();
		}
		// The mapping parameters are appended in every case, so they always end the body.
		request += "&" + mappingParameters;
		
		return request;
	}
	
	
	public void responseReceived(String response) {
		VSLogger.writeLog(TAG, "matching response is :" + response);
		Ad ad = MatchingResponseParser.parse(response);
		if (ad == null)
			// no usable response
			handler.onMatchingError(20);
		else
			handler.onMatchingResult(ad);
	}

	
	public void errorReceived(int error) {
		VSLogger.writeLog(TAG, "matching response error  :" + error);
		if(error==HttpURLConnection.HTTP_FORBIDDEN)
			// invalid API key
			handler.onMatchingError(22);
		else
			// no usable response
			handler.onMatchingError(20);
			
	}
	
	public void timeoutReceived() {
		handler.onMatchingError(20);
	}
}
