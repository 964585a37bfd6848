/*
 * loadImage answers from the memory cache, or else runs processBitmap on the shared executor,
 * caches the result and posts it to the main thread.
 */
package com.jaldara.gamehelper.lib.bitmapfun;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.jaldara.gamehelper.lib.GlobalApplication;

/**
 * Loads bitmaps off the main thread into image views, keeping the recent ones in memory.
 */
public abstract class ImageWorker {
	/**
	 * At most 64 bitmaps, counted by entry since sizeOf is not overridden; the least recently used
	 * goes first.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	protected abstract Bitmap processBitmap(String key) throws Exception;

	/**
	 * Sets the key's bitmap on the view, unless the view has been given another key meanwhile
	 * (list rows are recycled).
	 */
	public void loadImage(final String key, final ImageView view) {
		// Set before the cache check, so a load still pending for an older key finds a different
		// tag and leaves the view alone.
		view.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(null);
		GlobalApplication.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = processBitmap(key);
					// LruCache rejects a null value with an exception, so a loader returning null
					// ends in the catch and the view stays blank.
					cache.put(key, bitmap);
					GlobalApplication.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (key.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
