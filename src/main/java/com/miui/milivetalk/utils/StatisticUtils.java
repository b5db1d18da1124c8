/*
 * Reports the switch status to the server without waiting for the result. The callback only logs
 * the raw response or the failure, so nothing is retried and callers get no result.
 */
package com.miui.milivetalk.utils;

import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.SwitchStatusBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticUtils {
    private static final String TAG = "StatisticUtils";

    public static void uploadSwitchStatus(boolean status) {
        RequestWrapper.uploadSwitchStatus(status, new Callback<SwitchStatusBean>() {
            @Override
            public void onResponse(Call<SwitchStatusBean> call, Response<SwitchStatusBean> response) {
                Logger.v(TAG, "upload switch status onResponse: %s.", response.raw().toString());
            }

            @Override
            public void onFailure(Call<SwitchStatusBean> call, Throwable t) {
                Logger.e(TAG, t, "upload switch status onFailure: ");
            }
        });
    }
}
