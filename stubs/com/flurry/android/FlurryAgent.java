// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): it sends nothing
// and only logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession: " + context + ", key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession: " + context);
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "onEvent: " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "onEvent: " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Log.e(TAG, "onError: " + errorId + ": " + message, exception);
	}
}
