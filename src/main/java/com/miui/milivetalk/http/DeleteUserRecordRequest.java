/*
 * Declares a form-encoded Retrofit POST that sends signature, user type and source view with a
 * call id and phone number, and returns the generic BaseReponseBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeleteUserRecordRequest {
    String URL = "/call/deleteUseRecords";
    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_CALL_ID = "callId";
    String FILED_PHONE_NUMBER = "factorPhone";

    @POST(URL)
    @FormUrlEncoded
    Call<BaseReponseBean> getRequest(@Field(FILED_SIGNATURE) String signature,
                                   @Field(FILED_USER_TYPE) String userType,
                                   @Field(FILED_FROM_VIEW) String fromView,
                                   @Field(FILED_CALL_ID) String callId,
                                   @Field(FILED_PHONE_NUMBER) String phoneNumber);
}
