// Stand-in for the vendor UI SDK's miui.external.a: an Application that creates its delegate (miui.external.b), attaches itself as the delegate's base and forwards onCreate.
package miui.external;

import android.app.Application;

public abstract class a extends Application {

    public abstract b onCreateApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        b delegate = onCreateApplicationDelegate();
        delegate.attach(this);
        delegate.onCreate();
    }
}
