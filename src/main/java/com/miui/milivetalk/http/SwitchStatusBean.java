package com.miui.milivetalk.http;

/**
 * Response of SwitchStatusRequest: only errCode and errMsg.
 */
public class SwitchStatusBean extends BaseReponseBean {
}
