/*
 * Declares two form-encoded Retrofit POSTs to the same path, both answered with a
 * PurchaseHistoryBean; they differ only in whether a start and end number are sent.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PurchaseHistoryRequest {
    String URL = "/user/getChargeInfo";
    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_START_NUM = "startNum";
    String FILED_END_NUM = "endNum";

    @FormUrlEncoded
    @POST(URL)
    Call<PurchaseHistoryBean> getPurchaseHistory(@Field(FILED_SIGNATURE) String signature, @Field(FILED_USER_TYPE) String userType, @Field(FILED_FROM_VIEW) String fromView);

    /**
     * This overload also sends startNum and endNum as strings; the shorter form leaves both out of
     * the body.
     */
    @FormUrlEncoded
    @POST(URL)
    Call<PurchaseHistoryBean> getPurchaseHistory(@Field(FILED_SIGNATURE) String signature, @Field(FILED_USER_TYPE) String userType, @Field(FILED_FROM_VIEW) String fromView, @Field(FILED_START_NUM) String startNum, @Field(FILED_END_NUM) String endNum);
}
