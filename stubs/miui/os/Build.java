// Stand-in for the vendor UI SDK's miui.os.Build: android.os.Build plus build-flavour flags read from system properties (all false when unset).
package miui.os;

public class Build extends android.os.Build {
    /** e.g. "<device>_global" or "<device>_alpha"; empty when unset. */
    private static final String MOD_DEVICE = android.os.SystemProperties.get("ro.product.mod_device", "");

    public static final boolean IS_ALPHA_BUILD = MOD_DEVICE.endsWith("_alpha");
    public static final boolean IS_GLOBAL_BUILD = MOD_DEVICE.endsWith("_global");
    public static final boolean IS_INTERNATIONAL_BUILD = IS_GLOBAL_BUILD;
    public static final boolean IS_STABLE_VERSION = android.os.SystemProperties.getBoolean("ro.miui.stable", false);
    public static final boolean IS_CTA_BUILD = android.os.SystemProperties.getBoolean("ro.miui.cta", false);

    /** True when "ro.miui.region" names the given region (case ignored). */
    public static boolean checkRegion(String region) {
        return region.equalsIgnoreCase(android.os.SystemProperties.get("ro.miui.region", ""));
    }
}
