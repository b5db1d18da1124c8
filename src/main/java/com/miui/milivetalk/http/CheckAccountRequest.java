/*
 * Declares a form-encoded Retrofit POST whose whole body comes from one map, so callers choose
 * which fields to send; the constants are the keys they put in it.
 */
package com.miui.milivetalk.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CheckAccountRequest {
    String URL = "/user/checkAccount/v4";
    String FIELD_MD5_IMEI = "imeiNumber";
    String FIELD_NUMBER_POOL_VERSION = "numberPoolVersion";
    String FIELD_MIUI_MODEL = "miuiModel";
    String FIELD_MIUI_VERSION = "miuiVersion";
    String FIELD_MIUI_INCREASE = "miuiIncrease";
    String FIELD_DEVICE = "xiaomiDeviceVersion";
    String FIELD_SPNINFO = "spnInfo";

    @FormUrlEncoded
    @POST(URL)
    Call<CheckAccountBean> checkAccount(@FieldMap Map<String, String> fieldMap);
}
