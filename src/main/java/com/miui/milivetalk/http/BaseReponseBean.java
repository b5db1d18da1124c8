/*
 * Common base of the response beans: every reply exposes its error code and message through these
 * getters, and subclasses add the payload.
 */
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

    public String getErrMsg() {
        return errMsg;
    }
}
