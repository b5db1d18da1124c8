/*
 * Reply with the user's remaining talk minutes, overall and per package, where each package has
 * its name and expiry as text in two languages.
 */
package com.miui.milivetalk.http;

import java.util.List;

/**
 * Response of RemainTalkTimeRequest: the total minutes left, the minutes that expire soon, and
 * one entry per package.
 */
public class RemainTalkTimeBean extends BaseReponseBean {
    /**
     * An unset int reads 0, so a reply without a total cannot be told apart from zero minutes.
     */
    private int totalMinute;
    private int timeLimitMinute;
    /**
     * Nothing here turns null into an empty list, so a reply without detail leaves this null.
     */
    private List<DetailBean> detail;

    public int getTotalMinute() {
        return totalMinute;
    }

    public int getTimeLimitMinute() {
        return timeLimitMinute;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One package: its Chinese and English name and expiry text, and its minutes.
     */
    public static class DetailBean {
        private String name;
        private String nameEn;
        /**
         * Expiry is kept as text, not as a timestamp, so nothing here parses or formats it.
         */
        private String expireTime;
        private String expireTimeEn;
        private int remainMinute;
        private int chargeMinute;

        public String getName() {
            return name;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getExpireTimeEn() {
            return expireTimeEn;
        }

        public int getRemainMinute() {
            return remainMinute;
        }

        public int getChargeMinute() {
            return chargeMinute;
        }
    }
}
