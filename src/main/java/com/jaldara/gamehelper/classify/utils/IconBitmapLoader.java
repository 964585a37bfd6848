/*
 * Turns a key into the icon of the package named by the text before its first '#', drawn to a
 * bitmap.
 */
package com.jaldara.gamehelper.classify.utils;

import android.graphics.Bitmap;

import com.jaldara.gamehelper.classify.scan.ScanTask;
import com.jaldara.gamehelper.lib.GlobalApplication;
import com.jaldara.gamehelper.lib.bitmapfun.BitmapLoader;

/**
 * Loads the icon of the installed package named in a key such as "com.example#none".
 */
public class IconBitmapLoader implements BitmapLoader {
	@Override
	public Bitmap load(String key) throws Exception {
		// A key without '#' is taken whole; a package that is not installed makes
		// getApplicationIcon throw, and load passes that on.
		String packageName = key.split("#")[0];
		return ScanTask.drawableToBitmap(GlobalApplication.getContext().getPackageManager()
				.getApplicationIcon(packageName));
	}
}
