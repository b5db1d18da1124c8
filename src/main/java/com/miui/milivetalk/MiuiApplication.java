package com.miui.milivetalk;

import miui.external.a;
import miui.external.b;

public class MiuiApplication extends a {

    private LivetalkApplication mLivetalkApplication;

    /**
     * Creates the delegate and keeps a reference to it in this instance.
     */
    @Override
    public b onCreateApplicationDelegate() {
        mLivetalkApplication = new LivetalkApplication();
        return mLivetalkApplication;
    }
}
