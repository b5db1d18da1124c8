// Stand-in for the pay app that PayUtil opens (the pay page URL that PayUtil builds): it pays nothing and answers every order unpaid.
package com.miui.milivetalk.stub;

import android.app.Activity;
import android.os.Bundle;

public class PayStandIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
