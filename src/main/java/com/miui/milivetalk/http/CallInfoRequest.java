/*
 * Declares a Retrofit GET that sends signature, user type and source view as query parameters and
 * turns the reply into a CallInfoBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CallInfoRequest {
    String URL = "/user/getCallInfo/v6";
    String PARAM_KEY_SIGNATURE = "signature";
    String PARAM_KEY_USER_TYPE = "userType";
    String PARAM_KEY_FROM_VIEW = "fromView";


    /**
     * 获取小电话相关信息
     */
    @GET(URL)
    Call<CallInfoBean> getCallInfo(@Query(PARAM_KEY_SIGNATURE) String signature, @Query(PARAM_KEY_USER_TYPE) String userType
            , @Query(PARAM_KEY_FROM_VIEW) String fromView);
}
