/*
 * Declares a Retrofit GET that sends signature and user type as query parameters and turns the
 * reply into a RemainTalkTimeBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RemainTalkTimeRequest {
    String URL = "/user/getMinuteInfo";
    String PARAM_KEY_SIGNATURE = "signature";
    String PARAM_KEY_USER_TYPE = "userType";


    /**
     * 获取小电话剩余通话时间信息
     */
    @GET(URL)
    Call<RemainTalkTimeBean> getRemainTalkTime(@Query(PARAM_KEY_SIGNATURE) String signature, @Query(PARAM_KEY_USER_TYPE) String userType);
}
