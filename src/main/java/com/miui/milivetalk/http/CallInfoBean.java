/*
 * Carries the reply of CallInfoRequest.getCallInfo: summaries in two languages, minute balances,
 * service switches, a per-call limit and banners. getColor is the only accessor that changes a
 * value on the way out. Banner defines value equality over its three fields, so banners can be
 * compared or kept in hash-based collections.
 */
package com.miui.milivetalk.http;

import java.util.Objects;

public class CallInfoBean {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    private String summaryEN;
    private String summaryCN;
    private int totalMinute;
    private int color;
    private int homeCallStatus;//国内(大陆)通话开关 1.开启 0.关闭 默认关闭
    private int livetalkServiceStatus;
    private int internationalCallStatus;//国际通话开关 1.开启 0.关闭 默认关闭
    private int timeLimitMinute;//单次时限 分钟(0 表示无限制)
    private int internationMinute;//国际通话剩余分钟

    /**
     * Stays null unless set, because nothing here defaults it to an empty array, so callers must
     * check it before iterating.
     */
    private Banner[] banners;

    public int getTotalMinute() {
        return totalMinute;
    }

    public void setTotalMinute(int totalMinute) {
        this.totalMinute = totalMinute;
    }

    public String getSummaryEN() {
        return summaryEN;
    }

    public void setSummaryEN(String summaryEN) {
        this.summaryEN = summaryEN;
    }

    public String getSummaryCN() {
        return summaryCN;
    }

    public void setSummaryCN(String summaryCN) {
        this.summaryCN = summaryCN;
    }

    /**
     * Forces the top byte to 0xFF so the ARGB result is always opaque. A stored 0x336699 comes
     * back as 0xFF336699, and a stored 0x80336699 also comes back as 0xFF336699, so any alpha in
     * the stored value is discarded.
     */
    public int getColor() {
        return color | 0xFF000000;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHomeCallStatus() {
        return homeCallStatus;
    }

    public void setHomeCallStatus(int homeCallStatus) {
        this.homeCallStatus = homeCallStatus;
    }

    public int getLivetalkServiceStatus() {
        return livetalkServiceStatus;
    }

    public void setLivetalkServiceStatus(int livetalkServiceStatus) {
        this.livetalkServiceStatus = livetalkServiceStatus;
    }

    public int getInternationalCallStatus() {
        return internationalCallStatus;
    }

    public void setInternationalCallStatus(int internationalCallStatus) {
        this.internationalCallStatus = internationalCallStatus;
    }

    public int getTimeLimitMinute() {
        return timeLimitMinute;
    }

    public void setTimeLimitMinute(int timeLimitMinute) {
        this.timeLimitMinute = timeLimitMinute;
    }

    public int getInternationMinute() {
        return internationMinute;
    }

    public void setInternationMinute(int internationMinute) {
        this.internationMinute = internationMinute;
    }

    public Banner[] getBanners() {
        return banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

    /**
     * One banner entry: an image URL, an action type and an action URL.
     */
    public static class Banner {
        /**
         * These are the two actionType values named here; the setter stores any int, so other
         * values can still arrive.
         */
        public static final int ACTION_TYPE_WEB = 1;
        public static final int ACTION_TYPE_INTENT = 2;

        private String imageUrl;
        private int actionType;
        private String actionUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        @Override
        public boolean equals(Object obj) {
            // Identity returns true at once. Otherwise two Banners are equal only when all three
            // fields match, and Objects.equals counts two null URLs as equal.
            if (obj == this) {
                return true;
            } else if (obj != null && obj instanceof Banner) {
                Banner other = (Banner) obj;
                return Objects.equals(this.imageUrl, other.imageUrl) && Objects.equals(this.actionType, other.actionType) && Objects.equals(this.actionUrl, other.actionUrl);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal banners get equal hash
            // codes, as HashSet and HashMap require.
            return Objects.hash(new Object[]{this.imageUrl, this.actionType, this.actionUrl});
        }
    }
}
