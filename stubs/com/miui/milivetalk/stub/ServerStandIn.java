// Stand-in for the service's server (https://service.example): the paths of http/*Request.java on 127.0.0.1, state in memory.
package com.miui.milivetalk.stub;

import com.google.gson.Gson;
import com.miui.milivetalk.http.AccountRequest;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.http.CallInfoRequest;
import com.miui.milivetalk.http.CheckAccountRequest;
import com.miui.milivetalk.http.CreateOrderRequest;
import com.miui.milivetalk.http.DeleteUserRecordRequest;
import com.miui.milivetalk.http.PurchaseHistoryRequest;
import com.miui.milivetalk.http.RemainTalkTimeRequest;
import com.miui.milivetalk.http.ServerDialFeedBackRequest;
import com.miui.milivetalk.http.ServerDialHangupRequest;
import com.miui.milivetalk.http.ServerDialRequest;
import com.miui.milivetalk.http.SwitchStatusRequest;
import com.miui.milivetalk.http.UseRecordsRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.SignatureUtil;
import com.xiaomi.accountsdk.utils.TextCipher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request is found by its cookies cUserId and serviceToken (else HTTP 401), its "signature" must
 * be SignatureUtil.sign over the other fields as sent (else 403), its method the one declared
 * (else 405), then each field is decrypted with the user's ssecurity (else 400, as for a bad
 * number). Refusals have an empty body. Answers are the *Bean fields as JSON, encrypted with that
 * ssecurity, HTTP 200; errors the app can show come as a positive errCode with errMsg.
 */
public class ServerStandIn implements HttpHandler {
    public static final int ERR_NO_ACCOUNT = 1001;
    public static final int ERR_BAD_PARAM = 1002;
    public static final int ERR_NO_MINUTES = 1003;
    public static final int ERR_NOT_FOUND = 1004;
    /** InCallConstants.CallErrorCode.REPEAT_DIAL (package-private there): the clientCallId was dialed already. */
    public static final int ERR_REPEAT_DIAL = 212;

    /** The products on sale: {productId, minutes, fee in cents, days valid, 1 for international minutes}. */
    private static final long[][] PRODUCTS = {{1, 100, 1000, 30, 0}, {2, 300, 2500, 90, 0}, {3, 60, 1500, 30, 1}};

    /** cUserId -> {serviceToken, ssecurity}, as the account app signed them in. */
    private static final Map<String, String[]> sUsers = new ConcurrentHashMap<String, String[]>();
    private static ServerStandIn sInstance;

    private final HttpServer mServer;
    private final Map<String, UserState> mStates = new HashMap<String, UserState>();
    private final Gson mGson = new Gson();
    private int mNumberPoolVersion;
    private List<String> mNumberPool = new ArrayList<String>();
    private List<CallInfoBean.Banner> mBanners = new ArrayList<CallInfoBean.Banner>();
    private long mNextId = 1;

    private static class UserState {
        String miId;
        boolean switchOn;
        List<Order> orders = new ArrayList<Order>();
        List<CallRecord> records = new ArrayList<CallRecord>();
    }

    private static class Order {
        String orderId;
        int minutes;
        int fee;
        long days;
        boolean international;
        boolean paid;
        long payTime;
        long expireTime;
        int usedMinutes;
    }

    private static class CallRecord {
        long callId;
        long clientCallId;
        String destPhone;
        boolean international;
        long startTime;
        long endTime;
        int deductMinute;
    }

    /** Called by the sign-in stand-in: the user the account app signed in, with the account's user id. */
    public static void addUser(String cUserId, String serviceToken, String ssecurity, String userId) {
        sUsers.put(cUserId, new String[]{serviceToken, ssecurity, userId});
    }

    /** Starts a server with empty state on a free port, stopping any running one; returns its base URL. */
    public static synchronized String start() throws IOException {
        stop();
        sInstance = new ServerStandIn(0);
        return "http://127.0.0.1:" + sInstance.mServer.getAddress().getPort();
    }

