/*
 * Gates and forwards analytics calls to MiStatInterface and HttpEventRecorder. initMiStatInterface
 * must run first on an enabled build, because every record method checks the shared static
 * mInitialized flag and otherwise does nothing. Event and page names get the current from-view
 * number as a prefix. Each call catches its own exceptions, so analytics failures stay inside this
 * class.
 */
package com.miui.milivetalk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.xiaomi.c.a.HttpEventRecorder;
import com.xiaomi.c.a.MiStatInterface;
import com.xiaomi.c.a.a.HttpEventFilter;
import com.xiaomi.c.a.b.HttpEvent;
import com.xiaomi.c.a.b_2;

import miui.os.Build;

public class MiStatHelper {

    private static final String TAG = "MiStatHelper";
    /**
     * Computed once at class load. It is true only for a build whose region check passes for CN
     * and that is not a CTA build; when false, initialization and every record method are no-ops.
     */
    public static final boolean IS_ENABLED = Build.checkRegion("CN") && !Build.IS_CTA_BUILD;

    /**
     * Set by initMiStatInterface after its try block, so it becomes true whether or not the calls
     * inside that block threw.
     */
    private static boolean mInitialized = false;

    private static HttpEventFilter mHttpEventFilter = new HttpEventFilter() {
        @Override
        public HttpEvent onEvent(HttpEvent event) {
            // Strip the query part of the url; events without a url are dropped
            if (null != event) {
                String url = event.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    event.setUrl(url.split("\\?")[0]);
                } else {
                    event = null;
                }
            }
            return event;
        }
    };

    public static void initMiStatInterface(Context appContext) {
        if (IS_ENABLED) {
            Logger.i(TAG, "initMiStatInterface start");
            try {
                MiStatInterface.initialize(appContext.getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY", "com.miui.milivetalk");
                MiStatInterface.a(1, 0L);
                b_2.a(true);
                // setEventFilter catches its own failures, so it cannot stop the flag update
                // below.
                setEventFilter();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mInitialized = true;
            Logger.i(TAG, "initMiStatInterface end");
        }
    }

    private static void setEventFilter() {
        try {
            HttpEventRecorder.a();
            HttpEventRecorder.setEventFilter(mHttpEventFilter);
        } catch (Exception e) {
            Logger.e(TAG, e, "setEventFilter %s ", mHttpEventFilter.toString());
        }
    }

    private static boolean analyticsAvailable() {
        return mInitialized && IS_ENABLED;
    }

    public static void recordPageStart(Activity activity, String pageName) {
        if (analyticsAvailable()) {
            try {
                // The page name becomes _<fromView>_<pageName>: with from-view 2 and userinfoPage,
                // the recorded page is _2_userinfoPage. The %d requires getFromView to return an
                // integral value.
                MiStatInterface.recordPageStart(activity,
                        String.format("_%d_%s", LivetalkUtils.getFromView(), pageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void recordPageEnd() {
        if (analyticsAvailable()) {
            try {
                MiStatInterface.recordPageEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void recordNumericEvent(String category, String name, long num) {
        if (analyticsAvailable()) {
            try {
                // The numeric value is passed through unchanged; only the name gets the
                // _<fromView>_ prefix.
                MiStatInterface.recordNumericEvent(category,
                        String.format("_%d_%s", LivetalkUtils.getFromView(), name),
                        num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void recordCountEvent(String category, String name) {
        if (analyticsAvailable()) {
            try {
                MiStatInterface.recordCountEvent(category,
                        String.format("_%d_%s", LivetalkUtils.getFromView(), name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void recordCountEvent(String category, String name, long value) {
        if (analyticsAvailable()) {
            try {
                // The value is appended to the name instead of being passed as a separate
                // argument, so each distinct value is counted as its own event. For example,
                // from-view 1, topupSwitchStatus and value 0 give _1_topupSwitchStatus_0.
                MiStatInterface.recordCountEvent(category,
                        String.format("_%d_%s_%d", LivetalkUtils.getFromView(), name, value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * record http url event
     */
    public static void recordHttpEvent(String url, long costTimes) {
        if (analyticsAvailable()) {
            try {
                // No from-view prefix is added here; url and costTimes go straight into the
                // HttpEvent, and failures are logged through Logger rather than printed.
                HttpEventRecorder.addHttpEvent(new HttpEvent(url, costTimes));
            } catch (Exception e) {
                Logger.e(TAG, e, "addHttpEvent by name: ");
            }
        }
    }

}
