package com.xiaomi.logging;

/**
 * Logging sink with a plain form and a form that also carries a throwable.
 */
public interface Logger2 {

	void log(String message);

	void log(String message, Throwable throwable);
}
