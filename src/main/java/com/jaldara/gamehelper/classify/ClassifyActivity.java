/*
 * Drives the classify screen. On start it reads a saved flag and either loads stored results
 * through a DbLoaderTask or shows an unscanned prompt. A scan or reload runs a LoaderTask on the
 * shared executor, which reports through LoadListener to switch the DataView between its loading,
 * error and content views and to build the grouped list. The task field holds the latest loader,
 * whose item groups, category lists and counts back both the list adapter and the picker dialog,
 * and oldtask keeps the one before it so a stopped run can fall back to it. Confirming a category
 * in the picker starts SaveTask, which writes the change through the DAOs and moves the item
 * between groups on the main thread.
 */
package com.jaldara.gamehelper.classify;

import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.DIALOG_CLASSIFY;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.DIALOG_WAIT;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.PREFERENCE_SCANED;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jaldara.gamehelper.classify.adapter.CategoryAdapter;
import com.jaldara.gamehelper.classify.adapter.ItemAdapter;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.CateAppItem;
import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.classify.scan.DbLoaderTask;
import com.jaldara.gamehelper.classify.scan.LoaderTask;
import com.jaldara.gamehelper.classify.scan.ScanTask;
import com.jaldara.gamehelper.classify.utils.IconBitmapLoader;
import com.jaldara.gamehelper.lib.GlobalApplication;
import com.jaldara.gamehelper.lib.activity.AbstractSpaceActivity;
import com.jaldara.gamehelper.lib.analytics.AnalyticsManager;
import com.jaldara.gamehelper.lib.bitmapfun.ImageFetcher;
import com.jaldara.gamehelper.lib.utils.DataListener;
import com.jaldara.gamehelper.lib.view.DataView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

/**
 * Screen that lists installed apps grouped by category, runs or reloads a scan, and lets the user
 * move an app to another category. DIALOG_CLASSIFY is the category picker and DIALOG_WAIT the wait
 * dialog shown while a change is saved.
 */
public class ClassifyActivity extends AbstractSpaceActivity {
	/**
	 * Set in onPrepare and cleared by onComplete, onError and onCancel of the current loader;
	 * toggleView does nothing while it is true.
	 */
	private boolean scaning;
	/**
	 * Read once from preferences in onCreate to choose between loading stored results and showing
	 * the prompt; nothing in this class writes it.
	 */
	private boolean scaned;
	/**
	 * True after toggleView hides the tag area, false again after either collapse method restores
	 * it.
	 */
	private boolean expanded;

	/**
	 * Stays null until the first load or scan inflates the list stub; toggleView uses that null to
	 * decide which expand bar to show.
	 */
	private ViewStub scanContent;
	private ViewStub unScanContent;

	private DataView scanDataView;
	private ExpandableListView listView;

	private CategoryAdapter cateAdapter;
	/**
	 * Created in onComplete, so the dialog and click paths that call adapter.getClickItem depend
	 * on a load having finished first.
	 */
	private ItemAdapter adapter;

	private ProgressDialog waitDialog;
	/**
	 * Both category lists are copied from the current task in onComplete; the picker swaps between
	 * them when a tab is clicked.
	 */
	private List<Category> appCategories;
	private List<Category> gameCategories;

