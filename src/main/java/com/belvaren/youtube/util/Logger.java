/*
 * Static helpers that pass a tag, a message and an optional throwable on to android.util.Log at
 * debug, info or warning level.
 */
package com.belvaren.youtube.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the youtube package.
 */
public final class Logger {

	private Logger() {}

	public static void logDebugError(String tag, String message, Throwable e) {
		Log.d(tag, message, e);
	}

	public static void logInfoError(String tag, String message, Throwable e) {
		Log.i(tag, message, e);
	}

	public static void logInfoFormat(String tag, String format, Object... args) {
		// The message is formatted with the default locale before the call, even when info logging
		// is filtered out.
		Log.i(tag, String.format(format, args));
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void logWarning(String tag, String message) {
		Log.w(tag, message);
	}
}
