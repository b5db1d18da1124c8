/*
 * Asks the user for runtime permissions on behalf of another screen, then opens that screen.
 * requestRuntimePermission packs the permission list, a target intent and a request code into
 * extras. onCreate reads the extras and asks the system under request code 1, finishing at once
 * when there is nothing to ask. onRequestPermissionsResult opens the target only when every listed
 * permission was granted; otherwise it shows a toast and finishes. A non-negative request code
 * makes the caller start this activity for a result, and the target is then opened with result
 * forwarding so its result reaches that caller.
 */
package com.miui.milivetalk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Activity requesting permissions at runtime for M and above.
 *
 * Simple describe how to request permission like this:
 * 1. onCreate()
 * 2. Intent intent = getIntent()
 * 3. make sure activity started with right extras
 * 4. requestPermissions()
 *
 */
@TargetApi(23)
public class PermissionsActivity extends Activity {
    private static final String TAG = "PermissionsActivity";

    private static final String EXTRA_PERMISSIONS = "required_permissions";
    private static final String EXTRA_REQUEST_INTENT = "request_intent";
    private static final String EXTRA_REQUEST_CODE = "request_code";

    private Intent mRequestIntent;
    private int mRequestCode;
    /**
     * Permissions taken from the extras; isPermissionRequired checks against this list, so a
     * denial counts only for a permission that was asked for here.
     */
    private List<String> mRequestPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String[] permissions = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mRequestIntent = (Intent) extras.get(EXTRA_REQUEST_INTENT);
                // A missing code falls back to -1, meaning the caller expects no result.
                mRequestCode = extras.getInt(EXTRA_REQUEST_CODE, -1);
                permissions = extras.getStringArray(EXTRA_PERMISSIONS);
                if (permissions != null) {
                    mRequestPermissions = Arrays.asList(permissions);
                }
            }
            if (permissions != null && permissions.length > 0) {
                // Code 1 is matched in onRequestPermissionsResult, and any other code goes to the
                // cancel branch there.
                requestPermissions(permissions, 1);
            } else {
                finish(); // started without permissions to request
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty permissions array, which the platform passes when the request is interrupted,
        // also goes to the cancel branch.
        if (requestCode == 1 && permissions.length > 0) {
            if (isAllGranted(permissions, grantResults)) {
                if (mRequestIntent != null) {
                    // setFlags replaces whatever flags the target intent carried. Along with
                    // overridePendingTransition after finish, this keeps the hand-off free of a
                    // visible transition.
                    mRequestIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    if (mRequestCode >= 0) { // the caller waits for the target's result: hand it on
                        // Result forwarding works only with a plain startActivity from an activity
                        // that was itself started for a result, which is the case when
                        // mRequestCode is non-negative.
                        mRequestIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(mRequestIntent);
                }
                finish();
                overridePendingTransition (0, 0);
            } else {
                // user may grant partial permissions.
                Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
                // No result is set here, so a caller waiting for a result gets the default cancel
                // code.
                finish();
            }
        } else {
            Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns false at the first index whose result is not granted and whose permission was asked
     * for. For example, camera granted and SMS denied, with both listed, gives false. It reads
     * grantResults at the same indexes as permissions.
     */
    private boolean isAllGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Logger.i(TAG, "permission grant result: " + grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && isPermissionRequired(permissions[i])) {
                return false;
            }
        }

        return true;
    }

    private boolean isPermissionRequired(String permission) {
        Logger.d(TAG, "permission required: " + permission);
        return mRequestPermissions != null && mRequestPermissions.contains(permission);
    }

    /**
     * Packs the three extras that onCreate reads. It starts this activity for a result only when
     * requestCode is at least 0 and the context is an activity; a code of -1 falls back to a plain
     * start.
     */
    protected static void requestRuntimePermission(Context context, Intent requestIntent,
                                                   int requestCode, String[] permissions) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_INTENT, requestIntent);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
