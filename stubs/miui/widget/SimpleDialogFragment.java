// Stand-in for the vendor UI SDK's miui.widget.SimpleDialogFragment: a plain android.app.DialogFragment.
package miui.widget;

import android.app.DialogFragment;

public class SimpleDialogFragment extends DialogFragment {
}
