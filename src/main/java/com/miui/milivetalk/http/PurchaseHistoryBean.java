package com.miui.milivetalk.http;

import java.util.List;

/**
 * Response of PurchaseHistoryRequest: the user's charges.
 */
public class PurchaseHistoryBean extends BaseReponseBean {
    private List<ChargeListBean> chargeList;

    public List<ChargeListBean> getChargeList() {
        return chargeList;
    }

    public void setChargeList(List<ChargeListBean> chargeList) {
        this.chargeList = chargeList;
    }

    /**
     * One charge. chargeFee is in cents (shown divided by 100) and chargeTime in epoch
     * milliseconds.
     */
    public static class ChargeListBean {
        private String chargeOrderId;
        private int chargeMinute;
        private int chargeFee;
        private long chargeTime;

        public String getChargeOrderId() {
            return chargeOrderId;
        }

        public void setChargeOrderId(String chargeOrderId) {
            this.chargeOrderId = chargeOrderId;
        }

        public int getChargeMinute() {
            return chargeMinute;
        }

        public void setChargeMinute(int chargeMinute) {
            this.chargeMinute = chargeMinute;
        }

        public int getChargeFee() {
            return chargeFee;
        }

        public void setChargeFee(int chargeFee) {
            this.chargeFee = chargeFee;
        }

        public long getChargeTime() {
            return chargeTime;
        }

        public void setChargeTime(long chargeTime) {
            this.chargeTime = chargeTime;
        }
    }
}
