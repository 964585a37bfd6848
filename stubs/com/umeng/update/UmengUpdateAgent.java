/*
 * Stand-in for the Umeng update SDK, whose server is not here: it knows no release unless a test
 * gives it one with setLatestRelease, and compares that with the app's own versionCode.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean autoPopup = true;
	/**
	 * This flag is stored but never read here, so a check runs on any network; the Umeng SDK
	 * limits checks to Wi-Fi when it is set.
	 */
	private static boolean onlyWifi = true;
	private static UmengUpdateListener listener;
	private static UpdateResponse latest;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateOnlyWifi(boolean wifi) {
		onlyWifi = wifi;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setLatestRelease(UpdateResponse release) {
		latest = release;
	}

	/**
	 * Answers on the main thread: 0 with the known release when it is newer than the app, 1 when
	 * it is not, 3 when the app's own version can't be read.
	 */
	public static void update(final Context context) {
		int status;
		try {
			int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			status = latest != null && latest.versionCode > own ? 0 : 1;
		} catch (Exception e) {
			status = 3;
		}
		final int result = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == 0 && autoPopup) {
					showUpdateDialog(context, latest);
				}
				if (listener != null) {
					listener.onUpdateReturned(result, result == 0 ? latest : null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("New version " + response.version)
				.setMessage(response.updateLog).setPositiveButton("OK", null).show();
	}
}
