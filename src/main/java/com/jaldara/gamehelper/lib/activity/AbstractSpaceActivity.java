/*
 * Subclasses give the layout and title. onCreate binds the header's start, stop and restart
 * buttons to this activity's onClick, which is empty here, so subclasses override it to act. Each
 * show method puts the header into one scan state, choosing which single button shows and whether
 * the progress bar does. The ORMLite base class supplies an ItemOpenHelper through getHelper.
 */
package com.jaldara.gamehelper.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.jaldara.gamehelper.classify.R;
import com.jaldara.gamehelper.lib.bitmapfun.ImageFetcher;
import com.jaldara.gamehelper.lib.db.ItemOpenHelper;

/**
 * Base of a scanning screen: sets its content and title, and fills the header panel (its text,
 * progress bar, and one of the start, stop and restart buttons) for each state of a scan.
 */
public abstract class AbstractSpaceActivity extends OrmLiteBaseActivity<ItemOpenHelper> implements
		View.OnClickListener {
	/**
	 * Null until initImageWorker runs; subclasses that load icons call it first.
	 */
	protected ImageFetcher worker;

	protected abstract int getViewId();

	protected abstract int getTitleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the findViewById calls below, which would return null
		// otherwise.
		setContentView(getViewId());
		setTitle(getTitleId());
		findViewById(R.id.mzw_gh_common_tag_start_btn).setOnClickListener(this);
		findViewById(R.id.mzw_gh_common_tag_stop_btn).setOnClickListener(this);
		findViewById(R.id.mzw_gh_common_tag_restart_btn).setOnClickListener(this);
	}

	protected void initImageWorker() {
		worker = new ImageFetcher();
	}

	@Override
	public void onClick(View v) {
	}

	protected void showUnScanTag(int text, int button) {
		showTag(getString(text), R.id.mzw_gh_common_tag_start_btn, button);
	}

	/**
	 * The text is getString(text), then " " + title and "\n" + name, each left out when null.
	 * setMax comes before setProgress because a bar clamps progress to its current max, so a
	 * larger progress set first would be cut.
	 */
	protected void showScaningTag(int text, int button, String title, String name, int progress, int max) {
		showTag(getString(text) + (title == null ? "" : " " + title) + (name == null ? "" : "\n" + name),
				R.id.mzw_gh_common_tag_stop_btn, button);
		ProgressBar bar = (ProgressBar) findViewById(R.id.mzw_gh_common_tag_progress);
		bar.setMax(max);
		bar.setProgress(progress);
	}

	/**
	 * installedLabel and classifiedLabel are format strings filled with the counts, giving
	 * "Installed apps: 4\nCategories: 3" in the tests.
	 */
	protected void showScanedTag(int button, int installedLabel, String installed, int classifiedLabel,
			String classified) {
		showTag(getString(installedLabel, installed) + "\n" + getString(classifiedLabel, classified),
				R.id.mzw_gh_common_tag_restart_btn, button);
	}

	/**
	 * Sets the header text and shows only the given one of the three buttons, with the given text;
	 * the progress bar shows only with the stop button, while scanning.
	 */
	private void showTag(String text, int buttonId, int buttonText) {
		((TextView) findViewById(R.id.mzw_gh_common_tag_text)).setText(text);
		// Sets all three buttons every time, so the result does not depend on the state shown
		// before.
		for (int id : new int[] { R.id.mzw_gh_common_tag_start_btn, R.id.mzw_gh_common_tag_stop_btn,
				R.id.mzw_gh_common_tag_restart_btn }) {
			findViewById(id).setVisibility(id == buttonId ? View.VISIBLE : View.GONE);
		}
		((Button) findViewById(buttonId)).setText(buttonText);
		findViewById(R.id.mzw_gh_common_tag_progress).setVisibility(
				buttonId == R.id.mzw_gh_common_tag_stop_btn ? View.VISIBLE : View.GONE);
	}
}
