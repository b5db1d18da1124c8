/*
 * Holds result codes, intent action strings and Bundle keys for reporting in-call errors, and
 * builds the extras Bundle for such an error. createInCallErrorExtra puts each argument under its
 * InCallErrorExtra key, with the code stored as an int under "error_info" and the message as a
 * string under "error_text".
 */
package com.miui.livetalk.phone.call;

import android.os.Bundle;

public class InCallConstants {
    interface CallErrorCode {
        public static final int REPEAT_DIAL = 212;
        public static final int SUCCESS = 0;
        public static final int UNKNOWN = -1;
    }

    public interface Actions {
        public static final String ACTION_INCALL_ERROR = "com.miui.livetalk.phone.INCALL_ERROR";
        public static final String ACTION_INTERNALTIONAL_PURCHASE_DIALOG = "com.miui.livetalk.phone.INTERNALTIONAL_DIAL";
    }

    /**
     * Error codes in the 600 range and the keys of the error extras Bundle.
     */
    public interface InCallErrorExtra {
        public static final int ERROR_CODE_OWN_NUMBER = 602;
        public static final int ERROR_CODE_TIMEOUT = 600;
        public static final String EXTRA_DIAL_ERROR_CODE = "error_info";
        public static final String EXTRA_DIAL_ERROR_TEXT = "error_text";
        public static final String EXTRA_DIAL_NAME = "name";
        public static final String EXTRA_DIAL_NUMBER = "number";
        public static final String EXTRA_DIAL_SLOT_ID = "slotId";
    }

    public static Bundle createInCallErrorExtra(int errorCode, String errorMsg, String number, int slotId, String name) {
        // A new Bundle is made on each call; a null number, name or message is stored as a null
        // value, so the key is still present.
        Bundle extra = new Bundle();
        extra.putString(InCallErrorExtra.EXTRA_DIAL_NUMBER, number);
        extra.putInt(InCallErrorExtra.EXTRA_DIAL_SLOT_ID, slotId);
        extra.putString(InCallErrorExtra.EXTRA_DIAL_NAME, name);
        extra.putInt(InCallErrorExtra.EXTRA_DIAL_ERROR_CODE, errorCode);
        extra.putString(InCallErrorExtra.EXTRA_DIAL_ERROR_TEXT, errorMsg);
        return extra;
    }
}
