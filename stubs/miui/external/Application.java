// Stand-in for the vendor UI SDK's application class: an Application that creates its delegate (miui.external.ApplicationDelegate), attaches itself as the delegate's base and forwards onCreate.
package miui.external;

public abstract class Application extends android.app.Application {

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDelegate delegate = onCreateApplicationDelegate();
        delegate.attach(this);
        delegate.onCreate();
    }
}
