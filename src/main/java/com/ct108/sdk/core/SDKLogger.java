/*
 * Sends debug lines to logcat, always under the tag CT108SDK.
 */
package com.ct108.sdk.core;

import android.util.Log;

public class SDKLogger {

	private static final String TAG = "CT108SDK";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
