/*
 * Declares the Retrofit call that creates an account: a form-encoded POST of four string fields
 * whose reply becomes an AccountInfoBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountRequest {
    String URL = "/user/createAccount/v4";
    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_IMEI = "imeiNumber";


    /**
     * Because of the leading slash, Retrofit joins this path to the scheme and host of its base
     * URL and drops any path the base URL has.
     */
    @FormUrlEncoded
    @POST(URL)
    Call<AccountInfoBean> createAccount(  @Field(FILED_SIGNATURE) String signature,
                                          @Field(FILED_USER_TYPE) String userType,
                                          @Field(FILED_FROM_VIEW) String fromView,
                                          @Field(FILED_IMEI) String imei);
}
