/*
 * Holds the reply of AccountRequest.createAccount, which Retrofit's converter turns into this
 * type: an error code and message beside the account id and its minute balances. Values are stored
 * and read back unchanged, with no checks or derived values.
 */
package com.miui.milivetalk.http;

public class AccountInfoBean {
    /**
     * The shown code never interprets errCode or errMsg, so the caller decides which codes count
     * as success.
     */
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

    private String miId;
    /**
     * Java sets int fields to 0, so any balance never set reads as 0, the same as a real zero
     * balance.
     */
    private int totalMinute;
    private int totalCallMinute;
    private String internationCN;
    private String internationHK;
    private int internationMinute;
    private String internationUS;


    public String getMiId() {
        return miId;
    }

    public void setMiId(String miId) {
        this.miId = miId;
    }

    public int getTotalMinute() {
        return totalMinute;
    }

    public void setTotalMinute(int totalMinute) {
        this.totalMinute = totalMinute;
    }

    public int getTotalCallMinute() {
        return totalCallMinute;
    }

    public void setTotalCallMinute(int totalCallMinute) {
        this.totalCallMinute = totalCallMinute;
    }

    public String getInternationCN() {
        return internationCN;
    }

    public void setInternationCN(String internationCN) {
        this.internationCN = internationCN;
    }

    public String getInternationHK() {
        return internationHK;
    }

    public void setInternationHK(String internationHK) {
        this.internationHK = internationHK;
    }

    public int getInternationMinute() {
        return internationMinute;
    }

    public void setInternationMinute(int internationMinute) {
        this.internationMinute = internationMinute;
    }

    public String getInternationUS() {
        return internationUS;
    }

    public void setInternationUS(String internationUS) {
        this.internationUS = internationUS;
    }
}
