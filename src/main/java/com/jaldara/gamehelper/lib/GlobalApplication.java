/*
 * Stores the application context and a main-thread Handler in statics when the process starts, for
 * code that has no context of its own. The getters return null before onCreate has run.
 */
package com.jaldara.gamehelper.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: gives the tasks the context, the main-thread handler, the preferences and the
 * executor they run on.
 */
public class GlobalApplication extends Application {
	/**
	 * 0 for the standalone build, which has its own title and menu.
	 */
	public static final int BUILDTYPE = 0;

	/**
	 * One thread, so queued tasks run one at a time in submission order; the tests rely on this to
	 * wait for all background work.
	 */
	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		handler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static SharedPreferences getPreferences() {
		// The default preferences file of the stored application context.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
