package com.velvinor.vslite;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class VSLogger {

	public static void writeLog(String tag, String message) {
		Log.d(tag, message);
	}
}
