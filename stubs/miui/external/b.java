// Stand-in for the vendor UI SDK's miui.external.b: the application delegate, a ContextWrapper over the real Application that miui.external.a attaches.
package miui.external;

import android.content.Context;
import android.content.ContextWrapper;

public class b extends ContextWrapper {

    public b() {
        super(null);
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    public void onCreate() {
    }
}
