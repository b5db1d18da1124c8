/*
 * Retrofit interface that posts call feedback as a form, using the field keys that
 * RequestWrapper.requestServerDialFeedBack fills in before signing.
 */
package com.miui.milivetalk.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerDialFeedBackRequest {
    String FIELD_CLIENT_CALL_ID = "clientCallId";
    String FIELD_START_TIME = "startTime";
    String FIELD_CALLEE_CONNECT_TIME = "calleeConnectTime";
    String FIELD_CALLBACK_TIME = "callbackTime";
    String FIELD_CALLER_DROP_TIME = "callerDropTime";
    String FIELD_CALLBACK_NUMBER = "callbackNumber";
    String FIELD_IS_CALLBACK_NUMBER = "isCallbackNumber";
    String FIELD_IS_IN_CALLBACK_STATE = "isInCallbackState";

    // 1 means yes; 2 means no
    String VALUE_YES = "1";
    String VALUE_NO = "2";

    /**
     * Serves both as the POST path and as the path RequestWrapper passes to encryptParams, so the
     * two always agree.
     */
    String URL = "/call/app_feedback";

    @FormUrlEncoded
    @POST(URL)
    Call<BaseReponseBean> serverDialFeedBack(@FieldMap Map<String, String> params);
}
