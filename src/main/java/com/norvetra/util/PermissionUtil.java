/*
 * Builds the permission prompt dialogs and opens system settings screens. The dialogs come from
 * DialogUtil.getDialog with a settings button and a clear button, and none of them can be
 * dismissed by touching outside.
 */
package com.norvetra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pridaza.chs.R;

public class PermissionUtil {
    /**
     * The message is shown as given, and the back key cannot close this dialog.
     */
    public static void showLocationPermissionDialog(Context context, String message, DialogUtil.AlertDialogListener listener) {
        String sureStr = context.getString(R.string.permission_sett_btn);
        String clearStr = context.getString(R.string.clear_str);
        Dialog dialog = DialogUtil.getDialog(context, message, sureStr, clearStr, listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The app name and the message are passed as the first and second arguments to the
     * permission_tips format. The returned dialog is not yet shown and can still be cancelled with
     * the back key.
     */
    public static Dialog getPermissionDialog(Context context, String message, DialogUtil.AlertDialogListener listener) {
        String titleStr = context.getString(omrecorder.R.string.app_name);
        titleStr = String.format(context.getString(R.string.permission_tips), titleStr, message);
        String sureStr = context.getString(R.string.permission_sett_btn);
        String clearStr = context.getString(R.string.clear_str);
        Dialog dialog = DialogUtil.getDialog(context, titleStr, sureStr, clearStr, listener);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showPermissionDialog(Context context, String message, DialogUtil.AlertDialogListener listener) {
        Dialog dialog = getPermissionDialog(context, message, listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK lets the call work
     * from a context that is not an activity.
     */
    public static final void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the system location settings screen with the same category and flag.
     */
    public static final void openLocationServiceSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
