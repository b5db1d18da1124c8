/*
 * Application delegate that stores itself as a static singleton and then initialises according to
 * the process it runs in. The main process, whose name equals the package name, starts a
 * background task for push, analytics and job scheduling. It then registers the account receiver,
 * refreshes the cached token and activation status, and logs timings. Any other process does only
 * the account and activation steps, synchronously.
 */
package com.miui.milivetalk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.job.JobSchedulerService;
import com.miui.milivetalk.push.PushManager;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.milivetalk.utils.Logger;

import java.util.List;

import miui.external.ApplicationDelegate;

public class LivetalkApplication extends ApplicationDelegate {

    private static final String TAG = "LivetalkApplication";

    /**
     * Evaluated once at class load; StrictMode defaults are enabled only when the "StrictMode" tag
     * is loggable at verbose level.
     */
    private static final boolean STRICT_MODE_LOG_V = Log.isLoggable("StrictMode", Log.VERBOSE);

    /**
     * Null until onCreate runs.
     */
    private static LivetalkApplication sLivetalkApplication;

    public static LivetalkApplication getInstance() {
        return sLivetalkApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sLivetalkApplication = this;
        LivetalkSystem.checkDataVersion(this);//check data version first
        if (STRICT_MODE_LOG_V) {
            StrictMode.enableDefaults();
        }
        final Context context = this.getApplicationContext();
        final TimingLogger timingLogger = new TimingLogger("LivetalkDebug", " app onCreate");
        String process = getProcessName(context, android.os.Process.myPid());
        Logger.i(TAG, "onCreate() %s", process);
        // A null process name, as returned when lookup fails, also takes this branch.
        if (!TextUtils.equals(this.getPackageName(), process)) {
            ActivateUtil.initActivateStatus(context);
            AccountUtils.registerAccountReceiver(context);
            timingLogger.addSplit("register account");
            AccountUtils.refreshCachedExtendedAuthToken(context);
        } else {
            /*
             * put time consuming initialization to background
             */
            new DelayedInitializer(context).execute();
            AccountUtils.registerAccountReceiver(context);
            timingLogger.addSplit("register account");
            AccountUtils.refreshCachedExtendedAuthToken(context);
            ActivateUtil.initActivateStatus(context);
            timingLogger.dumpToLog();
        }

    }


    /**
     * Scans the running app processes for a matching pid. It returns null when the list is null or
     * no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Holds the application context passed from onCreate and runs the slower setup off the main
     * thread.
     */
    private static class DelayedInitializer extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public DelayedInitializer(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PushManager.initPushService(mContext);
            MiStatHelper.initMiStatInterface(mContext);
            JobSchedulerService.scheduleCheckAccountJob(mContext);
            return null;
        }

        public void execute() {
            // Runs on the shared thread pool instead of the default serial executor, so it is not
            // queued behind other AsyncTasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

}
