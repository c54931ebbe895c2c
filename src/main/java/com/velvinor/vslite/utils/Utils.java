/*
 * Checks connectivity, and hands a URL, phone number or SMS number to whichever activity handles
 * that intent.
 */
package com.velvinor.vslite.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utils {

	/**
	 * True while the active network is connected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openPage(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void makeCall(Context context, String number) {
		start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static void sendSms(Context context, String number) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets these start activities from a non-activity Context such as the
	 * Application.
	 */
	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
