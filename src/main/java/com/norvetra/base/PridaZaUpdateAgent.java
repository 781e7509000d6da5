/*
 * Checks for a newer app version and shows the upgrade prompt. updateVersion sends the key, client
 * type and version to the server and reports through NorvetraUpdateListener. A caller can pass the
 * download URL from onUpdateYes to showUpdateDialog. That dialog starts UpdateService.downloadApk
 * at once on Wi-Fi, and otherwise only after a second confirmation.
 */
package com.norvetra.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvetra.base.model.BaseModel;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.UpdateService;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import org.json.JSONObject;

/**
 * 版本升级检测与升级对话框
 */
public class PridaZaUpdateAgent {

    /**
     * updateVersion calls onFailed for a network failure, an unparseable response or a code of 0.
     * It calls onUpdateNo when UpdateType is 0, and onUpdateYes with the download URL for any
     * other UpdateType.
     */
    public interface NorvetraUpdateListener {

        void onFailed(String msg);

        void onUpdateNo();

        void onUpdateYes(String downloadUrl);
    }

    /**
     * 显示升级对话框
     */
    public static void showUpdateDialog(final Context context, final String appUrl) {
        // A null context returns silently, so no dialog is shown and no download starts.
        if (context == null) return;

        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.upgrade_layout,null);
        TextView mUpgradeBtn = (TextView) mView.findViewById(R.id.upgrade_btn);
        mView.findViewById(R.id.upgrade_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade dialog is dismissed before either download path. In the non-Wi-Fi
                // path, only the confirm button of the second dialog starts a download.
                mDialog.dismiss();
                if (DeviceUtil.isWifiOpen(context)) {
                    UpdateService.downloadApk(context, appUrl);
                } else {
                    DialogUtil.showSimpleSureDialog(context, "当前非wifi环境，是否升级？", "继续升级", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Helper.toast(context, "开始下载");
                            UpdateService.downloadApk(context, appUrl);
                        }
                    });
                }
            }
        });
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        // 控制大小
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the display width minus the pixel value Helper.dip2px gives for 50, leaving a
        // margin on both sides. Height wraps the content.
        lp.width = DeviceUtil.getDisplayWidth(context)- Helper.dip2px(context, 50);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // This later call overrides the earlier setCanceledOnTouchOutside(true), so touches
        // outside do not close the dialog. With the back key consumed below, only the two buttons
        // dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes a back-key event whose repeat count is 0, so the dialog
                // ignores it. Other keys and repeated events return false and get default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        mDialog.show();
    }

    /**
     * 检测版本是否可升级
     */
    public static void updateVersion(final Context context, String key, String clientType, String version,
                               final NorvetraUpdateListener listener) {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", key);
        params.put("ClientType", clientType);
        params.put("Version", version);

        PridazaClient.get(context, "https://api.app.example/api/GetNewVersion.ashx", params, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Without a listener, the parsed response is discarded and nothing else happens.
                if(listener == null){
                    return;
                }
                // A null result from baseValidate is reported through onFailed with an empty
                // message.
                BaseModel model = ParseJSON.baseValidate(response);
                if (model == null) {
                    listener.onFailed("");
                    return;
                }
                // A code of 0 means the server rejected the request, and its error text is passed
                // on through onFailed.
                if (model.getCode() == 0) {
                    listener.onFailed(model.getErrorInfo());
                    return;
                }
                JSONObject result = response.optJSONObject("Result");
                // optInt returns 0 when UpdateType is missing, so a missing field counts as "no
                // update". optString returns an empty string when UpdateUrl is absent.
                if (result.optInt("UpdateType") == 0) {
                    listener.onUpdateNo();
                } else {
                    String downloadUrl = result.optString("UpdateUrl");
                    listener.onUpdateYes(downloadUrl);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // Network-level failures reach the listener with the client's message, which is
                // guarded against a null listener just like the success path.
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }
        });
    }

}
