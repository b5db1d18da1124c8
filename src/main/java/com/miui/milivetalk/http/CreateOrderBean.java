/*
 * Adds the order string to the error code and message that every reply carries.
 */
package com.miui.milivetalk.http;

/**
 * Response of CreateOrderRequest. order is the order string handed to the pay app.
 */
public class CreateOrderBean extends BaseReponseBean {
    private String order;

    public String getOrder() {
        return order;
    }
}
