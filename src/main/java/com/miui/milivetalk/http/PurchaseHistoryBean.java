/*
 * Reply listing the user's charges, each with its order id, minutes bought, fee and time, next to
 * the inherited error fields.
 */
package com.miui.milivetalk.http;

import java.util.List;

/**
 * Response of PurchaseHistoryRequest: the user's charges.
 */
public class PurchaseHistoryBean extends BaseReponseBean {
    /**
     * No default is set, so this stays null unless the reply fills it.
     */
    private List<ChargeListBean> chargeList;

    public List<ChargeListBean> getChargeList() {
        return chargeList;
    }

    /**
     * One charge. chargeFee is in cents (shown divided by 100) and chargeTime in epoch
     * milliseconds.
     */
    public static class ChargeListBean {
        private String chargeOrderId;
        private int chargeMinute;
        /**
         * Whole cents in an int: 1999 is shown as 19.99.
         */
        private int chargeFee;
        private long chargeTime;

        public String getChargeOrderId() {
            return chargeOrderId;
        }

        public int getChargeMinute() {
            return chargeMinute;
        }

        public int getChargeFee() {
            return chargeFee;
        }

        public long getChargeTime() {
            return chargeTime;
        }
    }
}
