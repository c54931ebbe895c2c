/*
 * Connects an app to a remote ad service: it sends a user-profile mapping request, then on each
 * requestAd builds a parameter string from stored preferences and hands it to MatchingController,
 * whose result callback streams audio and loads banners. SharedPreferences holds the shared state:
 * this class writes mapping and counter, the network receiver writes ipLookup, and the ad
 * parameters also read category, params, gps and currentcoordinates. The isServingAd flag admits
 * one ad at a time and is cleared only through unlockRequestAd. Every outcome reaches the optional
 * callback as an integer code, and release unregisters the receiver and phone listener.
 */
package com.velvinor.vslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velvinor.vslite.banner.Banner;
import com.velvinor.vslite.httpcom.Communicator;
import com.velvinor.vslite.httpcom.HttpCommHandler;
import com.velvinor.vslite.httpcom.MappingComm;
import com.velvinor.vslite.matching.ConfigurationObject;
import com.velvinor.vslite.matching.MatchingCallbackHandler;
import com.velvinor.vslite.matching.MatchingController;
import com.velvinor.vslite.media.StreamingMediaHandler;
import com.velvinor.vslite.media.StreamingMediaPlayer;
import com.velvinor.vslite.model.Action;
import com.velvinor.vslite.model.Ad;
import com.velvinor.vslite.model.AudioAd;
import com.velvinor.vslite.model.BannerAd;
import com.velvinor.vslite.utils.Utils;
import com.velvinor.vslite.verification.VerificationController;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VelviNorService implements StreamingMediaHandler, MatchingCallbackHandler {

	private final static String TAG = "VelviNorService";

	/**
	 * Set from the runtime class name and used as the SharedPreferences file name, so a subclass
	 * reads and writes a different preference file.
	 */
	private static String CLASS_NAME;
	private String apiKey;
	/**
	 * Set when an ad request starts and cleared only in unlockRequestAd, so a second requestAd
	 * before completion, error or interruption gets result 31.
	 */
	private boolean isServingAd;
	/**
	 * Sent as the count parameter with each ad request and persisted under "counter", so it
	 * continues across instances; starts at 1 when nothing is stored.
	 */
	private int counter;
	/**
	 * Static, so every instance shares it and each constructor rewrites it through setFixedAttrs.
	 */
	private static String deviceType;
	private SharedPreferences preferences;

	private static String osVersion;

	private static String API_KEY = "apikey";
	private static String VERSION = "version";
	private static String DEVICE_TYPE = "devicetype";
	private static String TIME_PERIOD = "timeperiod";
	private static String DAY_OF_WEEK = "dayofweek";
	private static String CURRENT_LOCATION = "xy";

	private ServiceCallbackHandler callback;
	private Stack<MappingComm> commPool;
	private MatchingController matchingController;
	private ConfigurationObject configurationObject;
	private LocationController locationController;

	private BroadcastReceiver networkStateIntentReceiver;
	private PhoneStateController phoneStateController;

	private StreamingMediaPlayer streamingPlayer;
	private Context context;
	
	/**
	 * One static worker shared by all instances; delayed ad requests run on its single thread, one
	 * after another.
	 */
	private final static ScheduledExecutorService requestAdWorker = Executors
			.newSingleThreadScheduledExecutor();

	public VelviNorService(Context c, String apiKey) {
		this(c, apiKey, null);
	}

	public VelviNorService(Context c, String apiKey,
			ServiceCallbackHandler callback) {
		this.context = c;
		this.apiKey = apiKey;
		this.callback = callback;
		// Runs first because preferences, which it opens, is needed by MappingComm,
		// LocationController and the cached-mapping check below.
		setFixedAttrs();

		matchingController = new MatchingController(this, apiKey);
		networkStateIntentReceiver = new NetworkStateIntentReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		c.registerReceiver(networkStateIntentReceiver, networkFilter);
		streamingPlayer = new StreamingMediaPlayer(c, this);
		commPool = new Stack<MappingComm>();
		// Three MappingComm objects are pre-created; getUserInfoMapping pops one and makes a new
		// one only when the stack is empty.
		commPool.push(new MappingComm(preferences, commPool));
		commPool.push(new MappingComm(preferences, commPool));
		commPool.push(new MappingComm(preferences, commPool));
		locationController = new LocationController(c, preferences);

		TelephonyManager telephonyMgr = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);

		phoneStateController = new PhoneStateController();
		telephonyMgr.listen(phoneStateController,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Reuse the cached mapping if there is one, otherwise request a
		// mapping with default user information
		String url = preferences.getString("mapping", "");
		// When the cached mapping is passed on, prepareURLWithDynamicAttributes finds it equal to
		// the stored value and sends nothing, so a restart with a cached mapping and nonzero
		// category makes no mapping request.
		if (!"".equals(url) && preferences.getInt("category", 0) != 0) {
			prepareURLWithDynamicAttributes(url);
		} else {
			setUserInformation(new Bundle());
		}
	}

	private void setFixedAttrs() {
		CLASS_NAME = getClass().getName();
		isServingAd = false;
		preferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
		counter = preferences.getInt("counter", 1);
		deviceType = "android";

		// The one-argument encode turns the space into '+', so release "9" with SDK "28" becomes
		// "9+28".
		osVersion = URLEncoder.encode(Build.VERSION.RELEASE + " "
				+ Build.VERSION.SDK);
	}

	public void requestAd(ConfigurationObject configurationObject) {
		this.configurationObject = configurationObject;
		if (!Utils.isInternetAvailable(context)) {
			VSLogger.writeLog(TAG, "No internet connection error");
			// Reported at once and isServingAd is left unchanged, so no unlock is needed.
			returnRequestAdResult(10);
		} else if (checkIfCanPlayAD()) {
			isServingAd = true;
			VSLogger.writeLog(TAG, "Request a streamed AD");
			// Category 0 means no mapping category is stored yet; the request is then delayed one
			// second on the worker thread, and otherwise runs synchronously on the caller's
			// thread.
			if (preferences.getInt("category", 0) == 0) {
				VSLogger.writeLog(TAG, "Request AD call will be blocked ");
				// The anonymous Thread is used only as a Runnable; setParam captures the
				// configuration so the delayed task uses the object passed to this call.
				Runnable requestStreamedAdTask = new Thread() {
					private ConfigurationObject configurationObject;

					Thread setParam(ConfigurationObject configurationObject) {
						this.configurationObject = configurationObject;
						return this;
					}

					@Override
					public void run() {
						requestStreamedAd(this.configurationObject);
					}
				}.setParam(configurationObject);

				requestAdWorker.schedule(requestStreamedAdTask, 1,
						TimeUnit.SECONDS);
			} else {
				requestStreamedAd(configurationObject);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one is reported: silent 11, call 12,
	 * busy 31, invalid configuration 32.
	 */
	private boolean checkIfCanPlayAD() {
		if (isInSilentMode()) {
			VSLogger.writeLog(TAG, "Silent mode error");
			returnRequestAdResult(11);
		} else if (phoneStateController.isPhoneBusy()) {
			VSLogger.writeLog(TAG, "Device is bust with a phone call");
			returnRequestAdResult(12);
		} else if (isServingAd) {
			VSLogger.writeLog(TAG, "Service busy error");
			returnRequestAdResult(31);
		} else if (!configurationObject.isValid()) {
			VSLogger.writeLog(TAG, "Invalid Configuration object");
			returnRequestAdResult(32);
		} else {
			return true;
		}
		return false;
	}

	public void setUserInformation(Bundle userInformation) {
		if (!Utils.isInternetAvailable(context)) {
			VSLogger.writeLog(TAG, "No internet connection error");
		} else {
			VSLogger.writeLog(TAG, "Information changed");
			prepareUserInfoMapping(userInformation);
		}
	}

	private void requestStreamedAd(ConfigurationObject configurationObject) {
		this.matchingController.doMatchingPost(configurationObject,
				prepareRequestAdUrlParams());
		// The counter advances after the matching post is issued, so the first request sends
		// count=1 and the next sends 2.
		incrementCounter();
	}

	private String prepareRequestAdUrlParams() {
		int cat = preferences.getInt("category", 0);
		String params = preferences.getString("params", "0");

		// A stored GPS fix takes priority over the IP lookup; with neither, "0:0:0:0:0" fills the
		// %%LOCATION%% placeholder.
		if (preferences.contains("gps")) {
			params = params.replace("%%LOCATION%%",
					preferences.getString("gps", "0:0:0:0:0"));
		} else {
			params = params.replace("%%LOCATION%%",
					preferences.getString("ipLookup", "0:0:0:0:0"));
		}

		if (preferences.contains("currentcoordinates")) {
			// Having current coordinates raises the category by 2, so a stored category 1 is sent
			// as 3, and the coordinates are prepended with a comma.
			cat += 2;
			params = preferences.getString("currentcoordinates", "0:0") + ","
					+ params;
		}

		// Time and day of the week are encoded as bit flags
		Calendar cal = Calendar.getInstance();
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		// Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday through 6 for
		// Saturday.
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - 1);

		// Each value becomes a single bit: 14:00 gives 2^14 = 16384 and Saturday gives 2^6 = 64.
		params = params.replace("%%TIME_PERIOD%%",
				((int) Math.pow(2, hours)) + "");
		params = params.replace("%%DAY_OF_WEEK%%",
				((int) Math.pow(2, dayOfWeek)) + "");

		return "category=" + cat + "&parameters=" + params + "&count="
				+ counter + "&devicetype=" + deviceType + "&apiKey=" + apiKey
				+ "&osversion=" + osVersion;
	}

	private boolean isInSilentMode() {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 0 counts as silent mode; ringer mode is not checked.
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	private void prepareUserInfoMapping(Bundle userInformation) {
		String url = "http://ms.adservice.example/api/mappingService.php?";

		url += generateKeyValueString(userInformation, "educationlevel");
		url += generateKeyValueString(userInformation, "agegroup");
		url += generateKeyValueString(userInformation, "gender");
		url += generateKeyValueString(userInformation, "interest");
		url += generateKeyValueString(userInformation, "jobs");

		// System language used in case of no language passed
		if (userInformation.getString("language") != null) {
			url += generateKeyValueString(userInformation, "language");
		} else {
			url += "language=" + getSystemLanguage() + "&";
		}

		// Fixed attributes send zero for time period and day of week; the real bit flags are added
		// only to ad requests.
		url += DEVICE_TYPE + "=android&" + API_KEY + "=" + apiKey + "&"
				+ VERSION + "=" + "2.0&" + TIME_PERIOD + "=0&" + DAY_OF_WEEK
				+ "=0&";

		prepareURLWithDynamicAttributes(url);
	}

	private void prepareURLWithDynamicAttributes(String url) {
		// Comparison and cache use the URL without the location suffix added below, so an
		// unchanged profile matches on later calls whatever the location state.
		String chachedUrl = preferences.getString("mapping", "");

		if (!url.equals(chachedUrl)) {
			preferences.edit().putString("mapping", url).commit();

			if (preferences.contains("gps")
					|| preferences.contains("ipLookup")) {
				// The suffix is added only when a GPS or IP location is stored.
				url += CURRENT_LOCATION + "=0&";
			}

			getUserInfoMapping(url);
		}
	}

	private void getUserInfoMapping(String url) {
		VSLogger.writeLog(TAG, "URL for getting user info = " + url);
		MappingComm comm;

		try {
			// Pop on an empty Stack throws EmptyStackException rather than returning null, hence
			// the catch that builds a fresh MappingComm.
			comm = commPool.pop();
		} catch (EmptyStackException e) {
			comm = new MappingComm(preferences, commPool);
		}
		comm.setMappingCallback();
		comm.getData(url, false, "GET");
	}

	private String generateKeyValueString(Bundle userInformation, String key) {
		String val = userInformation.getString(key);
		// Keys without a value are skipped entirely, so an empty Bundle contributes nothing from
		// this helper.
		return (val == null) ? "" : key + "=" + URLEncoder.encode(val) + "&";
	}

	private void incrementCounter() {
		VSLogger.writeLog(TAG, "Increment counter");
		counter++;
		// Catches wraparound: incrementing Integer.MAX_VALUE yields Integer.MIN_VALUE, which is
		// reset to 1 before being stored.
		if (counter < 1)
			counter = 1;
		preferences.edit().putInt("counter", counter).commit();
	}

	private void unlockRequestAd(int resultCode) {
		returnRequestAdResult(resultCode);
		// The callback runs while isServingAd is still true, so a requestAd made from inside the
		// callback gets result 31.
		isServingAd = false;
	}

	private void returnRequestAdResult(int resultCode) {
		if (callback != null)
			callback.onResult(resultCode);
	}

	private void interruptAdRequest(int resCode) {
		// Only an active ad is interrupted; outside one, the call is ignored and no result is
		// sent.
		if (isServingAd) {
			unlockRequestAd(resCode);
			streamingPlayer.interrupt();
		}
	}

	/**
	 * Refreshes the stored IP location whenever connectivity switches between Wi-Fi and another
	 * network type.
	 */
	private class NetworkStateIntentReceiver extends BroadcastReceiver implements
			HttpCommHandler {

		private static final String TAG = "NetworkStateIntentReceiver";

		private Communicator comm;
		/**
		 * Starts false, so the first connectivity broadcast over Wi-Fi triggers a lookup and one
		 * over mobile data does not.
		 */
		private boolean isConnectedViaWIFI = false;

		public NetworkStateIntentReceiver() {
			comm = new Communicator(this);
		}

		@Override
		public void onReceive(Context c, Intent i) {
			if (i.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo ni = (NetworkInfo) i
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (Utils.isInternetAvailable(c)) {
					boolean currentWifiStatus = (ni.getType() == ConnectivityManager.TYPE_WIFI);
					// Only a change of network type triggers a lookup, so repeated broadcasts on
					// the same type send nothing.
					if (currentWifiStatus != isConnectedViaWIFI) {
						isConnectedViaWIFI = currentWifiStatus;

						String url = "http://ms.adservice.example/api/ipLocation.php";

						VSLogger.writeLog(TAG, "Ip Location URL" + url);
						comm.getData(url, false, "GET", 5000, 5000);
					}
				}
			}
		}

		public void responseReceived(String response) {
			VSLogger.writeLog(TAG, "Ip Location Response Received " + response);
			preferences.edit().putString("ipLookup", response).commit();
		}

		public void errorReceived(int error) {
			VSLogger.writeLog(TAG, "IP_LOOKUP error : " + error);
			// Removing the entry makes prepareRequestAdUrlParams fall back to the default location
			// when no GPS fix is stored.
			preferences.edit().remove("ipLookup").commit();
		}

		public void timeoutReceived() {
			// A timeout leaves any earlier ipLookup value in place.
			VSLogger.writeLog(TAG, "Timeout");
		}

	}

	public class PhoneStateController extends PhoneStateListener {

		private boolean phoneBusy;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Only off-hook counts as busy; ringing and idle both clear the flag.
			phoneBusy = (state == TelephonyManager.CALL_STATE_OFFHOOK);

			if (phoneBusy)
				interruptAdRequest(12);
		}

		public boolean isPhoneBusy() {
			return phoneBusy;
		}
	}

	@Override
	public void onMediaStreamError(int errCode) {
		if (isServingAd) {
			VSLogger.writeLog(TAG, "Media Stream error occurred");
			unlockRequestAd(errCode);
		}
	}

	@Override
	public void onMediaStreamComplete() {
		finishedPlayingAD();
	}

	private void finishedPlayingAD() {
		if (isServingAd) {
			VSLogger.writeLog(TAG, "AD finished playing successfully");
			unlockRequestAd(0);
		}
	}
	
	private String getSystemLanguage() {
		return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
	}
	
	@Override
	public void onMatchingResult(Ad adObject) {
		if (adObject.getAudioAd() != null)
			serveAudioAd(adObject.getAudioAd());
		if (adObject.getBannerAd() != null) {
			serveBannerAd(adObject.getBannerAd(), adObject.getAction());
			// A banner-only ad gets no stream-completion callback, so it is finished here with
			// result 0 to clear isServingAd.
			if (adObject.getAudioAd() == null) {
				finishedPlayingAD();
			}

		}
		if (adObject.getVerification() != null) {
			new VerificationController().getVerificationImage(adObject.getVerification()
					.getUrl());
		}
	}

	private void serveAudioAd(AudioAd audioAd) {
		VSLogger.writeLog(TAG, "Requesting Audio Ad  : " + audioAd.getUrl());
		streamingPlayer.startStreaming(audioAd.getUrl());
	}

	private void serveBannerAd(Vector<BannerAd> banners, Action bannerAction) {
		// Every configured banner whose dimensions equal a parsed banner type is loaded; a banner
		// with several matching entries is loaded once per match, in list order.
		for (int count = 0; count < configurationObject.getBannerPlate().size(); count++) {
			Banner configurationBanner = configurationObject.getBannerPlate()
					.elementAt(count);
			for (int bannersCount = 0; bannersCount < banners.size(); bannersCount++) {
				BannerAd parsedBanner = banners.elementAt(bannersCount);
				if (configurationBanner.getBannerDimensions() == parsedBanner
						.getType()) {
					configurationBanner.loadBannerAd(parsedBanner.getUrl(),
							bannerAction);
				}

			}
		}
	}

	@Override
	public void onMatchingError(int error) {
		// Matching errors unlock unconditionally and pass the error code to the callback.
		unlockRequestAd(error);
	}

	public void release() {
		VSLogger.writeLog(TAG, "Releasing the service");

		// Stops location updates and any playing stream before unregistering, so the receiver and
		// phone listener no longer call into this instance after release.
		locationController.close();
		streamingPlayer.interrupt();

		context.unregisterReceiver(networkStateIntentReceiver);
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				phoneStateController, PhoneStateListener.LISTEN_NONE);
	}

}
