/*
 * Retrofit interface that posts the switch status as four named form fields, which
 * RequestWrapper.uploadSwitchStatus fills from the signed map.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SwitchStatusRequest {
    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_STATUS = "status";

    String STATUS_OPEN = "2";
    String STATUS_CLOSE = "1";

    String URL = "/user/uSwitch";

    @FormUrlEncoded
    @POST(URL)
    Call<SwitchStatusBean> getRequest(@Field(FILED_SIGNATURE) String signature,
                                     @Field(FILED_USER_TYPE) String userType,
                                     @Field(FILED_FROM_VIEW) String fromView,
                                     @Field(FILED_STATUS) String status);
}
