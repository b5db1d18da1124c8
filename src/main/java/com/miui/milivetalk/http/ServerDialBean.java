/*
 * Holds the server's reply to the server-dial request. Retrofit's Gson converter fills it from the
 * decrypted JSON body by matching keys to field names. Besides the call details, it carries
 * errCode, errMsg and errText, so one object describes both success and error replies. The getters
 * and setters simply read and write the fields.
 */
package com.miui.milivetalk.http;

import java.util.List;

public class ServerDialBean {
    private long clientCallId;
    private long callId;
    private String destPhone;
    private String calleeArea;
    private String calleeAreaChinese;
    private int maxDuration;
    private int thisCallMaxDuration;
    /**
     * Read from the reply under the same key that requestServerDial uses to send the number pool
     * version.
     */
    private int numberPoolVersion;
    private String errText;
    /**
     * Null when the reply has no phonePool key, so callers must check it before iterating.
     */
    private List<String> phonePool;
    private String errMsg;
    private int errCode;
    private int thirdId;
    private String thirdName;

    public int getThisCallMaxDuration() {
        return thisCallMaxDuration;
    }

    public void setThisCallMaxDuration(int thisCallMaxDuration) {
        this.thisCallMaxDuration = thisCallMaxDuration;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getCalleeAreaChinese() {
        return calleeAreaChinese;
    }

    public void setCalleeAreaChinese(String calleeAreaChinese) {
        this.calleeAreaChinese = calleeAreaChinese;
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

    public int getThirdId() {
        return thirdId;
    }

    public void setThirdId(int thirdId) {
        this.thirdId = thirdId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public long getClientCallId() {
        return clientCallId;
    }

    public void setClientCallId(long clientCallId) {
        this.clientCallId = clientCallId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getDestPhone() {
        return destPhone;
    }

    public void setDestPhone(String destPhone) {
        this.destPhone = destPhone;
    }

    public int getNumberPoolVersion() {
        return numberPoolVersion;
    }

    public void setNumberPoolVersion(int numberPoolVersion) {
        this.numberPoolVersion = numberPoolVersion;
    }

    public String getCalleeArea() {
        return calleeArea;
    }

    public void setCalleeArea(String calleeArea) {
        this.calleeArea = calleeArea;
    }

    public List<String> getPhonePool() {
        return phonePool;
    }

    public void setPhonePool(List<String> phonePool) {
        this.phonePool = phonePool;
    }

    public String getErrText() {
        return errText;
    }

    public void setErrText(String errText) {
        this.errText = errText;
    }
}
