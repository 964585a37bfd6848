/*
 * Each test installs packages through the package manager's shadow, opens screens with start or
 * create, and taps with click. settle alternates between draining the shared executor and running
 * the main looper, so work that hops between the two threads finishes. Every controller is kept so
 * the After method can tear the screens down. The reading helpers return what the user sees, the
 * stored rows and the logged events.
 */
package com.jaldara.gamehelper.classify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jaldara.gamehelper.classify.adapter.ItemAdapter;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.lib.GlobalApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the app as its manifest joins it, with installed packages made here. Background work runs
 * on GlobalApplication.EXECUTOR, AsyncTasks included, so settle() waits for all of it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpHost() {
		// Without this, AsyncTask work would not run on the shared executor, and
		// finishBackgroundWork would not wait for it.
		ShadowPausedAsyncTask.overrideExecutor(GlobalApplication.EXECUTOR);
		// The app under test is itself an installed app that a scan finds, so it needs an icon
		// too.
		shadowOf(pm).setApplicationIcon(RuntimeEnvironment.getApplication().getPackageName(), icon());
	}

	/**
	 * Destroying the screens releases ORMLite's shared helper, so the next test opens its own
	 * database.
	 */
	@After
	public void destroyScreens() {
		for (ActivityController<?> controller : controllers) {
			// Paused and stopped before being destroyed, in the order Android uses.
			controller.pause().stop().destroy();
		}
	}

	protected void install(String packageName, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Every package gets version 7, "1.7", which the analytics test expects in its events.
		info.versionCode = 7;
		info.versionName = "1.7";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		File apk = File.createTempFile(packageName, ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		// The 3000 zero bytes set the file size that the list shows as "Size: 3.00 kB".
		out.write(new byte[3000]);
		out.close();
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(packageName, icon());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// A main activity with a MAIN/LAUNCHER filter gives the package a launch intent, as a
		// launchable app has.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	private static BitmapDrawable icon() {
		// A blank 48×48 bitmap; the tests check only that an icon is a BitmapDrawable.
		return new BitmapDrawable(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = create(type, intent);
		settle();
		return activity;
	}

	/**
	 * Opens the screen without waiting for the work that it starts.
	 */
	protected <T extends Activity> T create(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		// setup runs create, start, postCreate, resume and visible, but waits for no background
		// work.
		return controller.setup().get();
	}

	protected ClassifyActivity scan() {
		ClassifyActivity activity = start(ClassifyActivity.class, null);
		// click settles, so the scan has finished and its groups are shown on return.
		click(activity, R.id.mzw_gh_common_tag_start_btn);
		return activity;
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * Holds the executor until the latch is counted down, so a click can land before a task runs.
	 */
	protected CountDownLatch holdExecutor() {
		final CountDownLatch latch = new CountDownLatch(1);
		// With one executor thread, this blocking task keeps every later task queued until
		// countDown.
		GlobalApplication.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag instead of swallowing it.
					Thread.currentThread().interrupt();
				}
			}
		});
		return latch;
	}

	protected static void settle() {
		// Three rounds cover a chain of hops between the threads. A scan posts its results, the
		// new rows queue icon loads, and those loads post their bitmaps back; a single round would
		// leave the later hops pending.
		for (int i = 0; i < 3; i++) {
			finishBackgroundWork();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits for the executor's queued work; what it posts to the main thread stays queued.
	 */
	protected static void finishBackgroundWork() {
		try {
			// The empty task's future completes only after everything queued before it, since one
			// thread runs tasks in order.
			GlobalApplication.EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			// An interrupt or a failed task fails the test.
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static boolean shown(Activity activity, int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The list's groups as the user reads them: "title (count)" each.
	 */
	protected static List<String> groups(ClassifyActivity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mzw_gh_classify_scan_list);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// A null convertView makes the adapter build a fresh header each time; the title
			// "Puzzle" and the count "(1)" give "Puzzle (1)".
			View header = list.getExpandableListAdapter().getGroupView(i, true, null, list);
			groups.add(text(header, R.id.mzw_gh_classify_list_title_text) + " "
					+ text(header, R.id.mzw_gh_classify_list_title_count));
		}
		return groups;
	}

	protected static ItemAdapter adapter(ClassifyActivity activity) {
		return (ItemAdapter) ((ExpandableListView) activity.findViewById(R.id.mzw_gh_classify_scan_list))
				.getExpandableListAdapter();
	}

	protected static AppItem storedItem(ClassifyActivity activity, String packageName) throws Exception {
		// null when no row has that package.
		Dao<AppItem, String> dao = activity.getHelper().getDao(AppItem.class);
		return dao.queryForId(packageName);
	}

	/**
	 * The analytics events written to the log by the SDK stand-in.
	 */
	protected static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			// Only INFO entries count; other levels under the tag are skipped.
			if (item.type == Log.INFO) {
				events.add(item.msg);
			}
		}
		return events;
	}
}
