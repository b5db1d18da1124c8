package com.miui.milivetalk.utils;

import com.miui.milivetalk.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void formatsOnlyWithArgsAndForwardsToThePushLoggerHook() {
        AppStart.awaitBackgroundStart(); // start-up sets the push logger hook
        ShadowLog.clear();
        Logger.i("LogT", "body 100%");
        Logger.w("LogT", "%s of %d", "one", 2);
        Throwable failure = new RuntimeException();
        Logger.e("LogT", failure, "failed");
        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("LogT");
        assertEquals("body 100%", own.get(0).msg);
        assertEquals("one of 2", own.get(1).msg);
        List<ShadowLog.LogItem> hook = new ArrayList<ShadowLog.LogItem>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
            if (item.msg.startsWith("LogT: ")) {
                hook.add(item);
            }
        }
        assertEquals(3, hook.size());
        assertEquals("LogT: body 100%", hook.get(0).msg);
        assertEquals(failure, hook.get(2).throwable);
    }
}
