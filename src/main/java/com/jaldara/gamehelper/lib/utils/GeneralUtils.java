/*
 * Asks the package manager about another app: whether it is installed, and launching it.
 */
package com.jaldara.gamehelper.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jaldara.gamehelper.lib.GlobalApplication;

public class GeneralUtils {

	public static boolean isInstalled(String packageName) {
		try {
			// Flags 0: only whether the lookup succeeds matters.
			GlobalApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the app through its launch intent.
	 */
	public static void open(String packageName) {
		Context context = GlobalApplication.getContext();
		// Null for a package that has no launcher activity or is not installed, and the next line
		// then throws NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Needed because the application context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
