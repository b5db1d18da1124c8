package com.miui.milivetalk.http;

/**
 * Plain server response carrying only the error code and message, filled by Gson from the JSON
 * keys errCode and errMsg.
 */
public class BaseReponseBean {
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
}
