/*
 * Stand-in for the Umeng analytics SDK, whose server is not here: sessions and errors are not
 * tracked, and each event is written to the log (tag "MobclickAgent") instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i("MobclickAgent", eventId + " " + new TreeMap<String, String>(values));
	}
}
