// Stand-in for the vendor UI SDK's application delegate: a ContextWrapper over the real Application that miui.external.Application attaches.
package miui.external;

import android.content.Context;
import android.content.ContextWrapper;

public class ApplicationDelegate extends ContextWrapper {

    public ApplicationDelegate() {
        super(null);
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    public void onCreate() {
    }
}
