/*
 * Runs on a worker thread to build the classified list of installed apps: for every stored
 * category it loads that category's app items, keeps only those still installed, and collects
 * non-empty groups into items. It then splits the local group categories into app and game lists.
 * Listener callbacks are posted to the application handler in order: onPrepare, one onProgress per
 * app item, then onComplete, onCancel after setStop(true), or onError on any failure. The getters
 * expose the same lists that run fills, so they are complete only after onComplete.
 */
package com.jaldara.gamehelper.classify.scan;

import com.j256.ormlite.dao.Dao;
import com.jaldara.gamehelper.classify.ClassifyActivity;
import com.jaldara.gamehelper.classify.R;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.CateAppItem;
import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.lib.GlobalApplication;
import com.jaldara.gamehelper.lib.local.LocalDaoManager;
import com.jaldara.gamehelper.lib.utils.DataListener;
import com.jaldara.gamehelper.lib.utils.GeneralUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库加载runnable
 */
public class DbLoaderTask implements LoaderTask {

	private DataListener listener;
	private List<CateAppItem> items;
	/**
	 * Volatile so a setStop call from another thread is seen by run between items.
	 */
	private volatile boolean stoped;
	private int allCount;
	private Dao<Category, Integer> categoryDao;
	private Dao<AppItem, String> itemDao;
	private List<Category> gameCategories;
	private List<Category> appCategories;

	public DbLoaderTask(DataListener listener, ClassifyActivity activity) {
		this.listener = listener;
		try {
			categoryDao = activity.getHelper().getDao(Category.class);
			itemDao = activity.getHelper().getDao(AppItem.class);
			items = new ArrayList<CateAppItem>();
			gameCategories = new ArrayList<Category>();
			appCategories = new ArrayList<Category>();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			// Counts every installed package, not only those matched to a category; getAllCount
			// returns this value.
			allCount = GlobalApplication.getContext().getPackageManager()
					.getInstalledPackages(0).size();
			GlobalApplication.getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.onPrepare();
				}
			});
			List<Category> categoryList = categoryDao.queryForAll();
			int index = 0;
			// The progress total is every stored app item, so the index runs across all
			// categories; for example, 3 categories of 10 items each report indexes 0 to 29 out of
			// 30.
			long allAppItemCount = itemDao.countOf();
			for (Category c : categoryList) {
				// Checked before each category and each item; stopping posts onCancel through
				// showResult(2) and leaves items partly filled.
				if (stoped) {
					showResult(2);
					return;
				}
				List<AppItem> appItemList = itemDao.queryForEq("categoryId", c.getCateId());
				if (null != appItemList && appItemList.size() > 0) {
					CateAppItem cai = new CateAppItem();
					cai.setCategory(c);
					cai.setItems(new ArrayList<AppItem>());
					for (AppItem a : appItemList) {
						if (stoped) {
							showResult(2);
							return;
						}
						a.setCategory(c);
						publishProgress(index++, (int) allAppItemCount, a.getTitle());
						if (GeneralUtils.isInstalled(a.getPackageName())) {
							cai.addAppItem(a);
						}
					}
					// A category whose items are all uninstalled is left out.
					if (cai.getItems().size() > 0) {
						items.add(cai);
					}
				}
			}
			
			// Local groups with type 1 go to appCategories. Every other type goes to
			// gameCategories.
			List<Category> categories = LocalDaoManager.getInstance().getLocalDao(R.raw.local_groups).list();
			// A null list from the local DAO makes this loop throw, which the catch reports as
			// onError.
			for (Category c : categories) {
				if(c.getType() == 1) {
					appCategories.add(c);
				} else {
					gameCategories.add(c);
				}
			}
			
			showResult(1);
		} catch (final Throwable e) {
			e.printStackTrace();
			GlobalApplication.getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.onError(-1, null, null);
				}
			});
		}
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

	/**
	 * Linear scan over the groups, matching by Category.equals; getCateAppItem does the same scan
	 * but returns the group or null.
	 */
	@Override
	public boolean containsCategory(Category category) {
		Iterator<CateAppItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getCategory().equals(category)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 1 posts onComplete with the filled items; any other value posts onCancel.
	 */
	private void showResult(final int result) {
		if (1 == result) {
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

	private void publishProgress(final int index, final int count, final String title) {
		GlobalApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(index, count, title);
			}
		});
	}

	@Override
	public CateAppItem getCateAppItem(Category category) {
		Iterator<CateAppItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			CateAppItem cateAppItem = iterator.next();
			if (cateAppItem.getCategory().equals(category)) {
				return cateAppItem;
			}
		}
		return null;
	}

	@Override
	public int getAllCount() {
		return allCount;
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
