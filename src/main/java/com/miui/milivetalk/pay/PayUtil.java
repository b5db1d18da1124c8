/*
 * Opens a payment cashier page for an order. It builds an https view intent whose query holds a
 * fixed id pair and the order number, then starts it for a result from the given fragment. If no
 * installed activity handles the intent, it shows a short toast and logs the error instead of
 * throwing.
 */
package com.miui.milivetalk.pay;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Logger;

public class PayUtil {
    private static final String TAG = "PayUtil";

    /**
     * Request code and URI parts shared by the launch code; callers match the returned result
     * against PAY_REQUEST.
     */
    public static final class PARAMS {
        public static final int PAY_REQUEST = 101;

        public static final String URI_SCHEME = "https";
        public static final String URI_AUTHORITY = "app.mipay.com";

        public static final String URI_QUERY_ID_KEY = "id";
        public static final String URI_QUERY_ID_VALUE = "mipay.ucashier";
        public static final String URI_QUERY_ORDER_KEY = "order";

    }

    public static void startMiPayActivity(Fragment fragment, String orderNum) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(PARAMS.URI_SCHEME);
        uriBuilder.authority(PARAMS.URI_AUTHORITY);
        uriBuilder.appendQueryParameter(PARAMS.URI_QUERY_ID_KEY, PARAMS.URI_QUERY_ID_VALUE);
        // The order number is added as given; Uri.Builder encodes it inside the query.
        uriBuilder.appendQueryParameter(PARAMS.URI_QUERY_ORDER_KEY, orderNum);
        intent.setData(uriBuilder.build());

        try {
            // The result comes back to this fragment's onActivityResult with request code 101.
            fragment.startActivityForResult(intent, PARAMS.PAY_REQUEST);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(fragment.getContext(),
                    R.string.error_msg_no_mipay, Toast.LENGTH_SHORT).show();
            Logger.e(TAG, e, "startMiPayActivity failed");
        }
    }
}
