/*
 * Callbacks for a task: its start, its progress as progress out of len with a text, and its end as
 * a result, an error with a code and cause, or a cancel.
 */
package com.jaldara.gamehelper.lib.utils;

/**
 * Callbacks of a loading task, called on the main thread.
 */
public interface DataListener {
	public void onPrepare();

	/**
	 * len is the total that progress counts toward.
	 */
	public void onProgress(long progress, long len, String text);

	public void onComplete(Object obj);

	public void onError(int resultCode, Throwable ex, Object obj);

	public void onCancel();

	/**
	 * Does nothing on every callback; subclasses override the ones they need.
	 */
	public static class GeneralDataListener implements DataListener {
		@Override
		public void onPrepare() {
		}

		@Override
		public void onProgress(long progress, long len, String text) {
		}

		@Override
		public void onComplete(Object obj) {
		}

		@Override
		public void onError(int resultCode, Throwable ex, Object obj) {
		}

		@Override
		public void onCancel() {
		}
	}
}
