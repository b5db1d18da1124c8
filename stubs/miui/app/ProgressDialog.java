// Stand-in for the vendor UI SDK's miui.app.ProgressDialog: a plain android.app.ProgressDialog.
package miui.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
