/*
 * Base64 without line breaks over the UTF-8 bytes, so decode(encode(s)) gives back s; decode
 * throws IllegalArgumentException on text that is not Base64.
 */
package com.jaldara.gamehelper.lib.local;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The value encoding of the bundled tables: Base64 of the UTF-8 text.
 */
public class LocalUtils {

	public static String encode(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
