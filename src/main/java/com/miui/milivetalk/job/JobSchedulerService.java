package com.miui.milivetalk.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.miui.milivetalk.http.CheckAccountBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@TargetApi(21)
public class JobSchedulerService extends JobService {
    private static final String TAG = "JobSchedulerService";

    public static final int JOB_CHECK_ACCOUNT = 1;

    private Call<CheckAccountBean> mCheckAccountCall;

    /**
     * Asks for one account check 12 to 24 hours from now, only on an unmetered network.
     */
    public static boolean scheduleCheckAccountJob(Context context) {
        Logger.d(TAG, "scheduleCheckAccountJob()");
        return scheduleJob(context, JOB_CHECK_ACCOUNT, JobInfo.NETWORK_TYPE_UNMETERED);
    }

    /**
     * @param jobId id of the job to (re)schedule
     * @param networkType one of the {@code JobInfo.NETWORK_TYPE_*} constants
     * @return true if the job was scheduled
     */
    private static boolean scheduleJob(Context context, int jobId, int networkType) {
        boolean success = false;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(js == null) {
            Logger.w(TAG, "scheduleJob(): JobScheduler not supported");
            return false;
        }

        // Drops any pending job with this id first, so if schedule then fails no stale job
        // remains.
        js.cancel(jobId);

        ComponentName cn = new ComponentName(context.getPackageName(),
                JobSchedulerService.class.getName());
        // 12 h is 43,200,000 ms and 24 h is 86,400,000 ms, both within int range. Once the
        // deadline passes, the job runs even without an unmetered network.
        JobInfo jobInfo = new JobInfo.Builder(jobId, cn)
                .setRequiredNetworkType(networkType)
                .setMinimumLatency(12 * 60 * 60 * 1000)
                .setOverrideDeadline(24 * 60 * 60 * 1000)
                .build();

        int result = js.schedule(jobInfo);
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0).
        if (result <= 0) {
            Logger.e(TAG, String.format("scheduleJob failed: job id is %s", jobId));
        } else {
            success = true;
            Logger.i(TAG, String.format("job %s scheduled success", jobId));
        }

        return success;
    }

    /**
     * @param params
     * @return true if some work is doing and need
     * to call {@link JobService#jobFinished(JobParameters, boolean)} to finish
     * after done; false otherwise, and {@link JobService#jobFinished(JobParameters, boolean)}
     * should not be called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        boolean result = false; // no async work being done
        int jobId = params.getJobId();
        Logger.i(TAG, String.format("onStartJob(): %s", jobId));
        Context context = getApplicationContext();
        switch (jobId) {
            case JOB_CHECK_ACCOUNT:
                result = startCheckAccountJob(context, params);
                // The job is one-shot, so each run books the next one. Scheduling the same id
                // stops a running job, so a started check books it once it has finished.
                if (!result) {
                    scheduleCheckAccountJob(context);
                }
                break;
            default:
                // Unknown ids end at once and are not rescheduled.
                jobFinished(params, false);
        }

        return result;
    }

    /**
     * @param params
     * @return true if the job should be rescheduled based on the retry criteria
     * specified in {@link android.app.job.JobInfo.Builder#setBackoffCriteria(long, int)}.
     * This will apply to jobs created with Builder#setPeriodic(long) -- if this
     * function returns true, those jobs will be rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        switch (jobId) {
            case JOB_CHECK_ACCOUNT:
                stopCheckAccountJob(params);
                break;
            default:
                jobFinished(params, false);
        }
        Logger.i(TAG, String.format("onStopJob(): %s", jobId));

        // Returning false keeps the system from adding a backoff retry on top of the result
        // reported to jobFinished.
        return false;
    }

    /**
     * Returns true only when an async call was started and its callback will call jobFinished.
     * When Livetalk is disabled it returns false, and the job ends at once.
     */
    private boolean startCheckAccountJob(final Context context, final JobParameters params) {
        boolean success = false;
        if (LivetalkSystem.isLivetalkEnabled(context)) {
            Logger.i(TAG, "startCheckAccountJob()");
            mCheckAccountCall = RequestWrapper.requestCheckAccount(context,
                    new Callback<CheckAccountBean>() {
                        @Override
                        public void onResponse(Call<CheckAccountBean> call,
                                               Response<CheckAccountBean> response) {
                            Logger.i(TAG, "startCheckAccountJob onResponse()");
                            CheckAccountBean resp = response.body();
                            // Only a non-null body with errCode 0 updates the stored service
                            // status and remaining minutes. Any other response ends the job
                            // without a retry.
                            if (resp != null && resp.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
                                LivetalkSystem.setLivetalkServiceStatus(context,
                                        resp.getLivetalkServiceStatus());
                                LivetalkSystem.setRemainMins(context, resp.getTotalMinute());
                            }
                            jobFinished(params, false);
                            scheduleCheckAccountJob(context);
                        }

                        @Override
                        public void onFailure(Call<CheckAccountBean> call, Throwable t) {
                            Logger.e(TAG, t, "startCheckAccountJob onFailure()");
                            // true asks the system to retry the job after backoff.
                            jobFinished(params, true);
                        }
                    });
            success = mCheckAccountCall != null;
        }

        return success;
    }

    private void stopCheckAccountJob(JobParameters params) {
        // A call not yet executed is cancelled and flagged for retry. Once executed, it is left to
        // its callback.
        if (mCheckAccountCall != null && !mCheckAccountCall.isExecuted()) {
            mCheckAccountCall.cancel();
            jobFinished(params, true);
        } else {
            jobFinished(params, false);
        }
    }
}