	private Dialog classifyDialog;
	/**
	 * Category confirmed in the picker; SaveTask reads it on its background thread.
	 */
	private Category selectedCategory;
	/**
	 * The task that was current when the latest load or scan began; onCancel restores it so a
	 * stopped run does not lose the earlier results.
	 */
	private LoaderTask oldtask;
	/**
	 * Latest loader started; SaveTask and LoadListener read its item groups and counts.
	 */
	private LoaderTask task;
	/**
	 * Loaded once in onCreate with a linear interpolator so the loading image spins at a steady
	 * rate; onPrepare starts it.
	 */
	private Animation mAnimation;

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The category dialog is built once and reused, so its list and tab state are reset here on
		// every show to match the item that was clicked. Type 0 selects the game categories and any
		// other type the app categories.
		if (id == DIALOG_CLASSIFY) {
			try {
				Category category = adapter.getClickItem().getCategory();
				if (category.getType() == 0) {
					cateAdapter.setCategories(gameCategories);
					classifyDialog.findViewById(
							R.id.mzw_gh_classify_gameCategories).setSelected(
							true);
					classifyDialog.findViewById(
							R.id.mzw_gh_classify_appCategories).setSelected(
							false);
				} else {
					cateAdapter.setCategories(appCategories);
					classifyDialog.findViewById(
							R.id.mzw_gh_classify_gameCategories).setSelected(
							false);
					classifyDialog.findViewById(
							R.id.mzw_gh_classify_appCategories).setSelected(
							true);
				}
				cateAdapter.setSelectedItem(category);
				cateAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Both dialogs are built lazily and cached in fields, so later showDialog calls reuse the same
	 * instances; onPrepareDialog refreshes the picker before each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_CLASSIFY) {
			if (classifyDialog == null) {
				createClassifyDialog();
			}
			return classifyDialog;
		}
		if (id == DIALOG_WAIT) {
			if (waitDialog == null) {
				waitDialog = new ProgressDialog(this);
				// Not cancelable, so the back key cannot close the wait dialog while SaveTask
				// runs; only onPostExecute dismisses it.
				waitDialog.setCancelable(false);
				waitDialog.setTitle(R.string.mzw_gh_classify_wait_pd_title);
				waitDialog.setMessage(getString(R.string.mzw_gh_classify_wait_pd_msg));
			}
			return waitDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * CategoryAdapter serves as both the list's adapter and its item click listener, so it keeps
	 * track of the selected row; the two tabs and the cancel and confirm buttons route to onClick.
	 */
	private void createClassifyDialog() {
		classifyDialog = new Dialog(this, R.style.FullHeightDialog);
		classifyDialog.setContentView(R.layout.mzw_gh_classify_dialog);
		ListView list = (ListView) classifyDialog
				.findViewById(R.id.mzw_gh_classify_dialog_list);
		cateAdapter = new CategoryAdapter(this);
		list.setAdapter(cateAdapter);
		list.setOnItemClickListener(cateAdapter);
		classifyDialog.findViewById(R.id.mzw_gh_classify_appCategories)
				.setOnClickListener(this);
		classifyDialog.findViewById(R.id.mzw_gh_classify_gameCategories)
				.setOnClickListener(this);
		classifyDialog.findViewById(R.id.mzw_gh_classify_cancel)
				.setOnClickListener(this);
		classifyDialog.findViewById(R.id.mzw_gh_classify_confirm)
				.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AnalyticsManager.open("applicationcategory");
		} catch (Exception e) {
			e.printStackTrace();
		}
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		MobclickAgent.onError(this);
		initImageWorker();
		ImageFetcher.register("pkg", new IconBitmapLoader());
		findViewById(R.id.mzw_gh_common_collapse).setOnClickListener(this);

		scaned = GlobalApplication.getPreferences().getBoolean(
				PREFERENCE_SCANED, false);
		findViewById(R.id.mzw_gh_titlebar_multi).setVisibility(View.GONE);
		mAnimation = AnimationUtils.loadAnimation(this,
				R.anim.mzw_rotate_progress);
		mAnimation.setInterpolator(new LinearInterpolator());
		// The saved scanned flag decides between loading stored results from the
		// database and showing the unscanned prompt.
		unScanContent = (ViewStub) findViewById(R.id.mzw_gh_classify_img);
		if (scaned) {
			startLoad();
		} else {
			showUnScanTag(R.string.mzw_gh_classify_tag_unscan_text,
					R.string.mzw_gh_classify_tag_unscan_btn_text);
			unScanContent.inflate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Feedback and update entries exist only when BUILDTYPE is 0; onOptionsItemSelected tells
		// them apart by their order values 0 and 1.
		if (GlobalApplication.BUILDTYPE == 0) {
			menu.addSubMenu(0, 0, 0, R.string.mzw_gh_menu_feedback);
			menu.addSubMenu(0, 1, 1, R.string.mzw_gh_menu_checkforupdates);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getOrder()) {
		case 0:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case 1:
			checkUpdateByListener();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for an update with the automatic popup off and on any network type; the listener maps
	 * status 0 to the update dialog, 1 to a no update toast and any other status to an error
	 * toast. Throwable is caught so a failure inside the update library does not close the screen.
	 */
	private void checkUpdateByListener() {
		try {
			Toast.makeText(this, R.string.mzw_query_update, Toast.LENGTH_LONG)
					.show();
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(
										ClassifyActivity.this, updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(ClassifyActivity.this,
										R.string.mzw_no_update,
										Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(ClassifyActivity.this,
										R.string.mzw_query_update_error,
										Toast.LENGTH_LONG).show();
								break;
							}
						}
					});
			UmengUpdateAgent.update(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the previous task in oldtask before replacing it, shows the scanning tag, then reads
	 * stored results with a DbLoaderTask on the shared executor.
	 */
	private void startLoad() {
		if (unScanContent != null) {
			unScanContent.setVisibility(View.GONE);
		}
		oldtask = task;
		showScaningTag(R.string.mzw_gh_classify_tag_scaning_text,
				R.string.mzw_gh_classify_tag_scaning_stop_btn, null, null, 0, 0);
		// A ViewStub can be inflated only once, hence the null guard; the DataView is then given
		// the ids of its loading, error and content children so it can switch between them.
		if (scanContent == null) {
			scanContent = (ViewStub) findViewById(R.id.mzw_gh_classify_listdata);
			scanContent.inflate();
			scanDataView = (DataView) findViewById(R.id.mzw_gh_classify_dataview);
			scanDataView.setLoadingid(R.id.mzw_gh_classify_scan_loading);
			scanDataView.setErrorId(R.id.mzw_gh_classify_scan_error);
			scanDataView.setDataId(R.id.mzw_gh_classify_scan_content);
		}

		task = new DbLoaderTask(new LoadListener(), this);
		GlobalApplication.EXECUTOR.execute(task);

	}

	/**
	 * One handler for every clickable view here; the id checks are independent, and any exception,
	 * such as a null adapter before the first load, is printed rather than thrown.
	 */
	@Override
	public void onClick(View v) {
		try {
			super.onClick(v);
			int id = v.getId();
			if (id == R.id.mzw_gh_classify_confirm) {
				// The picker closes before saving, and nothing is saved when no category is
				// selected.
				dismissDialog(DIALOG_CLASSIFY);
				selectedCategory = cateAdapter.getSelectedItem();
				if (selectedCategory != null) {
					new SaveTask().execute();
				}
			}
			if (id == R.id.mzw_gh_common_tag_start_btn) {
				startScan();
			}

			// Switching tabs keeps the clicked item's current category marked in the new list.
			if (id == R.id.mzw_gh_classify_gameCategories) {
				classifyDialog.findViewById(R.id.mzw_gh_classify_gameCategories)
						.setSelected(true);
				classifyDialog.findViewById(R.id.mzw_gh_classify_appCategories)
						.setSelected(false);
				cateAdapter.setCategories(gameCategories);
				cateAdapter.setSelectedItem(adapter.getClickItem()
						.getCategory());
				cateAdapter.notifyDataSetChanged();
			}
			if (id == R.id.mzw_gh_classify_cancel) {
				dismissDialog(DIALOG_CLASSIFY);
			}
			if (id == R.id.mzw_gh_classify_appCategories) {
				classifyDialog.findViewById(R.id.mzw_gh_classify_gameCategories)
						.setSelected(false);
				classifyDialog.findViewById(R.id.mzw_gh_classify_appCategories)
						.setSelected(true);
				cateAdapter.setCategories(appCategories);
				cateAdapter.setSelectedItem(adapter.getClickItem()
						.getCategory());
				cateAdapter.notifyDataSetChanged();
			}
			if (id == R.id.mzw_gh_common_tag_stop_btn) {
				// Only sets the stop flag on the running task; no view is changed here.
				if (task != null) {
					task.setStop(true);
				}
			}
			if (id == R.id.mzw_gh_common_tag_restart_btn) {
				startScan();
			}
			if (id == R.id.mzw_gh_common_collapse) {
				toggleView();
			}
			if (id == R.id.mzw_gh_classify_unscan_expand) {
				collapseUnscanContent();
			}
			if (id == R.id.mzw_gh_classify_expand) {
				collapseListContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses toggleView for the unscanned layout, showing the collapse button, tag and spacer
	 * again and hiding the unscanned expand bar.
	 */
	public void collapseUnscanContent() {
		findViewById(R.id.mzw_gh_common_collapse).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_classify_tag).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_common_space).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_classify_unscan_expand).setVisibility(
				View.GONE);
		expanded = false;
	}

	/**
	 * Same as collapseUnscanContent but for the list layout's expand bar.
	 */
	public void collapseListContent() {
		findViewById(R.id.mzw_gh_common_collapse).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_classify_tag).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_common_space).setVisibility(View.VISIBLE);
		findViewById(R.id.mzw_gh_classify_expand).setVisibility(View.GONE);
		expanded = false;
	}

	/**
	 * Ignored while a load or scan is running. Hides the tag area and shows the expand bar that
	 * fits the current layout: the list bar once scanContent has been inflated, otherwise the
	 * unscanned bar; its click listener is attached each time.
	 */
	public void toggleView() {
		if (!scaning) {
			findViewById(R.id.mzw_gh_common_collapse)
					.setVisibility(View.GONE);
			findViewById(R.id.mzw_gh_classify_tag).setVisibility(View.GONE);
			findViewById(R.id.mzw_gh_common_space).setVisibility(View.GONE);
			if (scanContent != null) {
				findViewById(R.id.mzw_gh_classify_expand).setVisibility(
						View.VISIBLE);
				findViewById(R.id.mzw_gh_classify_expand)
						.setOnClickListener(this);
			} else {
				findViewById(R.id.mzw_gh_classify_unscan_expand)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.mzw_gh_classify_unscan_expand)
						.setOnClickListener(this);
			}
			expanded = true;
		}
	}

	/**
	 * Same sequence as startLoad, but runs a ScanTask instead of reading stored results.
	 */
	private void startScan() {
		if (unScanContent != null) {
			unScanContent.setVisibility(View.GONE);
		}
		oldtask = task;
		showScaningTag(R.string.mzw_gh_classify_tag_scaning_text,
				R.string.mzw_gh_classify_tag_scaning_stop_btn, null, null, 0, 0);
		if (scanContent == null) {
			scanContent = (ViewStub) findViewById(R.id.mzw_gh_classify_listdata);
			scanContent.inflate();
			scanDataView = (DataView) findViewById(R.id.mzw_gh_classify_dataview);
			scanDataView.setLoadingid(R.id.mzw_gh_classify_scan_loading);
			scanDataView.setErrorId(R.id.mzw_gh_classify_scan_error);
			scanDataView.setDataId(R.id.mzw_gh_classify_scan_content);
		}
		task = new ScanTask(new LoadListener(), this);
		GlobalApplication.EXECUTOR.execute(task);
	}

	@Override
	protected int getViewId() {
		return R.layout.mzw_gh_classify;
	}

	@Override
	protected int getTitleId() {
		return GlobalApplication.BUILDTYPE == 0 ? R.string.app_name
				: R.string.classify_title_name;
	}

	/**
	 * Receives progress and result callbacks from both DbLoaderTask and ScanTask and keeps the
	 * scaning flag in step with them.
	 */
	private class LoadListener extends DataListener.GeneralDataListener {
		@Override
		public void onPrepare() {
			scaning = true;
			scanDataView.showLoadingView();
			try {
				ImageView img = (ImageView) scanDataView
						.findViewById(R.id.mzw_gh_loading_img);
				img.startAnimation(mAnimation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int resultCode, Throwable ex, Object obj) {
			scanDataView.showErrorView();
			scaning = false;
		}

		/**
		 * Builds a new ItemAdapter from the task's groups on every completion, so a reload
		 * replaces the whole list; the adapter also receives scroll events, and all groups are
		 * opened. The tips text and scanned tag show the task's total count beside its classified
		 * count.
		 */
		@Override
		public void onComplete(Object obj) {
			scaning = false;
			listView = (ExpandableListView) scanDataView
					.findViewById(R.id.mzw_gh_classify_scan_list);
			adapter = new ItemAdapter(task.getItems(), ClassifyActivity.this,
					worker);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(adapter);
			expandAll();
			appCategories = task.getAppCategories();
			gameCategories = task.getGameCategories();
			TextView tipsView = (TextView) findViewById(R.id.mzw_gh_classify_tips);
			tipsView.setText(getString(R.string.mzw_gh_classify_tips_text,
					task.getAllCount()));
			showScanedTag(R.string.mzw_gh_classify_tag_scaned_btn_text,
					R.string.mzw_gh_classify_tag_scaned_installed_text,
					String.valueOf(task.getAllCount()),
					R.string.mzw_gh_classify_tag_scaned_classified_text,
					String.valueOf(task.getCount()));
			scanDataView.showContentView();
		}

		@Override
		public void onCancel() {
			scaning = false;
			// With no earlier task, the stopped one is dropped and the screen goes back to the
			// unscanned prompt.
			if (oldtask == null) {
				task = null;
				showUnScanTag(R.string.mzw_gh_classify_tag_unscan_text,
						R.string.mzw_gh_classify_tag_unscan_btn_text);
				unScanContent.setVisibility(View.VISIBLE);
			} else {
				task = oldtask;
				this.onComplete(null);
			}
		}

		@Override
		public void onProgress(long progress, long len, String text) {
			// Progress and length arrive as longs and are narrowed to int for the tag display.
			showScaningTag(R.string.mzw_gh_classify_tag_scaning_text,
					R.string.mzw_gh_classify_tag_scaning_stop_btn, null, text,
					(int) progress, (int) len);
		}
	}

	/**
	 * onPreExecute shows the wait dialog; doInBackground returns 1 on success or when the category
	 * is unchanged and 3 on any exception; onPostExecute closes the dialog and then either
	 * refreshes the list or shows an error toast.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Integer> {
		private CateAppItem previousCateAppItem = null;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				final AppItem item = adapter.getClickItem();
				// When the chosen category matches the current one nothing is written and the
				// result is still 1.
				if (item.getCategoryId() != selectedCategory.getCateId()) {
					final Category previousCategory = item.getCategory();
					item.setCategory(selectedCategory);
					// 上传用户的手动分类记录
					try {
						// A failed report is caught on its own so the database write below still
						// happens.
						AnalyticsManager.reportUserCategoryApp(
								item.getTitle(), item.getPackageName(),
								item.getVersionCode(), item.getVersionName(),
								selectedCategory.getName(),
								previousCategory.getName());
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// The category id is set before itemDao.update so the stored row carries the
					// new category.
					item.setCategoryId(selectedCategory.getCateId());
					final boolean hasold;
					Dao<Category, Integer> cateDao = getHelper().getDao(Category.class);
					Dao<AppItem, String> itemDao = getHelper().getDao(AppItem.class);
					// Looks the category up before writing. hasold records whether its row already
					// existed; a category without a row, or without a group on the list, gets a
					// new group appended below.
					Category category = cateDao.queryForId(selectedCategory
							.getCateId());
					if (category == null) {
						cateDao.createOrUpdate(selectedCategory);
						hasold = false;
					} else {
						hasold = true;
					}
					itemDao.update(item);
					// Moves the item between the in-memory groups on the main thread, where the
					// adapter reads them. The contains check stops the item being added twice to
					// the target group.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (CateAppItem c : task.getItems()) {
								if (c.getCategory().equals(previousCategory)) {
									previousCateAppItem = c;
									c.removeAppItem(item);
								}
								if (c.getCategory().equals(selectedCategory)) {
									if (!c.getItems().contains(item)) {
										c.addAppItem(item);
									}
								}
							}
						}
					});
					// Builds a fresh group for the target category from its database rows, giving
					// each loaded item the selected category object.
					final CateAppItem cateAppItem = new CateAppItem();
					cateAppItem.setCategory(selectedCategory);
					List<AppItem> appItems = itemDao.queryForEq("categoryId",
							selectedCategory.getCateId());
					for (AppItem a : appItems) {
						a.setCategory(selectedCategory);
					}
					cateAppItem.setItems(appItems);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!hasold || !task.containsCategory(selectedCategory)) {
								if (!task.getItems().contains(cateAppItem)) {
									task.getItems().add(cateAppItem);
								}
							}
						}
					});
					// Creates the shortcut for the rebuilt group from the background thread, after
					// the database write.
					ScanTask.createShortCut(cateAppItem);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return 3;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// previousCateAppItem is set by the first main thread runnable; a source group left
			// with no items is removed so the list shows no empty category.
			if (result == 1) {
				if (previousCateAppItem != null
						&& previousCateAppItem.getItems().size() == 0) {
					task.getItems().remove(previousCateAppItem);
				}
				dismissDialog(DIALOG_WAIT);
				adapter.notifyDataSetChanged();
			} else {
				dismissDialog(DIALOG_WAIT);
				Toast.makeText(getApplicationContext(),
						R.string.mzw_gh_classify_hm_error, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_WAIT);
		}
	}

	/**
	 * Does nothing before the first load completes, while listView is still null; afterwards it
	 * opens every group the adapter reports.
	 */
	public void expandAll() {
		if (listView != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

}
