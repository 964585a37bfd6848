/*
 * Shows, in a grid, the installed apps stored under the category id passed in the launching
 * intent, and opens an app when its cell is tapped. onCreate points the DataView at its loading,
 * content and error children and starts LoadAsyncTask. The task reads the Category and its
 * AppItems through ORMLite DAOs off the UI thread, keeps only the installed packages in results,
 * and reports the open to analytics. onPostExecute then builds a ListAdapter over results, sets
 * the title from the category, and switches the DataView to content or error. A tap reads the
 * AppItem from the cell's tag, which the adapter sets.
 */
package com.jaldara.gamehelper.classify;

import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.CATEGORY_NONE;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.lib.analytics.AnalyticsManager;
import com.jaldara.gamehelper.lib.db.ItemOpenHelper;
import com.jaldara.gamehelper.lib.utils.GeneralUtils;
import com.jaldara.gamehelper.lib.view.DataView;

import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends OrmLiteBaseActivity<ItemOpenHelper> implements AdapterView.OnItemClickListener {
	private int id;
	private DataView dataView;
	/**
	 * Written by doInBackground and read on the UI thread in onPostExecute and onItemClick;
	 * AsyncTask delivers the result to onPostExecute only after doInBackground returns.
	 */
	private Category category;
	private List<AppItem> results;
	
	private ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzw_gh_classify_shortcut);
		// Falls back to CATEGORY_NONE when the intent carries no "id" extra, and that value is used
		// as-is for both queries.
		id = getIntent().getIntExtra("id", CATEGORY_NONE);
		dataView = (DataView)findViewById(R.id.mzw_gh_classify_dataview);
		// DataView switches between these three child ids, so the data id must be the GridView
		// that onPostExecute looks up.
		dataView.setLoadingid(R.id.mzw_gh_classify_shortcut_loading);
		dataView.setDataId(R.id.mzw_gh_classify_shortcut_list);
		dataView.setErrorId(R.id.mzw_gh_classify_shortcut_error);
		findViewById(R.id.mzw_gh_dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// onPreExecute shows the loading view before the queries start.
		new LoadAsyncTask().execute();
	}
	
	/**
	 * Results are coded as 1 for success and 3 for any failure; onPostExecute shows the error view
	 * for anything but 1.
	 */
	private class LoadAsyncTask extends AsyncTask<Void,Void,Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Dao<Category, Integer> cateDao = getHelper().getDao(Category.class);
				Dao<AppItem, String> appDao = getHelper().getDao(AppItem.class);
				category = cateDao.queryForId(id);
				// Matches every AppItem whose "categoryId" column equals id.
				List<AppItem> items = appDao.queryForEq("categoryId", id);
				results = new ArrayList<AppItem>();
				for (AppItem item : items) {
					// If five items are stored for the category but only two packages pass
					// isInstalled, the grid gets two cells.
					if (GeneralUtils.isInstalled(item.getPackageName())) {
						results.add(item);
					}
				}
				// Analytics is wrapped on its own so a reporting failure still returns 1 and the
				// list still shows.
				try {
					AnalyticsManager.reportShortcutOpen(category.getName());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				return 1;
			} catch (Throwable e) {
				e.printStackTrace();
				return 3;
			} 
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == 1) {
					GridView gridview = (GridView)dataView.findViewById(R.id.mzw_gh_classify_shortcut_list);
					adapter = new ListAdapter(results);
					gridview.setAdapter(adapter);
					gridview.setOnItemClickListener(ShortcutActivity.this);
					TextView titleView =  (TextView)findViewById(R.id.mzw_gh_classify_shortcut_title);
					titleView.setText(category.getTitle());
					dataView.showContentView();
				} else {
					dataView.showErrorView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dataView.showErrorView();
			}
			
		}

		@Override
		protected void onPreExecute() {
			dataView.showLoadingView();
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The AppItem comes from the tag set in ListAdapter.getView, so position is not used.
			AppItem item = (AppItem)view.getTag();
			// Reporting failures are caught here so the app is still opened.
			try {
				AnalyticsManager.reportGameOpen(category.getName(), item.getTitle(), item.getPackageName(),item.getVersionCode());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			GeneralUtils.open(item.getPackageName());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Binds the filtered results; this activity reads items from view tags, not through getItem or
	 * getItemId.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<AppItem> items;
		public ListAdapter(List<AppItem> items) {
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Inflates only when no recycled view is offered; a recycled view gets its tag,
				// icon and title rebound below.
				view = getLayoutInflater().inflate(R.layout.mzw_gh_classify_shortcut_item,null);
			}
			AppItem item = this.items.get(position);
			view.setTag(item);
			ImageView img = (ImageView)view.findViewById(R.id.mzw_item_icon);
			TextView textView = (TextView)view.findViewById(R.id.mzw_item_title);
			
			try {
				// The icon comes from the installed package through PackageManager; if the package
				// is not found, the trace is printed and the title is still set.
				Drawable icon = getPackageManager().getApplicationIcon(item.getPackageName());
				img.setImageDrawable(icon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			textView.setText(item.getTitle());
			return view;
		}
		
	}
	
}
