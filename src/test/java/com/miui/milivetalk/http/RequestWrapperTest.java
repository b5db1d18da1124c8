/*
 * Runs RequestWrapper's calls against the server ServerRule starts. It covers check-account before
 * and after creating an account, refusal without a sign-in, and how server errors reach the
 * callback. Each request hands a Reply to RequestWrapper, and await() drains the main looper until
 * the callback fires. await() returns the decoded bean, or null when the response had no body to
 * decode. The last test points the server property at a local HttpServer to see a plain-text error
 * page pass through.
 */
package com.miui.milivetalk.http;

import android.util.Base64;

import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.ServerRule.Reply;
import com.miui.milivetalk.stub.ServerStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RequestWrapperTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Shared by the error test; like Reply.await, it fails the test on a transport failure.
     */
    private CallInfoBean callInfo() throws Exception {
        Reply<CallInfoBean> reply = new Reply<>();
        RequestWrapper.requestCallInfo(0, reply);
        return reply.await();
    }

    @Test
    public void accountIsCreatedOnceAndCheckReportsItWithTheNumberPool() throws Exception {
        server.signIn();
        ServerStandIn.get().setNumberPool(1000, Arrays.asList("10690001", "10690002"));
        Reply<CheckAccountBean> before = new Reply<>();
        RequestWrapper.requestCheckAccount(server.app, before);
        // getExsit is 0 while the signed-in user has no service account.
        assertEquals(0, before.await().getExsit());

        AccountInfoBean account = server.createAccount();
        assertEquals(0, account.getErrCode());
        assertEquals(0, account.getTotalMinute());
        // A second create returns the same miId, so creating twice yields one account.
        assertEquals(account.getMiId(), server.createAccount().getMiId());

        Reply<CheckAccountBean> after = new Reply<>();
        RequestWrapper.requestCheckAccount(server.app, after);
        CheckAccountBean check = after.await();
        assertEquals(1, check.getExsit());
        assertEquals(account.getMiId(), check.getMiId());
        // The number pool set on the server comes back in the check, with its version and its
        // numbers in order.
        assertEquals(1000, check.getNumberPoolVersion());
        assertEquals(Arrays.asList("10690001", "10690002"), check.getPhonePool());
    }

    @Test
    public void declinedWithoutAccountOrToken() throws Exception {
        Reply<CallInfoBean> reply = new Reply<>();
        // Without a signed-in account or a cached token, each call returns null straight away.
        assertNull(RequestWrapper.requestCallInfo(0, reply));
        assertNull(RequestWrapper.requestRemainTalkTime(new Reply<RemainTalkTimeBean>()));
        assertNull(RequestWrapper.requestCreateAccount(server.app, new Reply<AccountInfoBean>()));
    }

    @Test
    public void serverErrorCodeAndBadSignatureReachTheCallback() throws Exception {
        server.signIn();
        CallInfoBean noAccount = callInfo();
        // The request passes, but the user has no service account yet, so the error code and
        // message arrive inside a decoded bean.
        assertEquals(ServerStandIn.ERR_NO_ACCOUNT, noAccount.getErrCode());
        assertNotNull(noAccount.getErrMsg());

        // The server now holds another security for this user: the app's signature no longer matches.
        String other = Base64.encodeToString("fedcba9876543210".getBytes(), Base64.NO_WRAP);
        ServerStandIn.addUser(AccountUtils.getCUserId(), AccountUtils.getCachedAuthTokenServiceToken(), other, "user1");
        Reply<CallInfoBean> refused = new Reply<>();
        RequestWrapper.requestCallInfo(0, refused);
        // The 403 reply has no decodable body, so await returns null and the status is read from
        // the raw response.
        assertNull(refused.await());
        assertEquals(403, refused.response.code());

        // A gateway's error page, which no security decrypts, reaches the callback as it came.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // 11 is the byte length of "Bad gateway" in UTF-8.
                exchange.sendResponseHeaders(502, 11);
                exchange.getResponseBody().write("Bad gateway".getBytes("UTF-8"));
                exchange.close();
            }
        });
        gateway.start();
        // ServerRule.after clears this property again, so the redirect ends with the test.
        System.setProperty("livetalk.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
        Reply<CallInfoBean> page = new Reply<>();
        RequestWrapper.requestCallInfo(0, page);
        assertNull(page.await());
        gateway.stop(0);
        assertEquals(502, page.response.code());
        // The page text arrives unchanged in errorBody.
        assertEquals("Bad gateway", page.response.errorBody().string());
    }
}
