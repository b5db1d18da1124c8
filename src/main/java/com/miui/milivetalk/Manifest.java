/*
 * Holds the app's push-receive permission name as a string constant, nested in the same layout as
 * a generated Manifest class.
 */
package com.miui.milivetalk;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.miui.milivetalk.permission.MIPUSH_RECEIVE";
    }
}