    public static synchronized ServerStandIn get() {
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    private ServerStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** The callback number pool the server hands out with checkAccount and dial. */
    public synchronized void setNumberPool(int version, List<String> numbers) {
        mNumberPoolVersion = version;
        mNumberPool = new ArrayList<String>(numbers);
    }

    /** The banners the operator puts on the user info page, sent with the call info; none, none sent. */
    public synchronized void setBanners(CallInfoBean.Banner... banners) {
        mBanners = new ArrayList<CallInfoBean.Banner>(Arrays.asList(banners));
    }

    /** What the pay app's success reports to the server: the order's minutes become usable. */
    public synchronized boolean payOrder(String orderId) {
        for (UserState state : mStates.values()) {
            for (Order order : state.orders) {
                if (order.orderId.equals(orderId) && !order.paid) {
                    order.paid = true;
                    order.payTime = System.currentTimeMillis();
                    order.expireTime = order.payTime + order.days * 86400000L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse("GET".equals(method) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "&");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Map<String, String> cookies = parse(cookie != null ? cookie.replace(" ", "") : null, ";");
        String cUserId = cookies.get("cUserId");
        String[] user = cUserId != null ? sUsers.get(cUserId) : null;
        int code = 401;
        String body = "";
        if (user != null && user[0].equals(cookies.get("serviceToken"))) {
            TextCipher cipher = new com.xiaomi.accountsdk.a.AESCoder(user[1]);
            String signature = params.remove("signature");
            boolean get = CallInfoRequest.URL.equals(path) || RemainTalkTimeRequest.URL.equals(path);
            code = !SignatureUtil.sign(method, path, params, user[1]).equals(signature) ? 403
                    : get != "GET".equals(method) ? 405 : 200;
            try {
                if (code == 200) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        param.setValue(cipher.decrypt(param.getValue()));
                    }
                    Map<String, Object> answer = answer(path, cUserId, params);
                    code = answer != null ? 200 : 404;
                    body = answer != null ? cipher.encrypt(mGson.toJson(answer)) : "";
                }
            } catch (CipherException | NumberFormatException e) {
                code = 400;
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized Map<String, Object> answer(String path, String cUserId, Map<String, String> p) {
        UserState state = mStates.get(cUserId);
        if (state == null) {
            state = new UserState();
            mStates.put(cUserId, state);
        }
        long now = System.currentTimeMillis();
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("errCode", 0);
        // The app sends userType with every request but checkAccount.
        if (!CheckAccountRequest.URL.equals(path) && p.get("userType") == null) {
            return error(ERR_BAD_PARAM, "no userType");
        }
        if (AccountRequest.URL.equals(path)) {
            if (state.miId == null) {
                state.miId = sUsers.get(cUserId)[2];
                state.switchOn = true;
            }
            a.put("miId", state.miId);
            a.put("totalMinute", remain(state, now, false));
            a.put("totalCallMinute", used(state));
            putInternational(a, state, now);
            return a;
        }
        if (CheckAccountRequest.URL.equals(path)) {
            a.put("exsit", state.miId != null ? 1 : 0);
            a.put("miId", state.miId);
            a.put("totalMinute", remain(state, now, false));
            putInternational(a, state, now);
            a.put("livetalkServiceStatus", state.miId != null ? 1 : 0);
            a.put("homeCallStatus", state.switchOn ? 1 : 0);
            a.put("livetalkStatus", state.switchOn ? 1 : 0);
            putNumberPool(a, p.get(CheckAccountRequest.FIELD_NUMBER_POOL_VERSION));
            return a;
        }
        if (state.miId == null) {
            return error(ERR_NO_ACCOUNT, "no service account");
        }
        switch (path) {
            case CallInfoRequest.URL: {
                int remain = remain(state, now, false);
                a.put("totalMinute", remain);
                a.put("summaryCN", "剩余 " + remain + " 分钟");
                a.put("summaryEN", remain + " minutes left");
                a.put("color", remain > 0 ? 0x3482FF : 0xFF7200);
                a.put("homeCallStatus", state.switchOn ? 1 : 0);
                a.put("livetalkServiceStatus", 1);
                putInternational(a, state, now);
                if (!mBanners.isEmpty()) {
                    a.put("banners", mBanners);
                }
                return a;
            }
            case SwitchStatusRequest.URL: {
                String status = p.get(SwitchStatusRequest.FILED_STATUS);
                if (!SwitchStatusRequest.STATUS_OPEN.equals(status) && !SwitchStatusRequest.STATUS_CLOSE.equals(status)) {
                    return error(ERR_BAD_PARAM, "bad status: " + status);
                }
                state.switchOn = SwitchStatusRequest.STATUS_OPEN.equals(status);
                return a;
            }
            case CreateOrderRequest.URL: {
                long productId = Long.parseLong(p.get(CreateOrderRequest.FILED_PRODUCT_ID));
                long count = Long.parseLong(p.get(CreateOrderRequest.FILED_PRODUCT_COUNT));
                for (long[] product : PRODUCTS) {
                    if (product[0] == productId && count > 0) {
                        Order order = new Order();
                        order.orderId = String.valueOf(mNextId++);
                        order.minutes = (int) (product[1] * count);
                        order.fee = (int) (product[2] * count);
                        order.days = product[3];
                        order.international = product[4] == 1;
                        state.orders.add(order);
                        a.put("order", order.orderId);
                        return a;
                    }
                }
                return error(ERR_BAD_PARAM, "no product " + productId + " x " + count);
            }
            case PurchaseHistoryRequest.URL: {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = state.orders.size() - 1; i >= 0; i--) {
                    Order order = state.orders.get(i);
                    if (order.paid) {
                        Map<String, Object> item = new LinkedHashMap<String, Object>();
                        item.put("chargeOrderId", order.orderId);
                        item.put("chargeMinute", order.minutes);
                        item.put("chargeFee", order.fee);
                        item.put("chargeTime", order.payTime);
                        list.add(item);
                    }
                }
                a.put("chargeList", page(list, p));
                return a;
            }
            case RemainTalkTimeRequest.URL: {
                List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
                for (Order order : active(state, now, false)) {
                    Date expire = new Date(order.expireTime);
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("name", order.minutes + " 分钟套餐");
                    item.put("nameEn", order.minutes + " minutes");
                    item.put("expireTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(expire));
                    item.put("expireTimeEn", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(expire));
                    item.put("remainMinute", order.minutes - order.usedMinutes);
                    item.put("chargeMinute", order.minutes);
                    detail.add(item);
                }
                a.put("totalMinute", remain(state, now, false));
                a.put("detail", detail);
                return a;
            }
            case UseRecordsRequest.URL: {
                List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
                for (int i = state.records.size() - 1; i >= 0; i--) {
                    CallRecord record = state.records.get(i);
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("callId", record.callId);
                    item.put("destPhone", record.destPhone);
                    item.put("startTime", record.startTime);
                    item.put("endTime", record.endTime > 0 ? record.endTime : record.startTime);
                    item.put("duration", record.endTime > 0 ? record.endTime - record.startTime : 0);
                    item.put("deductMinute", record.deductMinute);
                    bills.add(item);
                }
                a.put("phoneBill", page(bills, p));
                return a;
            }
            case DeleteUserRecordRequest.URL: {
                String phone = p.get(DeleteUserRecordRequest.FILED_PHONE_NUMBER);
                long callId = Long.parseLong(p.get(DeleteUserRecordRequest.FILED_CALL_ID));
                boolean deleted = false;
                for (Iterator<CallRecord> it = state.records.iterator(); it.hasNext(); ) {
                    CallRecord record = it.next();
                    if (phone != null && !phone.isEmpty() ? phone.equals(record.destPhone) : record.callId == callId) {
                        it.remove();
                        deleted = true;
                    }
                }
                return deleted ? a : error(ERR_NOT_FOUND, "no such record");
            }
            case ServerDialRequest.URL: {
                long clientCallId = Long.parseLong(p.get(ServerDialRequest.FIELD_CLIENT_CALL_ID));
                CallRecord record = find(state, clientCallId);
                String destPhone = p.get(ServerDialRequest.FIELD_OUT_NUMBER);
                int remain = remain(state, now, international(destPhone));
                if (record != null) {
                    a.put("errCode", ERR_REPEAT_DIAL);
                } else if (remain <= 0) {
                    a = error(ERR_NO_MINUTES, "no minutes left");
                    a.put("errText", "no minutes left");
                    return a;
                } else {
                    record = new CallRecord();
                    record.callId = mNextId++;
                    record.clientCallId = clientCallId;
                    record.destPhone = destPhone;
                    record.international = international(destPhone);
                    record.startTime = now / 1000;
                    state.records.add(record);
                }
                a.put("clientCallId", record.clientCallId);
                a.put("callId", record.callId);
                a.put("destPhone", record.destPhone);
                a.put("maxDuration", remain);
                a.put("thisCallMaxDuration", remain);
                putNumberPool(a, p.get(ServerDialRequest.FIELD_NUMBER_POOL_VERSION));
                return a;
            }
            case ServerDialHangupRequest.URL:
            case ServerDialFeedBackRequest.URL: {
                CallRecord record = find(state, Long.parseLong(p.get(ServerDialHangupRequest.FIELD_CLIENT_CALL_ID)));
                if (record == null) {
                    return error(ERR_NOT_FOUND, "no such call");
                }
                if (ServerDialHangupRequest.URL.equals(path)) {
                    if (record.endTime == 0) {
                        record.endTime = now / 1000;
                    }
                    // Charged on the feedback, which carries the connect and drop times.
                    return a;
                } else {
                    long connect = Long.parseLong(p.get(ServerDialFeedBackRequest.FIELD_CALLEE_CONNECT_TIME));
                    long drop = Long.parseLong(p.get(ServerDialFeedBackRequest.FIELD_CALLER_DROP_TIME));
                    if (connect > 0 && drop > connect) {
                        record.startTime = connect / 1000;
                        record.endTime = drop / 1000;
                    }
                }
                // Charges whole minutes, from the packages of the call's kind that expire first.
                int owed = (int) ((record.endTime - record.startTime + 59) / 60) - record.deductMinute;
                for (Order order : active(state, now, record.international)) {
                    int take = Math.max(0, Math.min(owed, order.minutes - order.usedMinutes));
                    order.usedMinutes += take;
                    record.deductMinute += take;
                    owed -= take;
                }
                return a;
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> error(int errCode, String errMsg) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("errCode", errCode);
        a.put("errMsg", errMsg);
        return a;
    }

    private void putNumberPool(Map<String, Object> a, String clientVersion) {
        a.put("numberPoolVersion", mNumberPoolVersion);
        if (clientVersion == null || Integer.parseInt(clientVersion) < mNumberPoolVersion) {
            a.put("phonePool", mNumberPool);
        }
    }

    /** The international minutes left, with the international switch on while there are some. */
    private static void putInternational(Map<String, Object> a, UserState state, long now) {
        int international = remain(state, now, true);
        a.put("internationMinute", international);
        a.put("internationalCallStatus", international > 0 ? 1 : 0);
    }

    /**
     * A number of another country, as the phone's number parser reads it: an international prefix
     * ("+" or "00") followed by a country code other than this country's 86.
     */
    private static boolean international(String number) {
        String afterPrefix = number.startsWith("+") ? number.substring(1) : number.startsWith("00") ? number.substring(2) : null;
        return afterPrefix != null && !afterPrefix.startsWith("86");
    }

    /** The paid packages of the kind (international or not) not yet expired, the one expiring first first. */
    private static List<Order> active(UserState state, long now, boolean international) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : state.orders) {
            if (order.paid && order.expireTime > now && order.international == international) {
                list.add(order);
            }
        }
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                return Long.compare(o1.expireTime, o2.expireTime);
            }
        });
        return list;
    }

    private static int remain(UserState state, long now, boolean international) {
        int remain = 0;
        for (Order order : active(state, now, international)) {
            remain += order.minutes - order.usedMinutes;
        }
        return remain;
    }

    private static int used(UserState state) {
        int used = 0;
        for (CallRecord record : state.records) {
            used += record.deductMinute;
        }
        return used;
    }

    private static CallRecord find(UserState state, long clientCallId) {
        for (CallRecord record : state.records) {
            if (record.clientCallId == clientCallId) {
                return record;
            }
        }
        return null;
    }

    /** Items startNum..endNum (inclusive) when the request gives them, else all. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, String> p) {
        if (p.get("startNum") == null || p.get("endNum") == null) {
            return list;
        }
        int start = Math.min(Integer.parseInt(p.get("startNum")), list.size());
        int end = Math.min(Integer.parseInt(p.get("endNum")) + 1, list.size());
        return list.subList(start, Math.max(start, end));
    }

    private static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split(separator)) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
