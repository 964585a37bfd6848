/*
 * Loaders are registered in a static map shared by every fetcher, so one register call serves all
 * screens.
 */
package com.jaldara.gamehelper.lib.bitmapfun;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a key such as "pkg:name" through the loader registered for its scheme.
 */
public class ImageFetcher extends ImageWorker {
	private static final Map<String, BitmapLoader> loaders = new HashMap<String, BitmapLoader>();

	public static void register(String scheme, BitmapLoader loader) {
		loaders.put(scheme, loader);
	}

	@Override
	protected Bitmap processBitmap(String key) throws Exception {
		int colon = key.indexOf(':');
		// For "pkg:a#b" the "pkg" loader gets "a#b". A key without a colon or with an unregistered
		// scheme throws, which ImageWorker catches.
		return loaders.get(key.substring(0, colon)).load(key.substring(colon + 1));
	}
}
