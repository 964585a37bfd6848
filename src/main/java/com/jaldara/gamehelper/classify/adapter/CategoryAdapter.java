/*
 * Backs a single-choice list of categories, where each row shows a checkbox and a title and only
 * the row whose Category equals selectedItem is checked. setCategories supplies the rows, and
 * getCount reports 0 while none are set. The adapter is also the list's item click listener: a
 * click reads the Category from the row's tag and, when it differs from the current choice, stores
 * it and redraws all rows. Callers read the choice back through getSelectedItem.
 */
package com.jaldara.gamehelper.classify.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldara.gamehelper.classify.R;
import com.jaldara.gamehelper.classify.domain.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{
	private Activity activity;
	private List<Category> categories;
	private Category selectedItem;
	public CategoryAdapter(Activity activty) {
		this.activity = activty;
	}
	@Override
	public int getCount() {
		
		return categories == null ? 0 : categories.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.mzw_gh_classify_category_item,null);
		}
		Category cate = categories.get(pos);
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.mzw_gh_classify_category_checkbox);
		TextView textView = (TextView)view.findViewById(R.id.mzw_gh_classify_category_text);
		// With no selection yet, each category is compared with null, so no checkbox is ticked.
		if (cate.equals(selectedItem)) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		
		textView.setText(cate.getTitle());
		// Lets onItemClick recover the Category from the clicked row without indexing the list.
		view.setTag(cate);
		return view;
	}
	public Category getSelectedItem() {
		return selectedItem;
	}
	public void setSelectedItem(Category selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Category cate = (Category) view.getTag();
		// Clicking the row that is already selected skips the redraw.
		if (!cate.equals(selectedItem)) {
			selectedItem = cate;
			notifyDataSetChanged();
		}
		
	}
}
