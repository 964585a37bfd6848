/*
 * Scans installed non-system packages on a worker thread and puts each one into a category looked
 * up by package name in a bundled local table. It then rebuilds the category and app database
 * tables from the result. Progress, cancel, error and completion reach the listener only through
 * runnables posted to the application handler, so callbacks run on that handler's thread. After
 * saving, each real category gets a launcher shortcut whose icon is built from its apps' icons,
 * and the app and game category lists are filled from the local table.
 */
package com.jaldara.gamehelper.classify.scan;

import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.CATEGORY_NONE;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.LOCATION_EX;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.LOCATION_IN;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.PREFERENCE_SCANED;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.j256.ormlite.dao.Dao;
import com.jaldara.gamehelper.classify.ClassifyActivity;
import com.jaldara.gamehelper.classify.R;
import com.jaldara.gamehelper.classify.ShortcutActivity;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.CateAppItem;
import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.lib.GlobalApplication;
import com.jaldara.gamehelper.lib.analytics.AnalyticsManager;
import com.jaldara.gamehelper.lib.local.LocalDao;
import com.jaldara.gamehelper.lib.local.LocalDaoManager;
import com.jaldara.gamehelper.lib.utils.DataListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScanTask implements LoaderTask {

	private List<CateAppItem> items;
	private List<Category> gameCategories;
	private List<Category> appCategories;
	private int allCount;

	private DataListener listener;
	private Dao<AppItem, String> itemDao;
	private Dao<Category, Integer> categoryDao;
	/**
	 * Written by setStop() from another thread while run() loops, so it is volatile; the loop
	 * reads it once per non-system package.
	 */
	private volatile boolean stoped;

	/**
	 * Shared placeholder category for packages the local table does not know; its group is added
	 * to items first and dropped after the scan if it stays empty.
	 */
	private Category noneCategory;
	private CateAppItem noneCateAppItem;

	/**
	 * If getDao throws, the daos stay null and the first database call in run() fails in its outer
	 * catch, which posts onError.
	 */
	public ScanTask(DataListener listener, ClassifyActivity activity) {
		this.listener = listener;
		items = new ArrayList<CateAppItem>();
		noneCategory = new Category();
		noneCategory.setCateId(CATEGORY_NONE);
		noneCategory.setTitle(GlobalApplication.getContext()
				.getResources()
				.getString(R.string.mzw_gh_classify_category_none));
		noneCateAppItem = new CateAppItem();
		noneCateAppItem.setCategory(noneCategory);
		noneCateAppItem.setItems(new ArrayList<AppItem>());
		gameCategories = new ArrayList<Category>();
		appCategories = new ArrayList<Category>();
		items.add(noneCateAppItem);
		try {
			categoryDao = activity.getHelper().getDao(Category.class);
			itemDao = activity.getHelper().getDao(AppItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Looked up by reflection since the flag is missing on older platforms; -1 when unavailable
	private int getInstallLocationFlag() {
		Field field;
		// Starts as boxed -1 so a failed lookup returns -1; the field is static, hence get(null).
		Object value = -1;
		try {
			field = ApplicationInfo.class.getField("FLAG_EXTERNAL_STORAGE");
			value = field.get(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (Integer) value;
	}

	@Override
	public void run() {
		try {
			GlobalApplication.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onPrepare();
				}
			});
			LocalDao<Category> dao = LocalDaoManager.getInstance().getLocalDao(R.raw.local_groups);
			PackageManager pm = GlobalApplication.getContext().getPackageManager();
			List<PackageInfo> infos = pm.getInstalledPackages(0);
			// allCount includes system packages, which skip the progress post through continue.
			// With 100 packages of which 40 are system, the last in-loop post is index 59 of 100,
			// and the post after the loop jumps to 100 of 100.
			allCount = infos.size();
			int index = 0;
			long startTime = System.currentTimeMillis();
			for (PackageInfo info : infos) {
				try {
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						continue;
					}
					// On stop, onCancel is posted and nothing is deleted or written, so the tables
					// keep the previous scan.
					if (stoped) {
						showResult(2);
						return;
					}
					AppItem item = new AppItem();
					item.setPackageName(info.packageName);
					item.setTitle(info.applicationInfo.loadLabel(pm).toString());
					item.setVersionCode(info.versionCode);
					item.setVersionName(info.versionName);
					File file = new File(info.applicationInfo.sourceDir);
					item.setSize(file.length());
					// LOCATION_EX means the package carries the external-storage flag. It is
					// LOCATION_IN otherwise, including when the flag cannot be read.
					int flag = getInstallLocationFlag();
					if (flag == -1) {
						item.setLocation(LOCATION_IN);
					} else {
						if ((info.applicationInfo.flags & flag) != 0) {
							item.setLocation(LOCATION_EX);
						} else {
							item.setLocation(LOCATION_IN);
						}
					}
					// Returns null for a package missing from the local table, which then falls
					// into the placeholder group.
					Category category = dao.query(item.getPackageName());
					if (category == null) {
						category = noneCategory;
					}
					// Groups are matched by Category.equals in a linear search, so each distinct
					// category gets one group, created on first use.
					CateAppItem it = getCateAppItem(category);
					if (it == null) {
						it = new CateAppItem();
						it.setCategory(category);
						it.setItems(new ArrayList<AppItem>());
						items.add(it);
					}
					item.setCategory(category);
					item.setCategoryId(category.getCateId());
					it.addAppItem(item);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				publishProgress(index++, allCount, info.applicationInfo.loadLabel(pm).toString());
			}
			// Removing the empty placeholder group keeps it out of the table, the analytics and
			// the shortcut loop.
			if (noneCateAppItem.getItems().size() == 0) {
				items.remove(noneCateAppItem);
			}
			publishProgress(allCount, allCount, GlobalApplication.getContext()
					.getResources()
					.getString(R.string.mzw_gh_classify_scaning_create));
			// Both tables are cleared only after a full, uncancelled scan, so rows of uninstalled
			// apps and unused categories do not survive.
			categoryDao.executeRaw("delete  from gamehelper_category ");
			itemDao.executeRaw("delete  from gamehelper_appitem ");
			try {
				AnalyticsManager.reportCategoryTime(startTime, System.currentTimeMillis(), items.size());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			for (CateAppItem item : items) {
				// The category row is written before its apps, which carry its id.
				categoryDao.createOrUpdate(item.getCategory());
				for (AppItem app : item.getItems()) {
					itemDao.createOrUpdate(app);
				}
				try {
					AnalyticsManager.reportCategoryApplicationCount(item.getCategory().getName(), item.getItems().size());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// The placeholder group gets per-app analytics and no shortcut.
				if (item.equals(noneCateAppItem)) {
					try {
						for (AppItem app : item.getItems()) {
							AnalyticsManager.reportNoCategoryApp(app.getTitle(), app.getPackageName(), app.getVersionCode(), app.getVersionName());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					// Shortcuts are matched by title alone; one already there is replaced.
					if (haveShotcut(item.getCategory().getTitle())) {
						// Unlike createShortCut, delShortcut catches nothing, so a failure here
						// ends run() through its outer handler with onError.
						delShortcut(item.getCategory().getTitle(), item.getCategory().getCateId());
					}
					createShortCut(item);
				}
			}
			// The scanned flag is set even when shortcuts failed, since createShortCut swallows
			// its own errors.
			SharedPreferences.Editor editor = GlobalApplication.getPreferences().edit();
			editor.putBoolean(PREFERENCE_SCANED, true);
			editor.commit();
			// dao.list() yields every category in the local table, not only those that got apps.
			for (Category category : dao.list()) {
				// Type 1 goes to the app list; every other type goes to the game list.
				if (category.getType() == 1) {
					appCategories.add(category);
				}else {
					gameCategories.add(category);
				}
			}
			showResult(1);
		} catch (Throwable e) {
			e.printStackTrace();
			GlobalApplication.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onError(-1, null, null);
				}
			});
		}
	}

	/**
	 * 1 posts onComplete with the grouped items; any other value posts onCancel.
	 */
	private void showResult(final int value) {
		if (value == 1) {
			GlobalApplication.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onComplete(items);
				}
			});
		} else {
			GlobalApplication.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onCancel();
				}
			});
		}
	}

	/**
	 * The values are final so the posted runnable can capture them; the handler delivers posts in
	 * order.
	 */
	private void publishProgress(final int index, final int count, final String text) {
		GlobalApplication.getHandler().post(new Runnable() {

			@Override
			public void run() {
				listener.onProgress(index, count, text);
			}
		});
	}

	@Override
	public boolean containsCategory(Category category) {
		for (CateAppItem item : items) {
			if (item.getCategory().equals(category)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public CateAppItem getCateAppItem(Category category) {
		for (CateAppItem item : items) {
			if (item.getCategory().equals(category)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public List<CateAppItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isStop() {
		return stoped;
	}

	@Override
	public void setStop(boolean stop) {
		stoped = stop;
	}

	@Override
	public int getAllCount() {
		// Counts all installed packages, system ones included.
		return allCount;
	}

	/**
	 * Broadcasts an install-shortcut request whose target intent opens ShortcutActivity with the
	 * category id as the "id" extra. Any failure, including in the icon builders, is logged and
	 * swallowed.
	 */
	public static void createShortCut(CateAppItem cateItem) {
		try {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cateItem.getCategory().getTitle());
			shortcut.putExtra("duplicate", false);
			String appClass = ShortcutActivity.class.getName();
			ComponentName comp = new ComponentName(GlobalApplication.getContext(), appClass);
			Intent s = new Intent(Intent.ACTION_MAIN).setComponent(comp);
			s.putExtra("id", cateItem.getCategory().getCateId());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, s);
			// The manufacturer check picks between a square grid icon and a circle icon.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Build.MANUFACTURER.equalsIgnoreCase("xiaomi") ? createMIUIShotcutIcon(cateItem) : createShotcutIcon(cateItem));
			GlobalApplication.getContext().sendBroadcast(shortcut);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws up to four app icons, each scaled to 40x40, on a 72x72 canvas in a 2x2 grid with a 30
	 * px step, at (0,0), (30,0), (0,30) and (30,30). Neighbouring icons overlap by 10 px. Errors
	 * from the package manager propagate to createShortCut.
	 */
	private static Bitmap createMIUIShotcutIcon(CateAppItem cateItem) throws Throwable {
		List<AppItem> items = cateItem.getItems();
		Bitmap result = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int x = 0;
		int y = 0;
		PackageManager pm = GlobalApplication.getContext().getPackageManager();
		for (int i = 0; i < 2 && i < items.size(); i++) {
			AppItem item = items.get(i);
			Drawable drawable = pm.getApplicationIcon(item.getPackageName());
			Bitmap bitmap = drawableToBitmap(drawable);
			bitmap = scaleBitmap(bitmap);
			canvas.drawBitmap(bitmap, x, y, null);
			x += 30;
		}
		x = 0;
		y = 30;
		for (int i = 2; i < 4 && i < items.size(); i++) {
			AppItem item = items.get(i);
			Drawable drawable = pm.getApplicationIcon(item.getPackageName());
			Bitmap bitmap = drawableToBitmap(drawable);
			bitmap = scaleBitmap(bitmap);
			canvas.drawBitmap(bitmap, x, y, null);
			x += 30;
		}
		return result;
	}

	/**
	 * Queries the launcher favorites provider for rows whose title equals the trimmed name; the
	 * provider authority depends on the manufacturer. A null cursor or any exception gives false.
	 */
	private static boolean haveShotcut(String name) {
		boolean isInstallShortcut = false;
		try {
			final Uri CONTENT_URI = Uri.parse("content://" + (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")? "com.android.providers.settings":"com.android.launcher.settings") + "/favorites?notify=true");
			Cursor c = GlobalApplication.getContext().getContentResolver().query(CONTENT_URI, new String[] {"title", "iconResource" }, "title=?", new String[] { name.trim() }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					isInstallShortcut = true;
				}
				c.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isInstallShortcut;
	}

	/**
	 * Fills a translucent black circle of radius 36 filling the 72x72 canvas, then stacks 40x40
	 * icons. One app sits at (15,15). Two apps sit at (28,10) and (10,28). Three or more use the
	 * first three, at (28,10), (18,20) and (8,30).
	 */
	private static Bitmap createShotcutIcon(CateAppItem cateItem) throws Throwable {
		List<AppItem> items = cateItem.getItems();
		Bitmap result = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int x = 28;
		int y = 10;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(150);
		paint.setAntiAlias(true);
		canvas.drawCircle(36, 36, 36, paint);
		PackageManager pm = GlobalApplication.getContext().getPackageManager();
		int count = 0;
		if (items.size() == 1) {
			Drawable drawable = pm.getApplicationIcon(items.get(0).getPackageName());
			Bitmap bitmap = drawableToBitmap(drawable);
			bitmap = scaleBitmap(bitmap);
			canvas.drawBitmap(bitmap, 15, 15, null);
		} else if (items.size() == 2) {
			for (AppItem item : items) {
				Drawable drawable = pm.getApplicationIcon(item.getPackageName());
				Bitmap bitmap = drawableToBitmap(drawable);
				bitmap = scaleBitmap(bitmap);
				canvas.drawBitmap(bitmap, x, y, null);
				x -= 18;
				y += 18;
			}
		} else {
			for (AppItem item : items) {
				// The count is 3 only when a fourth app is reached, so at most three icons are
				// drawn.
				if (count++ == 3) {
					break;
				}
				Drawable drawable = pm.getApplicationIcon(item.getPackageName());
				Bitmap bitmap = drawableToBitmap(drawable);
				bitmap = scaleBitmap(bitmap);
				canvas.drawBitmap(bitmap, x, y, null);
				x -= 10;
				y += 10;
			}
		}
		return result;
	}

	/**
	 * Scales to 40x40 and recycles the input, so callers must use only the returned bitmap. If
	 * scaling throws, the input comes back unchanged.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap) {
		try {
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, true);
			bitmap.recycle();
			return newBitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Renders the drawable at its intrinsic size, using ARGB_8888 unless it reports itself opaque,
	 * then RGB_565. Returns null if any step throws, such as a drawable with no intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends an uninstall-shortcut request naming the category title and a target intent carrying
	 * its id, so the launcher can match the shortcut to remove.
	 */
	private void delShortcut(String name, int id) {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 要删除的快捷方式
		String appClass = GlobalApplication.getContext().getPackageName() + "." + ShortcutActivity.class.getSimpleName();
		ComponentName comp = new ComponentName(GlobalApplication.getContext(), appClass);
		Intent s = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		s.putExtra("id", id);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, s);
		GlobalApplication.getContext().sendBroadcast(shortcut);
	}

	@Override
	public List<Category> getAppCategories() {
		return appCategories;
	}

	@Override
	public List<Category> getGameCategories() {
		return gameCategories;
	}
}
