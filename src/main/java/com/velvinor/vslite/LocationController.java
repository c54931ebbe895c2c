/*
 * Asks every provider that is enabled at construction for updates at most once a minute, with no
 * distance threshold. Each fix overwrites "currentcoordinates" in the given preferences, committed
 * synchronously. close() unsubscribes first and then deletes the key, so no stale position remains
 * after it.
 */
package com.velvinor.vslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Keeps the device's current location in the SDK's preferences as "currentcoordinates" =
 * "lat:lon", from the enabled providers' updates, until close().
 */
public class LocationController implements LocationListener {

	private static final String TAG = "LocationController";
	/**
	 * Minimum time between updates from each provider: 60 * 1000 = 60000 ms.
	 */
	private static final long MIN_TIME = 60 * 1000;

	private LocationManager locationManager;
	private SharedPreferences preferences;

	public LocationController(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A provider that is enabled only after construction gets no request.
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		VSLogger.writeLog(TAG, "Location changed : " + location);
		preferences.edit().putString("currentcoordinates",
				location.getLatitude() + ":" + location.getLongitude()).commit();
	}

	public void close() {
		locationManager.removeUpdates(this);
		preferences.edit().remove("currentcoordinates").commit();
	}
}
