/*
 * Callers set the three child ids, then call a show method; show walks all three and makes only
 * the matching child visible.
 */
package com.jaldara.gamehelper.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a loading, an error and a content child and shows one of them at a time.
 */
public class DataView extends FrameLayout {
	private int loadingId;
	private int errorId;
	private int dataId;

	public DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * All three ids must be set before any show call, since show looks each one up.
	 */
	public void setLoadingid(int id) {
		loadingId = id;
	}

	public void setErrorId(int id) {
		errorId = id;
	}

	public void setDataId(int id) {
		dataId = id;
	}

	public void showLoadingView() {
		show(loadingId);
	}

	public void showErrorView() {
		show(errorId);
	}

	public void showContentView() {
		show(dataId);
	}

	private void show(int id) {
		for (int child : new int[] { loadingId, errorId, dataId }) {
			// If two ids are equal, that child shows whenever either of them is chosen.
			findViewById(child).setVisibility(child == id ? View.VISIBLE : View.GONE);
		}
	}
}
