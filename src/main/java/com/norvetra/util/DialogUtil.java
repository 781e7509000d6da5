/*
 * Builds dialogs from layout resources with the R.style.myDialog theme and wires their buttons and
 * list items to caller listeners. Every click handler dismisses the dialog and forwards the click.
 * Only showSimpleDialog calls the listener before dismissing. The show methods display the dialog
 * at once, while the getDialog overloads return it unshown for the caller to show. Most widths
 * come from getDialogWidth, the display width less Helper.dip2px(context, 50). The content
 * getDialog uses 80% of the display width instead.
 */
package com.norvetra.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridaza.chs.R;

import java.util.Arrays;
import java.util.List;

public class DialogUtil {

    /**
     * Unlike the other methods, the listener runs before dismiss and is not null-checked, so it
     * must be non-null.
     */
    public static void showSimpleDialog(Context context, String buttonText, final OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_button_layout, null);
        Button button = (Button) layout.findViewById(R.id.dialog_sure_btn);
        button.setText(buttonText);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Width and centring are applied to the window's attributes after show(), on the window
        // that is already displayed.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(context);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }

    /**
     * One-button variant of the sure-alert layout: the clear button is always hidden, and a null
     * listener just dismisses.
     */
    public static void showSimpleSureDialog(Context context, String titleStr, String buttonText,
            final OnClickListener listener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_sure_alert, null);
        TextView titleView = (TextView) mView.findViewById(R.id.title_view);
        titleView.setText(titleStr);
        Button sureButton = (Button) mView.findViewById(R.id.sure_btn);
        sureButton.setText(buttonText);
        Button clearButton = (Button) mView.findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = getDialogWidth(context);
        params.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
    }

    /**
     * Uses the layout with a content line. An outside touch does not close it, so only the two
     * buttons or back can. The clear button hides when clearText is null or empty. Example: a
     * display 1080 px wide gives 864 px.
     */
    public static Dialog getDialog(Context context, String title, String content, String sutText, String clearText,
            final AlertDialogListener mAlertDialogListener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView titleView = (TextView) mView.findViewById(R.id.title_view);
        titleView.setText(title);
        TextView contentView = (TextView) mView.findViewById(R.id.content_view);
        contentView.setText(content);
        TextView sureButton = (TextView) mView.findViewById(R.id.sure_btn);
        sureButton.setText(sutText);
        TextView clearButton = (TextView) mView.findViewById(R.id.clear_btn);
        clearButton.setText(clearText);
        clearButton.setVisibility(TextUtils.isEmpty(clearText) ? View.GONE : View.VISIBLE);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onSureClick();
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onClearClick();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Sized at 80% of the display width rather than through getDialogWidth.
        params.width = (int) (DeviceUtil.getDisplayWidth(context) * 0.8f);
        params.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        return mDialog;
    }

    /**
     * Same as the content variant but built on dialog_sure_alert with no content text. An outside
     * touch closes it, and its width comes from getDialogWidth.
     */
    public static Dialog getDialog(Context context, String title, String sutText, String clearText,
            final AlertDialogListener mAlertDialogListener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_sure_alert, null);
        TextView titleView = (TextView) mView.findViewById(R.id.title_view);
        titleView.setText(title);
        Button sureButton = (Button) mView.findViewById(R.id.sure_btn);
        sureButton.setText(sutText);
        Button clearButton = (Button) mView.findViewById(R.id.clear_btn);
        clearButton.setText(clearText);
        clearButton.setVisibility(TextUtils.isEmpty(clearText) ? View.GONE : View.VISIBLE);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (null != mAlertDialogListener) {
                    mAlertDialogListener.onSureClick();
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (null != mAlertDialogListener) {
                    mAlertDialogListener.onClearClick();
                }
            }
        });
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = getDialogWidth(context);
        params.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        return mDialog;
    }

    /**
     * Fills both buttons from the sure_str and clear_str string resources.
     */
    public static Dialog getDialog(Context context, String title, final AlertDialogListener mAlertDialogListener) {
        return getDialog(context, title, context.getString(R.string.sure_str), context.getString(R.string.clear_str),
                mAlertDialogListener);
    }

    public static void showSureDialog(Context context, String title, final AlertDialogListener mAlertDialogListener) {
        getDialog(context, title, mAlertDialogListener).show();
    }

    /**
     * Tapping the save button dismisses first and then hands the URL to Helper.savePhoto with the
     * same context.
     */
    public static void showSavePhoto(final Context context, final String imageURL) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_save_image, null);
        View saveImageBtn = mView.findViewById(R.id.save_image_btn);
        saveImageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Helper.savePhoto(context, imageURL);
            }
        });
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = getDialogWidth(context);
        mDialog.show();
    }

    public static void showListDialog(Context context, String title, String[] values,
            AdapterView.OnItemClickListener itemListener) {
        // Arrays.asList wraps the array in a fixed-size list view rather than copying it.
        showListDialog(context, true, title, Arrays.asList(values), itemListener);
    }

    public static void showListDialog(Context context, String title, List<String> values,
            AdapterView.OnItemClickListener itemListener) {
        showListDialog(context, true, title, values, itemListener);
    }

    /**
     * canceledOnBackAndTouch controls both back-key and outside-touch cancelling. Both public
     * overloads pass true.
     */
    private static void showListDialog(Context context, boolean canceledOnBackAndTouch, String title,
            final List<String> values, final AdapterView.OnItemClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        TextView titleView = (TextView) view.findViewById(R.id.item_title_view);
        TextView gapView = (TextView) view.findViewById(R.id.item_gap_view);
        // With no title, the gap view hides too, so the list starts at the top of the dialog.
        if (TextUtils.isEmpty(title)) {
            gapView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            gapView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        ListView listView = (ListView) view.findViewById(R.id.dialog_list_view);
        listView.setAdapter(new DialogListAdapter(values));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before forwarding; the item listener is not null-checked and must be
                // supplied.
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        dialog.setCancelable(canceledOnBackAndTouch);
        dialog.setCanceledOnTouchOutside(canceledOnBackAndTouch);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(context);
        params.height = LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Example: if Helper.dip2px(context, 50) returns 150 on a display 1080 px wide, the dialog is
     * 930 px wide.
     */
    private static int getDialogWidth(Context context) {
        int padding = Helper.dip2px(context, 50);
        int dialogWidth = DeviceUtil.getDisplayWidth(context) - padding;
        return dialogWidth;
    }

    private static int getDialogMaxHeight(Context context) {
        int padding = Helper.dip2px(context, 100);
        int maxDialogHeight = DeviceUtil.getDispalyHeight(context) - padding;
        return maxDialogHeight;
    }

    /**
     * onSureClick is called from the sure button and onClearClick from the clear button, each
     * after the dialog has been dismissed.
     */
    public interface AlertDialogListener {
        public void onSureClick();

        public void onClearClick();
    }

}
