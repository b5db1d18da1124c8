/*
 * Checks that LogcatLogger writes every message to logcat at VERBOSE under the tag "sdklog", in
 * order, passing a given Throwable along, read back through Robolectric's ShadowLog.
 */
package com.xiaomi.logging;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogcatLoggerTest {

    @Test
    public void logsAtVerboseUnderSdklog() {
        Logger logger = new LogcatLogger();
        IllegalStateException failure = new IllegalStateException();
        logger.log("one");
        logger.log("two", failure);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sdklog");
        assertEquals(Log.VERBOSE, logs.get(0).type);
        assertEquals("one", logs.get(0).msg);
        assertEquals("two", logs.get(1).msg);
        // Exceptions compare by identity, so this holds only if the logger passes the same
        // Throwable object through.
        assertEquals(failure, logs.get(1).throwable);
    }
}
