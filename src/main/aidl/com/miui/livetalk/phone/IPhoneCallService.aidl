package com.miui.livetalk.phone;

import android.os.Bundle;

/**
 * Bound by the phone app for each call. useLivetalkCall and updateCallbackNumber write their
 * answer back into the Bundle they are given.
 */
interface IPhoneCallService {
    void migrateData(in Bundle data);

    void useLivetalkCall(inout Bundle data);

    void onPhoneCallHangup(in Bundle data);

    void onBackCallAccepted(in Bundle data);

    boolean isCallbackNumber(String number);

    void updateCallbackNumber(inout Bundle extra);
}
