// Stand-in for the vendor framework's android.content.res.MiuiConfiguration: the font scale mode, always 0 (normal) here.
package android.content.res;

public class MiuiConfiguration {

    public static int getScaleMode() {
        return 0;
    }
}
