/*
 * Expandable list adapter for ClassifyActivity. Each group is a CateAppItem whose category title
 * and item count form the header. Each child row shows an AppItem's title, formatted size, install
 * location and an icon loaded through the shared ImageWorker. Tapping a row's operation button
 * stores that AppItem as clickItem and asks the activity to show DIALOG_CLASSIFY.
 * notifyDataSetChanged also re-expands all groups through the activity, and the scroll listener
 * drives the activity's toggling and collapsing of its list content.
 */
package com.jaldara.gamehelper.classify.adapter;

import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.DIALOG_CLASSIFY;
import static com.jaldara.gamehelper.classify.utils.ClassifyConstants.LOCATION_IN;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldara.gamehelper.classify.ClassifyActivity;
import com.jaldara.gamehelper.classify.R;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.CateAppItem;
import com.jaldara.gamehelper.lib.bitmapfun.ImageWorker;

import java.util.List;

public class ItemAdapter extends BaseExpandableListAdapter implements View.OnClickListener,AbsListView.OnScrollListener {
	private ClassifyActivity activity;
	private List<CateAppItem> items;
	
	/**
	 * Item whose operation button was tapped last; null until the first tap and replaced on each
	 * later one.
	 */
	private AppItem clickItem;
	private ImageWorker worker;
	public ItemAdapter(List<CateAppItem> items,ClassifyActivity activity,ImageWorker worker) {
		this.items = items;
		this.activity = activity;
		this.worker = worker;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return 0;
	}
	private String getString(int res) {
		return activity.getResources().getString(res);
	}
	private String getString(int res,String value) {
		return activity.getResources().getString(res,value);
	}
	public AppItem getClickItem() {
		return clickItem;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.mzw_gh_classify_item,null);
			// The listener is attached only when the view is inflated; recycled views keep it, and
			// the tag set below retargets it to the current item.
			view.findViewById(R.id.mzw_gh_classify_item_operation).setOnClickListener(this);
		}
		ImageView iconView = (ImageView)view.findViewById(R.id.mzw_item_icon);
		TextView titleView = (TextView)view.findViewById(R.id.mzw_item_title);
		TextView sizeView = (TextView)view.findViewById(R.id.mzw_item_size);
		TextView locationView = (TextView)view.findViewById(R.id.mzw_item_location);
		AppItem item = items.get(groupPosition).getItems().get(childPosition);
		titleView.setText(item.getTitle());
		// Formatter.formatFileSize treats getSize as a byte count and renders it in readable units
		// such as KB or MB.
		sizeView.setText(activity.getResources().getString(R.string.mzw_item_size, Formatter.formatFileSize(activity, item.getSize())));
		view.findViewById(R.id.mzw_gh_classify_item_operation).setTag(item);

		// LOCATION_IN shows the "in" label; any other value shows "ex".
		if (item.getLocation() == LOCATION_IN) {
			locationView.setText(getString(R.string.mzw_item_location, getString(R.string.mzw_gh_classify_location_in)));
		} else {
			locationView.setText(getString(R.string.mzw_item_location,getString(R.string.mzw_gh_classify_location_ex)));
		}
		// Key handed to ImageWorker, built from the package name, so rows for the same package
		// share one key.
		String name = "pkg:" + item.getPackageName() + "#none";
		worker.loadImage(name, iconView);
		return view;
	}

	@Override
	public int getChildrenCount(int pos) {
		// A null child list counts as zero children, so the group shows no rows.
		List<AppItem> appItems = items.get(pos).getItems();
		return appItems == null ? 0 : appItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return null;
	}

	@Override
	public int getGroupCount() {
		
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is its position, so ids change whenever groups shift, as hasStableIds
		// reports.
		return groupPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Groups are re-expanded after every data change; a failure in the activity is printed and
		// not rethrown.
		try {
			activity.expandAll();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.mzw_gh_classify_list_header,null);
		} 
		
		TextView textView = (TextView)view.findViewById(R.id.mzw_gh_classify_list_title_text);
		TextView countView = (TextView)view.findViewById(R.id.mzw_gh_classify_list_title_count);
		
		CateAppItem item = items.get(groupPosition);
		textView.setText(item.getCategory().getTitle());
		// A group with three apps shows "(3)".
		countView.setText("(" + item.getItems().size() + ")");
		return view;
	}
	@Override
	public boolean hasStableIds() {
		
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mzw_gh_classify_item_operation) {
			// Stored before showing the category dialog so that it can read it through getClickItem.
			this.clickItem = (AppItem)view.getTag();
			activity.showDialog(DIALOG_CLASSIFY);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll that starts while the activity reports not expanded calls toggleView.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL  && !activity.isExpanded()) {
			activity.toggleView();
		}
		
		// Collapse the header content after the list has come to rest at the top twice in a row
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The tag under mzw_gh_classify_listview_tag counts idle stops at position 0: the
			// first sets 0, the second sets 1, and the third collapses the content if expanded and
			// resets the tag to null.
			int pos = view.getFirstVisiblePosition();
			
			if (pos == 0) {
				Object obj = view.getTag(R.id.mzw_gh_classify_listview_tag);
				if (obj != null) {
					Integer count = (Integer)obj;
					if (count == 1) {
						if (activity.isExpanded()) {
							activity.collapseListContent();
						}
						view.setTag(R.id.mzw_gh_classify_listview_tag, null);
					} else {
						view.setTag(R.id.mzw_gh_classify_listview_tag, Integer.valueOf(1));
					}
				} else {
					view.setTag(R.id.mzw_gh_classify_listview_tag, Integer.valueOf(0));
				}
				
			} else {
				// Coming to rest anywhere below the top clears the count, so the stops at the top
				// must be consecutive.
				view.setTag(R.id.mzw_gh_classify_listview_tag, null);
			}
		}
		
	}

}
