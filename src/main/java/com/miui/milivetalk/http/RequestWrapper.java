/*
 * Builds the app's signed calls to the Livetalk server and sends them through Retrofit on one
 * shared OkHttp client. Each request method collects plain parameters in a map and has
 * SecureRequestWrapper.encryptParams sign it with the HTTP method, the path and the cached
 * security token. It then hands the result to a Retrofit interface and enqueues the call, so the
 * callback runs asynchronously. Most methods must first pass canRequest, and some refresh the
 * cached auth token before that check. On the way back, the client's interceptor decrypts each
 * response body with the same security token before Gson parses it, and its cookie jar adds the
 * service token and cUserId to every request.
 */
package com.miui.milivetalk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.livetalk.phone.call.NumberPool;
import com.miui.milivetalk.LivetalkApplication;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.SecureRequestWrapper.EncryptionUtils;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.SecureRequestWrapper;
import com.miui.milivetalk.utils.SystemPropertiesUtil;
import com.miui.telephony.support.MiuiTelephonyManager;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestWrapper {
    private static final String TAG = "RequestWrapper";
    /**
     * Read once when the class loads. The body-level logging interceptor is added only if verbose
     * logging for this tag is on when the client is first built.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    /**
     * Built lazily by createHttpClient and shared by every Retrofit instance this class creates,
     * so the interceptors, cookie jar and timeouts apply to all requests.
     */
    private static OkHttpClient mOkHttpClient = null;

    /**
     * Local gate checked before sending. It returns false when Livetalk is disabled, when there is
     * no cUserId, or when there is no cached security token, which both encryptParams and the
     * response decryption use. Callers that check it return null without sending anything when it
     * fails.
     */
    private static boolean canRequest() {
        if (!LivetalkSystem.isLivetalkEnabled(LivetalkApplication.getInstance())) {
            return false;
        }

        String cUserId = AccountUtils.getCUserId();
        if (TextUtils.isEmpty(cUserId)) {
            Logger.e(TAG, "cUserId == null");
            return false;
        }

        // security of the cached auth token must exist
        String serviceToken = AccountUtils.getCachedAuthTokenSecurity();
        if (TextUtils.isEmpty(serviceToken)) {
            return false;
        }

        return true;
    }


    /**
     * Returns the single client, building it on the first call. Later calls return the same object
     * even if DEBUG or account state has changed since then.
     */
    private static OkHttpClient createHttpClient() {
        if (mOkHttpClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // This is the first application interceptor, so it wraps every interceptor added
            // later. Every request has its host header replaced with service.example, even when
            // livetalk.server points the base URL elsewhere.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // 创建一个带域名的请求，并得到源响应
                    Response response = chain.proceed(chain.request()
                            .newBuilder()
                            .header("host", "service.example")
                            .build());
                    // A response for which isSuccessful() is false is only logged. It still goes through the
                    // decryption below and on to the caller.
                    if (!response.isSuccessful()) {
                        Logger.e(TAG, response.toString());
                    }

                    // decrypt response body.
                    Response.Builder responseBuilder = response.newBuilder();
                    // Keeps the server's Content-Type for the rebuilt body, falling back to JSON
                    // in UTF-8 when the header is absent.
                    String mediaType = response.header("Content-Type", "application/json; charset=utf-8");
                    // string() reads and closes the original body, so that body cannot be passed
                    // on. A new body must therefore be built in both branches below.
                    String encryptedBody = response.body().string();
                    try {
                        // The security token is read again here, at response time, rather than
                        // carried over from the moment the request was signed.
                        String decryptedBody = SecureRequestWrapper.decryptResponse(
                                AccountUtils.getCachedAuthTokenSecurity(),
                                encryptedBody);
                        // If the header cannot be parsed, MediaType.parse gives null and the body
                        // is created with no content type and read as UTF-8.
                        responseBuilder.body(ResponseBody.create(MediaType.parse(mediaType), decryptedBody));
                        Logger.d(TAG, decryptedBody );
                    } catch (InvalidResponseException e) {
                        Logger.e(TAG, e, "decrypt response body failed: ");
                        // The original body is read already: the caller gets the text as it came.
                        responseBuilder.body(ResponseBody.create(MediaType.parse(mediaType), encryptedBody));
                    }

                    // Status, code and headers come from the original response; only the body is
                    // replaced.
                    return responseBuilder.build();
                }
            });
            // Server-set cookies are never stored, so the only cookies this jar supplies are the
            // two built below.
            builder.cookieJar(new CookieJar() {
                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // An empty list is valid: a request made when neither value is cached simply
                    // goes out without these cookies.
                    List<Cookie> cookies = new ArrayList<>();

                    // Both values are read from AccountUtils on every request, so a token
                    // refreshed by refreshCachedExtendedAuthToken reaches the next request without
                    // rebuilding the client.
                    String serviceToken = AccountUtils.getCachedAuthTokenServiceToken();
                    if (!TextUtils.isEmpty(serviceToken)) {
                        // The domain is the request's own host, so the cookie matches whatever
                        // base URL Retrofit resolved, including one set through livetalk.server.
                        cookies.add(new Cookie.Builder()
                                .domain(url.host())
                                .name("serviceToken")
                                .value(serviceToken)
                                .build());
                    }

                    String cUserId = AccountUtils.getCUserId();
                    if (!TextUtils.isEmpty(cUserId)) {
                        cookies.add(new Cookie.Builder()
                                .domain(url.host())
                                .name("cUserId")
                                .value(cUserId)
                                .build());
                    }

                    return cookies;
                }

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // do nothing.
                }
            });

            // set timeout
            builder.connectTimeout(15, TimeUnit.SECONDS);
            // A connect taking longer than 15 s, or a pause of more than 20 s while reading or
            // writing, fails the call with an IOException. Retrofit delivers that to
            // Callback.onFailure.
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);

            if (DEBUG) {
                // add logging interceptor
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Because it is added after the decrypting interceptor, it runs inside it. It logs
                // requests with the host header already set, and response bodies before they are
                // decrypted.
                builder.addInterceptor(interceptor);
            }

            mOkHttpClient = builder.build();
        }

        return mOkHttpClient;
    }

    /**
     * Default base used by the create-account, server-dial, hangup, check-account and feedback
     * requests.
     */
    private static Retrofit createRetrofit() {
        return createRetrofit("https://service.example");
    }

    /**
     * A new Retrofit is built for every request, but all of them share the client from
     * createHttpClient. When the system property livetalk.server is set, it replaces url for every
     * caller. Gson parses the body only after the interceptor has replaced it with the decrypted
     * text.
     */
    private static Retrofit createRetrofit(String url) {
        return new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl(System.getProperty("livetalk.server", url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

       /**
        * Refreshes the cached auth token first, so canRequest and the signature use current
        * values. It returns null when the local check or the signing fails, and the callback is
        * then never called. Otherwise the call is already enqueued and is returned so the caller
        * can cancel it.
        */
       public static Call<AccountInfoBean> requestCreateAccount(Context context, Callback<AccountInfoBean> callback) {
               AccountUtils.refreshCachedExtendedAuthToken(LivetalkApplication.getInstance());

               if (!canRequest()) {
                       Logger.i(TAG, "can't request create account: local reject");
                       return null;
                   }

               String imei = MiuiTelephonyManager.getMD5MiuiDeviceId();
           int fromView = LivetalkUtils.getFromView();

               // These keys must match the ones read back from postParams below. Any key missing
               // from the signed map becomes a null argument, and Retrofit leaves null @Field
               // values out of the form.
               Map<String, String> params = new HashMap<String, String>(3);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put("fromView", String.valueOf(fromView));
           params.put("imeiNumber", imei);
               Map<String, String> postParams = SecureRequestWrapper.encryptParams("POST",
                       "/user/createAccount/v4",
                       params,
                       AccountUtils.getCachedAuthTokenSecurity());

            // A null map means signing failed; the check comes before any Retrofit or network
            // work.
            if (postParams == null) {
                    Logger.i(TAG, "can't request create account: create params failed.");
                    return null;
                }

               AccountRequest request = createRetrofit().create(AccountRequest.class);
               Call<AccountInfoBean> call = request.createAccount(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"),
                       postParams.get("imeiNumber"));

               // enqueue runs the request on OkHttp's dispatcher threads. On Android, Retrofit
               // delivers the callback on the main thread.
               call.enqueue(callback);
               return call;
           }

       /**
        * Same flow as requestCreateAccount, but signed as a GET on /user/getCallInfo/v6 with only
        * userType and fromView. Here fromView comes from the caller rather than from
        * LivetalkUtils.
        */
       public static Call<CallInfoBean> requestCallInfo(int fromView, Callback<CallInfoBean> callback) {
               AccountUtils.refreshCachedExtendedAuthToken(LivetalkApplication.getInstance());

               if (!canRequest()) {
                       Logger.i(TAG, "can't request call info: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>(2);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put("fromView", String.valueOf(fromView));
               Map<String, String> postParams = SecureRequestWrapper.encryptParams("GET",
                       "/user/getCallInfo/v6",
                       params,
                       AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't request request call info: create params failed.");
                    return null;
                }

               // Passes the same base as the no-argument overload, so livetalk.server still
               // overrides it.
               CallInfoRequest request = createRetrofit("https://service.example").create(CallInfoRequest.class);
               Call<CallInfoBean> call = request.getCallInfo(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"));

               call.enqueue(callback);
               return call;

           }

       /**
        * Refreshes the token, checks canRequest, then signs six fields for /order/createOrder.
        * requestId is passed through unchanged, so a caller that retries with the same value sends
        * the same id.
        */
       public static Call<CreateOrderBean> requestCreateOrder(int fromView,
                                                                long productId,
                                                                long count,
                                                                long requestId,
                                                                String lang,
                                                                Callback<CreateOrderBean> callback) {
               AccountUtils.refreshCachedExtendedAuthToken(LivetalkApplication.getInstance());

               if (!canRequest()) {
                       Logger.i(TAG, "can't request create order: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>(6);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put("fromView", String.valueOf(fromView));
           // Numbers go out as decimal strings; for example, productId 42 and count 3 become "42"
           // and "3".
           params.put("productId", String.valueOf(productId));
           params.put("count", String.valueOf(count));
           params.put("requestId", String.valueOf(requestId));
               params.put("lang", lang);

               Map<String, String> postParams = SecureRequestWrapper.encryptParams("POST",
                       "/order/createOrder",
                       params,
                       AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't request create order: create params failed.");
                    return null;
                }

               CreateOrderRequest request = createRetrofit("https://service.example").create(CreateOrderRequest.class);
               Call<CreateOrderBean> call = request.createOrder(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"),
                       postParams.get("productId"),
                       postParams.get("count"),
                       postParams.get("requestId"),
                       postParams.get("lang"));

               call.enqueue(callback);
               return call;
           }

       /**
        * Unlike the three methods above, this one does not refresh the cached auth token first.
        * canRequest and the signing therefore use whatever token is cached.
        */
       public static Call<PurchaseHistoryBean> requestPurchaseHistory(int fromView,
                                                                        Callback<PurchaseHistoryBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request purchase history: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>(2);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put("fromView", String.valueOf(fromView));
               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               "/user/getChargeInfo",
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't request purchase history: create params failed.");
                    return null;
                }

               PurchaseHistoryRequest request = createRetrofit("https://service.example").create(PurchaseHistoryRequest.class);
               Call<PurchaseHistoryBean> call = request.getPurchaseHistory(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"));

               call.enqueue(callback);
               return call;
           }

       /**
        * Also skips the token refresh. startNum and endNum are sent exactly as passed, with no
        * range check here; for example, 0 and 19 become "0" and "19".
        */
       public static Call<UseRecordsBean> requestUseRecords(int fromView, int startNum, int endNum,
                                                               Callback<UseRecordsBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request use history: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>(4);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put("fromView", String.valueOf(fromView));
           params.put("startNum", String.valueOf(startNum));
           params.put("endNum", String.valueOf(endNum));
               Map<String, String> postParams = SecureRequestWrapper.encryptParams("POST",
                       "/call/useRecords",
                       params,
                       AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't request use history: create params failed.");
                    return null;
                }

               UseRecordsRequest request = createRetrofit("https://service.example").create(UseRecordsRequest.class);
               Call<UseRecordsBean> call = request.getUseRecords(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"),
                       postParams.get("startNum"),
                       postParams.get("endNum"));

               call.enqueue(callback);
               return call;
           }

       /**
        * Signed as a GET with a single userType parameter and, like requestPurchaseHistory, skips
        * the token refresh.
        */
       public static Call<RemainTalkTimeBean> requestRemainTalkTime(
                                                                        Callback<RemainTalkTimeBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request remain talk time: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>(1);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
               // Only the signature and userType entries of the result are sent.
               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("GET",
                               "/user/getMinuteInfo",
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't request remain talk time: create params failed.");
                    return null;
                }

               RemainTalkTimeRequest request = createRetrofit("https://service.example").create(RemainTalkTimeRequest.class);
               Call<RemainTalkTimeBean> call = request.getRemainTalkTime(
                       postParams.get("signature"),
                       postParams.get("userType"));

               call.enqueue(callback);
               return call;
           }

       /**
        * isOpen true is sent as status "2" and false as "1", through
        * SwitchStatusRequest.STATUS_OPEN and STATUS_CLOSE. fromView is taken from LivetalkUtils by
        * createBaseOriginalParams, not from the caller.
        */
       public static Call<SwitchStatusBean> uploadSwitchStatus(boolean isOpen, Callback<SwitchStatusBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request uploadSwitchStatus: local reject");
                       return null;
                   }

               Map<String, String> params = createBaseOriginalParams();
               // The status key is added after the base keys, so it is included in what
               // encryptParams signs.
               params.put(SwitchStatusRequest.FILED_STATUS, isOpen ? SwitchStatusRequest.STATUS_OPEN : SwitchStatusRequest.STATUS_CLOSE);
               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               SwitchStatusRequest.URL,
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't upload switch status: create params failed.");
                    return null;
                }

               SwitchStatusRequest request = createRetrofit("https://service.example").create(SwitchStatusRequest.class);
               Call<SwitchStatusBean> call = request.getRequest(
                       postParams.get(SwitchStatusRequest.FILED_SIGNATURE),
                       postParams.get(SwitchStatusRequest.FILED_USER_TYPE),
                       postParams.get(SwitchStatusRequest.FILED_FROM_VIEW),
                       postParams.get(SwitchStatusRequest.FILED_STATUS));

               call.enqueue(callback);
               return call;
           }

       /**
        * Returns a new mutable map on each call, so callers can add their own keys.
        * LivetalkUtils.getFromView is read at the moment of the call.
        */
       private static Map<String, String> createBaseOriginalParams() {
               Map<String, String> params = new HashMap<>();
               params.put(SwitchStatusRequest.FILED_USER_TYPE, Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
               params.put(SwitchStatusRequest.FILED_FROM_VIEW, String.valueOf(LivetalkUtils.getFromView()));
               return params;
           }

       /**
        * Neither refreshes the token nor calls canRequest, so a null from encryptParams is the
        * only local reject. mine is sent as sourcePhone and out as destPhone.
        */
       public static Call<ServerDialBean> requestServerDial(String mine, String out,
                                                            long clientCallId,
                                                            int numberPoolVersion,
                                                            Callback<ServerDialBean> callback) {
               Map<String, String> params = new HashMap<String, String>(5);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put(ServerDialRequest.FIELD_MY_NUMBER, mine);
           params.put(ServerDialRequest.FIELD_OUT_NUMBER, out);
           params.put(ServerDialRequest.FIELD_CLIENT_CALL_ID, String.valueOf(clientCallId));
           params.put(ServerDialRequest.FIELD_NUMBER_POOL_VERSION, String.valueOf(numberPoolVersion));

               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               ServerDialRequest.URL,
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

                if (postParams == null) {
                       Logger.i(TAG, "can't request server dial: create params failed.");
                       return null;
                   }

               ServerDialRequest request = createRetrofit().create(ServerDialRequest.class);
               // The whole signed map is sent as form fields. Every entry encryptParams produces,
               // signature included, reaches the server without being picked out by name.
               Call<ServerDialBean> call = request.serverDial(postParams);
               call.enqueue(callback);
               return call;
           }

       /**
        * Posts clientCallId to /call/drop. Like requestServerDial, it has no canRequest gate and
        * no token refresh, and it sends the whole signed map.
        */
       public static Call<ServerDialHangupBean> requestServerDialHangup(long clientCallId,
                                                                        Callback<ServerDialHangupBean> callback) {
               Map<String, String> params = new HashMap<String, String>(2);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put(ServerDialHangupRequest.FIELD_CLIENT_CALL_ID, String.valueOf(clientCallId));

               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               ServerDialHangupRequest.URL,
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

                if (postParams == null) {
                       Logger.i(TAG, "can't request server dial hangup: create params failed.");
                       return null;
                   }

               ServerDialHangupRequest request = createRetrofit().create(ServerDialHangupRequest.class);
               Call<ServerDialHangupBean> call = request.serverDialHangup(postParams);
               call.enqueue(callback);
               return call;
           }

       /**
        * Sends the device model and system build values, the device ID passed through
        * EncryptionUtils.getMd5, the local number pool version and spnInfo. context is used only
        * to read the number pool version.
        */
       public static Call<CheckAccountBean> requestCheckAccount(Context context,
                                                                Callback<CheckAccountBean> callback) {
               AccountUtils.refreshCachedExtendedAuthToken(LivetalkApplication.getInstance());

               if (!canRequest()) {
                       Logger.i(TAG, "can't request Check Account: local reject");
                       return null;
                   }

               Map<String, String> params = new HashMap<String, String>();
           params.put("xiaomiDeviceVersion", SystemPropertiesUtil.getBuildModel());
           params.put("miuiModel", SystemPropertiesUtil.getMiuiModel());
           params.put("miuiIncrease", SystemPropertiesUtil.getBuildIncremental());
           params.put("miuiVersion", SystemPropertiesUtil.getMiuiVersion());

           String imei = EncryptionUtils.getMd5(MiuiTelephonyManager.getMiuiDeviceId());
           params.put("imeiNumber", imei);
           int numberPoolVersion = NumberPool.getInstance().getNumberPoolVersion(context);
           params.put("numberPoolVersion", String.valueOf(numberPoolVersion));
           // spnInfo is present in every request with an empty value, so the key is always part of
           // what is signed.
           params.put("spnInfo", "");

               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               "/user/checkAccount/v4",
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't requestCheckAccount: create params failed.");
                    return null;
                }

               CheckAccountRequest request = createRetrofit().create(CheckAccountRequest.class);
               Call<CheckAccountBean> call = request.checkAccount(postParams);
               call.enqueue(callback);
               return call;
           }

       /**
        * Timestamps are sent as decimal strings exactly as passed, so their unit is whatever the
        * caller uses. isCallbackNumber and isInCallbackState also go out as given;
        * ServerDialFeedBackRequest defines "1" for yes and "2" for no.
        */
       public static Call<BaseReponseBean> requestServerDialFeedBack(long clientCallId,
                                                                     long startTime,
                                                                     long calleeConnectTime,
                                                                     long callerDropTime,
                                                                     String callbackNumber,
                                                                     String isCallbackNumber,
                                                                     String isInCallbackState,
                                                                     Callback<BaseReponseBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request Server Dial FeedBack: local reject");
                       return null;
                   }
               Map<String, String> params = new HashMap<String, String>(8);
           params.put("userType", Constants.HTTP.PARAMS.PARAM_VALUE_USER_TYPE_INDEPEND);
           params.put(ServerDialFeedBackRequest.FIELD_CLIENT_CALL_ID, String.valueOf(clientCallId));
           params.put(ServerDialFeedBackRequest.FIELD_START_TIME, String.valueOf(startTime));
           params.put(ServerDialFeedBackRequest.FIELD_CALLEE_CONNECT_TIME, String.valueOf(calleeConnectTime));
           params.put(ServerDialFeedBackRequest.FIELD_CALLBACK_TIME, String.valueOf(calleeConnectTime));
           params.put(ServerDialFeedBackRequest.FIELD_CALLER_DROP_TIME, String.valueOf(callerDropTime));
           params.put(ServerDialFeedBackRequest.FIELD_CALLBACK_NUMBER, callbackNumber);
           params.put(ServerDialFeedBackRequest.FIELD_IS_CALLBACK_NUMBER, isCallbackNumber);
           params.put(ServerDialFeedBackRequest.FIELD_IS_IN_CALLBACK_STATE, isInCallbackState);

               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               ServerDialFeedBackRequest.URL,
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());


            if (postParams == null) {
                    Logger.i(TAG, "can't request server dial feedback: create params failed.");
                    return null;
                }

               ServerDialFeedBackRequest request = createRetrofit().create(ServerDialFeedBackRequest.class);
               Call<BaseReponseBean> call = request.serverDialFeedBack(postParams);
               call.enqueue(callback);
               return call;
           }

       /**
        * useRecordId is sent under the key callId. A null phone becomes an empty factorPhone, so
        * that key is always present both for signing and for the field read below.
        */
       public static Call<BaseReponseBean> deleteUseRecord(long useRecordId, String phone,
                                                           Callback<BaseReponseBean> callback) {
               if (!canRequest()) {
                       Logger.i(TAG, "can't request deleteUseRecord: local reject");
                       return null;
                   }

               Map<String, String> params = createBaseOriginalParams();
               params.put("factorPhone", phone != null ? phone : "");
               params.put("callId", String.valueOf(useRecordId));
               Map<String, String> postParams = SecureRequestWrapper
                       .encryptParams("POST",
                               "/call/deleteUseRecords",
                               params,
                               AccountUtils.getCachedAuthTokenSecurity());

            if (postParams == null) {
                    Logger.i(TAG, "can't delete use record: create params failed.");
                    return null;
                }

               DeleteUserRecordRequest request = createRetrofit("https://service.example").create(DeleteUserRecordRequest.class);
               Call<BaseReponseBean> call = request.getRequest(
                       postParams.get("signature"),
                       postParams.get("userType"),
                       postParams.get("fromView"),
                       postParams.get("callId"),
                       postParams.get("factorPhone"));

               call.enqueue(callback);
               return call;
           }
}
