/*
 * Retrofit interface that posts a signed form holding clientCallId; its URL is also the path
 * RequestWrapper signs.
 */
package com.miui.milivetalk.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerDialHangupRequest {
    String FIELD_CLIENT_CALL_ID = "clientCallId";

    String URL = "/call/drop";

    @FormUrlEncoded
    @POST(URL)
    Call<ServerDialHangupBean> serverDialHangup(@FieldMap Map<String, String> params);
}
