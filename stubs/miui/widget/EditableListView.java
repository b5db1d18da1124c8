// Stand-in for the vendor UI SDK's miui.widget.EditableListView: a plain android.widget.ListView.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EditableListView extends ListView {

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
