package com.miui.milivetalk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * How to use ?
 *
 * You have to modify your code as described below:
 *
 *    1. Add check if need request permission.
 *       if(!PermissionsUtil.hasPermission(getContext(), Manifest.permission.READ_SMS)) {
 *       ...
 *    }
 *
 *    2. redirect to PermissionsActivity, request the check result in PermissionsActivity
 *       if(true) {
 *           startPermissionActivity(activity, permissions);
 *       } else {
 *           XXX
 *       }
 *
 * {@link #startPermissionActivity(Activity, String...)}
 */
public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";

    /**
     * Below API 23 permissions are granted at install, so this always returns true there.
     */
    @TargetApi(23)
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true for an empty list; it stops at the first missing permission.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean hasAll = true;
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                hasAll = false;
                break;
            }
        }

        return hasAll;
    }

    /**
     * Call this method in target activity's onCreate or onResume.
     * The calling activity will redirect to PermissionsActivity to
     * request permission.
     * @param activity the activity requesting permissions
     * @param permissions permissions
     * @return true if PermissionsActivity was started to request missing permissions
     */
    public static boolean startPermissionActivity(Activity activity, String... permissions) {
        // Passes the activity's own intent with -1, so once permissions are granted the same
        // activity is started again with no result expected.
        return startPermissionActivity(activity, activity.getIntent(), -1, permissions);
    }

    /**
     * Returns true only when PermissionsActivity was launched; below API 23 it always returns
     * false. Only the permissions still missing are passed on.
     */
    public static boolean startPermissionActivity(Context context, Intent requestIntent,
                                                  int requestCode, String... permissions) {

        boolean hasDenied = false;

        if (Build.VERSION.SDK_INT >= 23) {
            List<String> deniedPermissions = new ArrayList<>();

            // fill denied permissions list
            for (String permission: permissions) {
                if (!hasPermission(context, permission)) {
                    deniedPermissions.add(permission);
                }
            }

            int deniedNum = deniedPermissions.size();

            if (deniedNum != 0) {
                // if any permission denied
                // turn to permission activity to request permission
                hasDenied = true;

                PermissionsActivity.requestRuntimePermission(context, requestIntent,
                        requestCode, deniedPermissions.toArray(new String[deniedNum]));
            }
        }

        return hasDenied;
    }
}
