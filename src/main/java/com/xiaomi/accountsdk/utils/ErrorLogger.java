/*
 * error() forwards the tag and message to the current logger, which starts as a default that
 * writes at Log.e level and returns its result.
 */
package com.xiaomi.accountsdk.utils;

import android.util.Log;

public abstract class ErrorLogger {
	private static final ErrorLogger DEFAULT_LOGGER = new ErrorLogger() {

		@Override
		public int logError(String tag, String msg) {
			return Log.e(tag, msg);
		}
	};

	private static ErrorLogger sLogger = DEFAULT_LOGGER;

	public static ErrorLogger getLogger() {
		return sLogger;
	}

	public static int error(String tag, String msg) {
		return getLogger().logError(tag, msg);
	}

	protected abstract int logError(String tag, String msg);
}
