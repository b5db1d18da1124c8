// Stand-in for the vendor UI SDK's miui.preference.PreferenceActivity: a plain android.preference.PreferenceActivity.
package miui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
