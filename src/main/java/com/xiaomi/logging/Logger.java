/*
 * Sink interface that takes ready-made text, with or without a throwable.
 */
package com.xiaomi.logging;

/**
 * Logging sink with a plain form and a form that also carries a throwable.
 */
public interface Logger {

	void log(String message);

	void log(String message, Throwable throwable);
}
