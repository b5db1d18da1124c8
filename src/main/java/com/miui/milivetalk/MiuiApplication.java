/*
 * Creates the LivetalkApplication delegate when the framework requests it and keeps a reference;
 * the delegate then handles all application setup.
 */
package com.miui.milivetalk;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class MiuiApplication extends Application {

    private LivetalkApplication mLivetalkApplication;

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        mLivetalkApplication = new LivetalkApplication();
        return mLivetalkApplication;
    }
}
