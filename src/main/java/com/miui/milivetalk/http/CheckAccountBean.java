/*
 * Carries the reply of CheckAccountRequest.checkAccount: whether the account exists, its id and
 * minute balances, several on/off switches, service messages in two languages, and a phone pool
 * with a version number. It is a plain holder whose getters and setters neither check nor change
 * values. numberPoolVersion has the same field name that CheckAccountRequest defines for its
 * request.
 */
package com.miui.milivetalk.http;

import java.util.List;

public class CheckAccountBean {
    private String miId;
    private int totalMinute;
    /**
     * Like the other int flags, this stays 0 unless set, and the class never maps these ints to
     * booleans, so callers compare the raw values.
     */
    private int isAcceptAll;
    private int exsit;
    /**
     * The bean keeps both language versions of the message and never chooses between them; that is
     * left to the caller.
     */
    private String livetalkServiceMessageEng;
    private String livetalkServiceMessageCh;
    /**
     * Goes with phonePool, but nothing here compares versions, so any check for a changed pool
     * happens in the caller.
     */
    private int numberPoolVersion;
    private int livetalkServiceStatus;
    private int homeCallStatus;//国内(大陆)通话开关 1.开启 0.关闭 默认关闭
    private int livetalkStatus;//展示悬浮窗加小电话号码 1.开启 0.关闭 默认关闭
    private int internationalCallStatus;//国际通话开关 1.开启 0.关闭 默认关闭
    private int internationMinute;//国际通话剩余分钟

    private int errCode;
    private String errMsg;
    /**
     * Null unless set. The getter returns this same list instance, so a change one caller makes to
     * it is seen by every holder of this bean.
     */
    private List<String> phonePool;

    public int getInternationMinute() {
        return internationMinute;
    }

    public void setInternationMinute(int internationMinute) {
        this.internationMinute = internationMinute;
    }

    public int getInternationalCallStatus() {
        return internationalCallStatus;
    }

    public void setInternationalCallStatus(int internationalCallStatus) {
        this.internationalCallStatus = internationalCallStatus;
    }

    public String getMiId() {
        return miId;
    }

    public void setMiId(String miId) {
        this.miId = miId;
    }

    public String getLivetalkServiceMessageCh() {
        return livetalkServiceMessageCh;
    }

    public void setLivetalkServiceMessageCh(String livetalkServiceMessageCh) {
        this.livetalkServiceMessageCh = livetalkServiceMessageCh;
    }

    public int getHomeCallStatus() {
        return homeCallStatus;
    }

    public void setHomeCallStatus(int homeCallStatus) {
        this.homeCallStatus = homeCallStatus;
    }

    public int getTotalMinute() {
        return totalMinute;
    }

    public void setTotalMinute(int totalMinute) {
        this.totalMinute = totalMinute;
    }


    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getIsAcceptAll() {
        return isAcceptAll;
    }

    public void setIsAcceptAll(int isAcceptAll) {
        this.isAcceptAll = isAcceptAll;
    }

    public String getLivetalkServiceMessageEng() {
        return livetalkServiceMessageEng;
    }

    public void setLivetalkServiceMessageEng(String livetalkServiceMessageEng) {
        this.livetalkServiceMessageEng = livetalkServiceMessageEng;
    }

    public int getNumberPoolVersion() {
        return numberPoolVersion;
    }

    public void setNumberPoolVersion(int numberPoolVersion) {
        this.numberPoolVersion = numberPoolVersion;
    }

    public int getLivetalkServiceStatus() {
        return livetalkServiceStatus;
    }

    public void setLivetalkServiceStatus(int livetalkServiceStatus) {
        this.livetalkServiceStatus = livetalkServiceStatus;
    }

    public int getExsit() {
        return exsit;
    }

    public void setExsit(int exsit) {
        this.exsit = exsit;
    }

    public int getLivetalkStatus() {
        return livetalkStatus;
    }

    public void setLivetalkStatus(int livetalkStatus) {
        this.livetalkStatus = livetalkStatus;
    }

    public List<String> getPhonePool() {
        return phonePool;
    }

    public void setPhonePool(List<String> phonePool) {
        this.phonePool = phonePool;
    }
}
