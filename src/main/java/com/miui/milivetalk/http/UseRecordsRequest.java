/*
 * Retrofit interface that posts a form-encoded request to the usage-records path. Its reply body
 * is converted into a UseRecordsBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UseRecordsRequest {

    String URL = "/call/useRecords";

    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_START_NUM = "startNum";
    String FILED_END_NUM = "endNum";

    /**
     * Each parameter goes out as a form field named by the matching constant. Every value, the
     * start and end numbers included, is passed as a string.
     */
    @FormUrlEncoded
    @POST(URL)
    Call<UseRecordsBean> getUseRecords(@Field(FILED_SIGNATURE) String signature,
                                       @Field(FILED_USER_TYPE) String userType,
                                       @Field(FILED_FROM_VIEW) String fromView,
                                       @Field(FILED_START_NUM) String startNum,
                                       @Field(FILED_END_NUM) String endNum);
}
