/*
 * Declares the Retrofit call that creates an order: a form-encoded POST of seven string fields,
 * covering signature, user type, source view, product id, count, request id and language, answered
 * with a CreateOrderBean.
 */
package com.miui.milivetalk.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreateOrderRequest {
    String URL = "/order/createOrder";
    String FILED_SIGNATURE = "signature";
    String FILED_USER_TYPE = "userType";
    String FILED_FROM_VIEW = "fromView";
    String FILED_PRODUCT_ID = "productId";
    String FILED_PRODUCT_COUNT = "count";
    String FILED_PRODUCT_REQUEST_ID = "requestId";
    String FILED_REQUEST_LANGUAGE = "lang";


    /**
     * Count is sent as a string, so callers must format the number themselves before calling.
     */
    @FormUrlEncoded
    @POST(URL)
    Call<CreateOrderBean> createOrder(@Field(FILED_SIGNATURE) String signature,
                                      @Field(FILED_USER_TYPE) String userType,
                                      @Field(FILED_FROM_VIEW) String fromView,
                                      @Field(FILED_PRODUCT_ID) String productid,
                                      @Field(FILED_PRODUCT_COUNT) String count,
                                      @Field(FILED_PRODUCT_REQUEST_ID) String requestId,
                                      @Field(FILED_REQUEST_LANGUAGE) String lang);
}
