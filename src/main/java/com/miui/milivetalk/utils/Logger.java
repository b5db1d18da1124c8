/*
 * Sends every app log line through one formatter, then to logcat at the matching level and to an
 * optional sink. The sink lives in a static field and is read again on each line, so it takes
 * effect at once.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Static wrapper over android.util.Log. The message is run through String.format only when
 * arguments are given, so a pre-built text holding '%' is logged as it is. Lines also go to the
 * logger set with setLogger, if any.
 */
public class Logger {

    /**
     * Null until setLogger runs, and until then lines go only to logcat.
     */
    private static com.xiaomi.logging.LoggerInterface sLogger;

    private Logger() {
    }

    public static void setLogger(Context context, com.xiaomi.logging.LoggerInterface logger) {
        sLogger = logger;
    }

    public static void v(String tag, String format, Object... args) {
        String msg = format(format, args);
        Log.v(tag, msg);
        forward(tag, msg, null);
    }

    public static void d(String tag, String format, Object... args) {
        String msg = format(format, args);
        Log.d(tag, msg);
        forward(tag, msg, null);
    }

    public static void i(String tag, String format, Object... args) {
        String msg = format(format, args);
        Log.i(tag, msg);
        forward(tag, msg, null);
    }

    public static void w(String tag, String format, Object... args) {
        String msg = format(format, args);
        Log.w(tag, msg);
        forward(tag, msg, null);
    }

    public static void e(String tag, String format, Object... args) {
        String msg = format(format, args);
        Log.e(tag, msg);
        forward(tag, msg, null);
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        String msg = format(format, args);
        // The stack trace reaches both logcat and, through forward, the sink.
        Log.e(tag, msg, t);
        forward(tag, msg, t);
    }

    private static String format(String format, Object... args) {
        // For example e(TAG, "50% done") logs that text unchanged, while d(TAG, "%d%% done", 50)
        // gives "50% done"; a null args array counts as no arguments.
        return args != null && args.length > 0 ? String.format(format, args) : format;
    }

    private static void forward(String tag, String msg, Throwable t) {
        // The field is read once, so the null check and the call use the same reference even if
        // setLogger changes it in between.
        com.xiaomi.logging.LoggerInterface logger = sLogger;
        if (logger != null) {
            if (t == null) {
                // The sink has no tag parameter, so the tag is folded into the text, as in
                // "LoginUtils: add account canceled".
                logger.log(tag + ": " + msg);
            } else {
                logger.log(tag + ": " + msg, t);
            }
        }
    }
}
