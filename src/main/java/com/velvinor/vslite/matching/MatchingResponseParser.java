/*
 * Converts a matching-server JSON reply into an Ad holding an optional audio part, the first
 * action, every companion banner and an optional verification URL. parse keeps the parsed root in
 * a static field that each call overwrites. Malformed text, or a required key missing inside a
 * section that is present, throws JSONException. That exception makes the whole result null rather
 * than a partial Ad.
 */
package com.velvinor.vslite.matching;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.model.Action;
import com.velvinor.vslite.model.Ad;
import com.velvinor.vslite.model.AudioAd;
import com.velvinor.vslite.model.BannerAd;
import com.velvinor.vslite.model.Verification;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchingResponseParser {
	private static final String TAG = "MatchingResponseParser";
	
	private static final String TAG_ACTIONS = "Actions";
	private static final String TAG_COMPANIONS = "Companions";
	private static final String TAG_AUDIO = "Audio";
	private static final String TAG_ADID = "AdId";

	private static final String TAG_VERIFICATION = "Verification";
	private static final String TAG_URL = "Url";

	private static final String TAG_ID = "Id";
	private static final String TAG_TYPE = "Type";
	
	private static final String TAG_CONTENT = "Content";
	private static final String TAG_FEED_BACK_URL = "FeedBackUrl";

	private static JSONObject rootObject = null;
	
	public static Ad parse(String JSONString) {
			
		Ad ad = null;
		try {
			rootObject = new JSONObject(JSONString);
			
			JSONArray actionArray = null;
			JSONArray companionArray = null;
			JSONObject audioObject = null;
			JSONObject verificationObject = null;
			
			// Each top-level section is optional: an absent key leaves its local null, but a
			// present key holding the wrong JSON type throws.
			if (rootObject.has(TAG_ACTIONS))
				actionArray = rootObject.getJSONArray(TAG_ACTIONS);
			
			if (rootObject.has(TAG_COMPANIONS))
				companionArray = rootObject.getJSONArray(TAG_COMPANIONS);

			if (rootObject.has(TAG_AUDIO))
				audioObject = rootObject.getJSONObject(TAG_AUDIO);

			if (rootObject.has(TAG_VERIFICATION))
				verificationObject = rootObject.getJSONObject(TAG_VERIFICATION);
			
			
			AudioAd audioAd = null;
			if(audioObject != null) {
				// Audio needs both Id and Url; if either is missing, the exception discards the
				// entire Ad.
				audioAd = new AudioAd(audioObject.getLong(TAG_ID), audioObject.getString(TAG_URL));
			}
			
			Action action = null;
			if(actionArray != null ) {
				if(actionArray.length() > 0) {
					// Only element 0 is read, so any further actions in the array are ignored.
					JSONObject actionsObject = actionArray.getJSONObject(0);
					action = new Action(actionsObject.getLong(TAG_ID), actionsObject.getInt(TAG_TYPE),
							actionsObject.getString(TAG_FEED_BACK_URL), actionsObject.getString(TAG_CONTENT));
				}
			}
			
			// The banner list is never null; it stays empty when Companions is absent or an empty
			// array.
			Vector<BannerAd> bannerAds = new Vector<BannerAd>();
			if(companionArray != null ) {
				if(companionArray.length() > 0) {
					
					for(int i = 0; i < companionArray.length(); i++) {
						
						JSONObject companionObject = companionArray.getJSONObject(i);
						
						bannerAds.addElement(new BannerAd(companionObject.getLong(TAG_ID),
								companionObject.getInt(TAG_TYPE), companionObject.getString(TAG_URL)));
					}
				}
			}
			
			Verification verify = null;
			if(verificationObject != null) {
				// A Verification object without Url yields a null verify instead of an error,
				// unlike Audio, whose Url is required.
				if(verificationObject.has(TAG_URL)) {
					verify = new Verification(verificationObject.getString(TAG_URL));
				}
			}
			
			// AdId is read last and is the only mandatory top-level key; without it the sections
			// already built are discarded.
			ad = new Ad(rootObject.getLong(TAG_ADID), audioAd, bannerAds, action, verify);
			
		} catch (JSONException jEx) {
			VSLogger.writeLog(TAG, "Error while parsing server response : " + jEx.getMessage());
		}
				
		return ad;
	}

}
