package com.tordelin.flurryapi;

import android.content.Context;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shortcuts to the Flurry analytics agent. Test devices report under the debug key, so their
 * sessions stay apart from real users'.
 */
public class FlurryUtils {

    public static void logEvent(String event) {
        FlurryAgent.onEvent(event);
    }

    /**
     * Sends the event with one parameter, keyed by the event name itself.
     */
    public static void logEvent(String event, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(event, value);
        FlurryAgent.onEvent(event, params);
    }

    public static void onStartSession(Context context) {
        int keyId = isTestDevice(context) ? R.string.flurryApiKeyDebug : R.string.flurryApiKey;
        FlurryAgent.onStartSession(context, context.getString(keyId));
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * True when every device is declared a test one, or this device's ANDROID_ID is listed in the
     * testDevices array.
     */
    public static boolean isTestDevice(Context context) {
        if (context.getResources().getBoolean(R.bool.all_devices_for_test))
            return true;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String[] testDevices = context.getResources().getStringArray(R.array.testDevices);
        return deviceId != null && Arrays.asList(testDevices).contains(deviceId);
    }
}
