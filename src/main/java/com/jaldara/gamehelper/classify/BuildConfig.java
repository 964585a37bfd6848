package com.jaldara.gamehelper.classify;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
