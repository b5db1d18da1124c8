package com.miui.milivetalk.http;

import java.util.List;

/**
 * Response of RemainTalkTimeRequest: the total minutes left, the minutes that expire soon, and
 * one entry per package.
 */
public class RemainTalkTimeBean extends BaseReponseBean {
    private int totalMinute;
    private int timeLimitMinute;
    private List<DetailBean> detail;

    public int getTotalMinute() {
        return totalMinute;
    }

    public void setTotalMinute(int totalMinute) {
        this.totalMinute = totalMinute;
    }

    public int getTimeLimitMinute() {
        return timeLimitMinute;
    }

    public void setTimeLimitMinute(int timeLimitMinute) {
        this.timeLimitMinute = timeLimitMinute;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    /**
     * One package: its Chinese and English name and expiry text, and its minutes.
     */
    public static class DetailBean {
        private String name;
        private String nameEn;
        private String expireTime;
        private String expireTimeEn;
        private int remainMinute;
        private int chargeMinute;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNameEn() {
            return nameEn;
        }

        public void setNameEn(String nameEn) {
            this.nameEn = nameEn;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public String getExpireTimeEn() {
            return expireTimeEn;
        }

        public void setExpireTimeEn(String expireTimeEn) {
            this.expireTimeEn = expireTimeEn;
        }

        public int getRemainMinute() {
            return remainMinute;
        }

        public void setRemainMinute(int remainMinute) {
            this.remainMinute = remainMinute;
        }

        public int getChargeMinute() {
            return chargeMinute;
        }

        public void setChargeMinute(int chargeMinute) {
            this.chargeMinute = chargeMinute;
        }
    }
}
