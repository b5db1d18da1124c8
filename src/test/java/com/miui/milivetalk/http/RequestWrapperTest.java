package com.miui.milivetalk.http;

import android.util.Base64;

import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.ServerRule.Reply;
import com.miui.milivetalk.stub.ServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestWrapperTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CallInfoBean callInfo() throws Exception {
        Reply<CallInfoBean> reply = new Reply<>();
        RequestWrapper.requestCallInfo(0, reply);
        return reply.await();
    }

    private RemainTalkTimeBean remain() throws Exception {
        Reply<RemainTalkTimeBean> reply = new Reply<>();
        RequestWrapper.requestRemainTalkTime(reply);
        return reply.await();
    }

    private List<UseRecordsBean.PhoneBillBean> records(int start, int end) throws Exception {
        Reply<UseRecordsBean> reply = new Reply<>();
        RequestWrapper.requestUseRecords(0, start, end, reply);
        return reply.await().getPhoneBill();
    }

    @Test
    public void accountIsCreatedOnceAndCheckReportsItWithTheNumberPool() throws Exception {
        server.signIn();
        ServerStandIn.get().setNumberPool(1000, Arrays.asList("10690001", "10690002"));
        Reply<CheckAccountBean> before = new Reply<>();
        RequestWrapper.requestCheckAccount(server.app, before);
        assertEquals(0, before.await().getExsit());

        AccountInfoBean account = server.createAccount();
        assertEquals(0, account.getErrCode());
        assertEquals(0, account.getTotalMinute());
        assertEquals(account.getMiId(), server.createAccount().getMiId());

        Reply<CheckAccountBean> after = new Reply<>();
        RequestWrapper.requestCheckAccount(server.app, after);
        CheckAccountBean check = after.await();
        assertEquals(1, check.getExsit());
        assertEquals(account.getMiId(), check.getMiId());
        assertEquals(1000, check.getNumberPoolVersion());
        assertEquals(Arrays.asList("10690001", "10690002"), check.getPhonePool());
    }

    @Test
    public void callInfoReportsTheUploadedSwitch() throws Exception {
        server.signIn();
        server.createAccount();
        assertEquals(1, callInfo().getHomeCallStatus());
        Reply<SwitchStatusBean> off = new Reply<>();
        RequestWrapper.uploadSwitchStatus(false, off);
        assertEquals(0, off.await().getErrCode());
        CallInfoBean info = callInfo();
        assertEquals(0, info.getHomeCallStatus());
        assertEquals(0, info.getTotalMinute());
    }

    @Test
    public void paidOrderGivesMinutesAndHistory() throws Exception {
        server.signIn();
        server.createAccount();
        Reply<CreateOrderBean> ordered = new Reply<>();
        RequestWrapper.requestCreateOrder(0, 2, 1, 77, "en", ordered);
        String order = ordered.await().getOrder();
        // The server answers only a query that carries userType; unpaid, the order gives nothing.
        RemainTalkTimeBean unpaid = remain();
        assertEquals(0, unpaid.getErrCode());
        assertEquals(0, unpaid.getTotalMinute());

        assertTrue(ServerStandIn.get().payOrder(order));
        RemainTalkTimeBean paid = remain();
        assertEquals(300, paid.getTotalMinute());
        assertEquals(300, paid.getDetail().get(0).getRemainMinute());
        assertEquals(300, paid.getDetail().get(0).getChargeMinute());
        Reply<PurchaseHistoryBean> history = new Reply<>();
        RequestWrapper.requestPurchaseHistory(0, history);
        PurchaseHistoryBean.ChargeListBean charge = history.await().getChargeList().get(0);
        assertEquals(order, charge.getChargeOrderId());
        assertEquals(300, charge.getChargeMinute());
        assertEquals(2500, charge.getChargeFee());
    }

    @Test
    public void dialedCallsAreChargedPagedAndDeleted() throws Exception {
        server.signIn();
        server.createAccount();
        server.buy(1);
        Reply<ServerDialBean> dial = new Reply<>();
        RequestWrapper.requestServerDial("13900000000", "13800000001", 11, 0, dial);
        ServerDialBean call = dial.await();
        assertEquals(11, call.getClientCallId());
        assertEquals("13800000001", call.getDestPhone());
        assertEquals(100, call.getMaxDuration());
        Reply<ServerDialHangupBean> hangup = new Reply<>();
        RequestWrapper.requestServerDialHangup(11, hangup);
        assertEquals(0, hangup.await().getErrCode());
        long connect = 1000000000000L;
        Reply<BaseReponseBean> feedback = new Reply<>();
        RequestWrapper.requestServerDialFeedBack(11, connect - 5000, connect, connect + 125000, "10690001",
                ServerDialFeedBackRequest.VALUE_YES, ServerDialFeedBackRequest.VALUE_NO, feedback);
        assertEquals(0, feedback.await().getErrCode());
        Reply<ServerDialBean> second = new Reply<>();
        RequestWrapper.requestServerDial("13900000000", "13800000002", 12, 0, second);
        second.await();

        // Newest first; 125 s cost 3 minutes.
        assertEquals("13800000002", records(0, 0).get(0).getDestPhone());
        List<UseRecordsBean.PhoneBillBean> all = records(0, 9);
        assertEquals(2, all.size());
        assertEquals(125, all.get(1).getDuration());
        assertEquals(3, all.get(1).getDeductMinute());
        assertEquals(97, remain().getTotalMinute());

        Reply<BaseReponseBean> delete = new Reply<>();
        RequestWrapper.deleteUseRecord(all.get(1).getCallId(), null, delete);
        assertEquals(0, delete.await().getErrCode());
        List<UseRecordsBean.PhoneBillBean> left = records(0, 9);
        assertEquals(1, left.size());
        assertEquals("13800000002", left.get(0).getDestPhone());
    }

    @Test
    public void declinedWithoutAccountOrToken() throws Exception {
        Reply<CallInfoBean> reply = new Reply<>();
        assertNull(RequestWrapper.requestCallInfo(0, reply));
        assertNull(RequestWrapper.requestRemainTalkTime(new Reply<RemainTalkTimeBean>()));
        assertNull(RequestWrapper.requestCreateAccount(server.app, new Reply<AccountInfoBean>()));
    }

    @Test
    public void serverErrorCodeAndBadSignatureReachTheCallback() throws Exception {
        server.signIn();
        CallInfoBean noAccount = callInfo();
        assertEquals(ServerStandIn.ERR_NO_ACCOUNT, noAccount.getErrCode());
        assertNotNull(noAccount.getErrMsg());

        // The server now holds another security for this user: the app's signature no longer matches.
        String other = Base64.encodeToString("fedcba9876543210".getBytes(), Base64.NO_WRAP);
        ServerStandIn.addUser(AccountUtils.getCUserId(), AccountUtils.getCachedAuthTokenServiceToken(), other, "user1");
        Reply<CallInfoBean> refused = new Reply<>();
        RequestWrapper.requestCallInfo(0, refused);
        assertNull(refused.await());
        assertEquals(403, refused.response.code());
    }
}
