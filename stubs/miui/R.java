// Stand-in for the vendor UI SDK's resource class miui.R: theme attributes the app reads through AttributeResolver.
package miui;

public final class R {
    public static final class attr {
        /** Not defined in any theme here (0), so resolving them gives null icons. */
        public static int actionBarNewIcon;
        public static int actionBarDeleteIcon;
    }
}
