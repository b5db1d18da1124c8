package com.miui.milivetalk.http;

/**
 * Response of ServerDialHangupRequest: only errCode and errMsg.
 */
public class ServerDialHangupBean extends BaseReponseBean {
}
