// Stand-in for the vendor UI SDK's miui.os.SystemProperties: forwards to android.os.SystemProperties.
package miui.os;

public class SystemProperties {

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
