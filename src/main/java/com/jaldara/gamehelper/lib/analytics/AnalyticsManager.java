/*
 * Each public method names one event and passes its values as name/value pairs; event folds the
 * pairs into a map and sends it with the application context. Numbers go in as strings because the
 * map holds only strings.
 */
package com.jaldara.gamehelper.lib.analytics;

import com.jaldara.gamehelper.lib.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage reports: each call hands one named event with its values to the analytics SDK.
 */
public class AnalyticsManager {

	public static void open(String module) {
		event("open", "module", module);
	}

	public static void reportCategoryTime(long startTime, long endTime, int categoryCount) {
		// The time value is the difference: start 1000 and end 1450 send time=450.
		event("category_time", "time", String.valueOf(endTime - startTime), "categories",
				String.valueOf(categoryCount));
	}

	public static void reportCategoryApplicationCount(String category, int count) {
		event("category_app_count", "category", category, "count", String.valueOf(count));
	}

	public static void reportNoCategoryApp(String title, String packageName, int versionCode,
			String versionName) {
		event("no_category_app", "title", title, "package", packageName, "versionCode",
				String.valueOf(versionCode), "versionName", versionName);
	}

	public static void reportUserCategoryApp(String title, String packageName, int versionCode,
			String versionName, String category, String previousCategory) {
		event("user_category_app", "title", title, "package", packageName, "versionCode",
				String.valueOf(versionCode), "versionName", versionName, "category", category,
				"previousCategory", previousCategory);
	}

	public static void reportShortcutOpen(String category) {
		event("shortcut_open", "category", category);
	}

	public static void reportGameOpen(String category, String title, String packageName, int versionCode) {
		event("game_open", "category", category, "title", title, "package", packageName, "versionCode",
				String.valueOf(versionCode));
	}

	/**
	 * keyValues holds the event's value names and values, one after the other.
	 */
	private static void event(String id, String... keyValues) {
		Map<String, String> values = new HashMap<String, String>();
		// Reads the array two at a time. An odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException, and a name given twice keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(keyValues[i], keyValues[i + 1]);
		}
		// Needs the context stored by GlobalApplication.onCreate.
		MobclickAgent.onEvent(GlobalApplication.getContext(), id, values);
	}
}
