package com.xiaomi.logging;

import android.util.Log;

/**
 * Sends every message, with or without a throwable, to logcat at verbose level under one fixed
 * tag.
 */
public class LogcatLogger implements Logger {
	
	private String tag = "sdklog";

	@Override
	public void log(String message) {
		Log.v(tag, message);
	}

	@Override
	public void log(String message, Throwable throwable) {
		Log.v(tag, message, throwable);
	}

}
