/*
 * Manages a home-screen shortcut that launches this app through launcher broadcasts.
 * createShortcutIntent wraps the launch intent from createActionIntent with a title and an icon.
 * addShortcut and deleteShortcut broadcast that intent with install or uninstall actions.
 * isShortcutExist looks for a favorites row whose stored intent equals the same launch intent, and
 * showAddShortcutDialog asks the user before adding.
 */
package com.miui.milivetalk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.miui.milivetalk.R;

 public class ShortCutUtil {
    private static final String CONTENT_URI_FAVORITES = "content://com.miui.home.launcher.settings/favorites";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.miui.home.launcher.action.UNINSTALL_SHORTCUT";
    public static final String CHANNEL_PARAMS = "fromView";
    /**
     * Sent as the fromView extra, so launches that come from the shortcut can be told apart.
     */
    public static final int CHANNEL_ID = 17;

    /**
     * 添加快捷方式到桌面上
     */
    public static void addShortcut(Context context) {
        context.sendBroadcast(createShortcutIntent(context, ACTION_INSTALL_SHORTCUT));
    }

    /**
     * 删除桌面快捷方式
     */
    public static void deleteShortcut(Context context) {
        context.sendBroadcast(createShortcutIntent(context, ACTION_UNINSTALL_SHORTCUT));
    }

    /**
     * 根据intent判断Launcher中是否有快捷方式，有则返回true，没有则返回false
     */
    public static boolean isShortcutExist(Context context) {
        // The match is on the exact URI string, so any change to createActionIntent means existing
        // shortcuts no longer count as present.
        String intentUri = createActionIntent().toUri(0);
        Uri uri = Uri.parse(CONTENT_URI_FAVORITES);
        String[] projection = new String[]{"_id"};
        String selection = " intent = ? ";
        String[] args = new String[]{intentUri};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
        boolean isExist = false;
        // A null cursor from the favorites query counts as no shortcut.
        if (cursor == null) {
            isExist = false;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            isExist = false;
        } else {
            cursor.close();
            isExist = true;
        }
        return isExist;
    }

    /**
     * 创建快捷方式的Intent
     */
    public static Intent createShortcutIntent(Context context, String action) {
        //设置启动目标的Intent
        Intent actionIntent = createActionIntent();

        String title = context.getString(R.string.livetalk_shortcut_title);

        Intent shortcutIntent = new Intent(action);
        //不允许重复创建快捷方式
        shortcutIntent.putExtra("duplicate", false);
        // Install and uninstall broadcasts both carry the same title, icon and target, all built
        // here.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.livetalk_icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
        return shortcutIntent;
    }

    /**
     * 快捷方式启动的目标Intent
     */
    private static Intent createActionIntent() {
        Intent actionIntent = new Intent();
        // Limiting the intent to this package keeps it from resolving to other apps' MAIN
        // activities.
        actionIntent.setPackage("com.miui.milivetalk");
        actionIntent.setAction(Intent.ACTION_MAIN);
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        actionIntent.putExtra(CHANNEL_PARAMS, CHANNEL_ID);
        return actionIntent;
    }

    /**
     * 显示创建快捷方式的对话框
     */
    public static void showAddShortcutDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_shortcut_dialog_title)
                .setMessage(R.string.add_shortcut_dialog_msg)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the Activity as the Context. The broadcast is sent only on the
                        // positive button; No or cancel does nothing.
                        addShortcut(activity);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }

}
