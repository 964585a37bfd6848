/*
 * One source of bitmaps, chosen by ImageFetcher from a key's scheme.
 */
package com.jaldara.gamehelper.lib.bitmapfun;

import android.graphics.Bitmap;

/**
 * Loads the bitmap of a key of one scheme; the key comes without its scheme.
 */
public interface BitmapLoader {
	public Bitmap load(String key) throws Exception;
}
