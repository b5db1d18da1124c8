/*
 * Retrofit interface for server dialing. Every entry of the signed map is posted as a form field,
 * and URL serves both as the POST path and as the path RequestWrapper signs.
 */
package com.miui.milivetalk.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerDialRequest {
    String FIELD_MY_NUMBER = "sourcePhone";
    String FIELD_OUT_NUMBER = "destPhone";
    String FIELD_CLIENT_CALL_ID = "clientCallId";
    String FIELD_NUMBER_POOL_VERSION = "numberPoolVersion";

    String URL = "/call/dial";

    @FormUrlEncoded
    @POST(URL)
    Call<ServerDialBean> serverDial(@FieldMap Map<String, String> params);
}
