// Stand-in for the vendor UI SDK's miui.hybrid.NativeInterface: gives features the Activity that hosts the hybrid view.
package miui.hybrid;

import android.app.Activity;

public class NativeInterface {
    private final Activity mActivity;

    public NativeInterface(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
