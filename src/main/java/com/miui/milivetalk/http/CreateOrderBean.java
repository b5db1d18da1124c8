package com.miui.milivetalk.http;

/**
 * Response of CreateOrderRequest. order is the order string handed to the pay app.
 */
public class CreateOrderBean {
    private int errCode;
    private String errMsg;
    private String order;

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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
