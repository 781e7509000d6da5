/*
 * Asks the user to accept the user agreement and the privacy policy. checkProtocal reads an
 * isFirstRun flag, true by default, from the LoginProtocal preferences and either shows the
 * consent dialog or calls onSureClick at once. Agreeing writes false, so later checks skip the
 * dialog. Declining, by button or back key, calls onClearClick and leaves the flag set, so the
 * dialog returns next time. Two highlighted phrases in the dialog open the agreement and privacy
 * pages in WebActivity.
 */
package com.norvetra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvetra.WebActivity;
import com.pridaza.chs.R;

public class ProtocolDialog {
    private Context context;
    private DialogUtil.AlertDialogListener listener;

    public ProtocolDialog(Context context) {
        this.context = context;
    }

    /**
     * The listener is kept in a field because the dialog's buttons call it later; it must be
     * non-null on either path.
     */
    public void checkProtocal(DialogUtil.AlertDialogListener listener) {
        this.listener = listener;
        boolean show = getUserProtocal();
        if(show) {
            showProtocalDialog();
        }else {
            listener.onSureClick();
        }
    }

    private boolean getUserProtocal() {
        SharedPreferences pref = context.getSharedPreferences("LoginProtocal",Context.MODE_PRIVATE);
        return pref.getBoolean("isFirstRun", true);
    }

    private void setUserProtocal(boolean flag) {
        SharedPreferences pref = context.getSharedPreferences("LoginProtocal",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstRun", flag);
        // commit writes synchronously, so the flag is on disk before onSureClick runs.
        editor.commit();
    }

    private void showProtocalDialog() {
        SpannableStringBuilder mBuilder = getProtocalContent("您可通过阅读完整的《用户协议》及《隐私政策》了解详细信息。如果同意，请点击‘同意’开始接受我们的服务。");

        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_protocal_layout,null);
        TextView title = (TextView) mView.findViewById(R.id.title_view);
        title.setText("用户协议与服务政策");

        TextView content = (TextView) mView.findViewById(R.id.content_view);
        TextView content_link = (TextView) mView.findViewById(R.id.content_link);
        String tips = "我们将依据《用户协议》及《隐私政策》来帮助您了解我们在手机、使用、存储和共享您个人信息的情况以及您想用的相关权利。\n"
                + "请你务必审慎阅读、充分了解《用户协议》及《隐私政策》各条款，我们需要收集你的设备信息，操作日志等个人信息。你可以在‘设置’中查看、变更。";
        content.setText(tips);
        // LinkMovementMethod lets taps on the ClickableSpans reach their onClick.
        content_link.setMovementMethod(LinkMovementMethod.getInstance());
        content_link.setText(mBuilder, TextView.BufferType.SPANNABLE);

        TextView sureBtn = (TextView) mView.findViewById(R.id.sure_btn);
        TextView clearBtn = (TextView) mView.findViewById(R.id.clear_btn);


        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                setUserProtocal(false);
                listener.onSureClick();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClearClick();
            }
        });
        mDialog.setContentView(mView);
        // Outside touches are blocked. The back key cancels the dialog, which counts as declining.
        mDialog.setCanceledOnTouchOutside(false);
        // Only cancel runs this, not dismiss, so neither button handler reports twice.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClearClick();
            }
        });
        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // The dialog is 80% of the width DeviceUtil.getDisplayWidth returns, for example 864 for
        // 1080, and as tall as its content.
        params.width = (int) (DeviceUtil.getDisplayWidth(context) * 0.8f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(params);
        mDialog.show();
    }

    /**
     * Marks the first and last 《 in message as clickable, blue, non-underlined links six
     * characters long, which is the length of each title. With the message used above, the spans
     * run from 9 to 15, covering 《用户协议》, and from 16 to 22, covering 《隐私政策》. The message must
     * contain 《, because indexOf returning -1 would give setSpan a negative start.
     */
    public SpannableStringBuilder getProtocalContent(String message) {
        SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        mBuilder.append(message);
        // 设置子串的显示方式
        String title1 = "《用户协议》";
        int start1 = message.indexOf("《");
        mBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickProtocal();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, start1, start1 + title1.length(), 0);

        String title2 = "《隐私政策》";
        int start2 = message.lastIndexOf("《");
        mBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, start2, start2 + title2.length(), 0);
        return mBuilder;
    }

    private void onClickProtocal() {
        // clienttype is always 0 and oid comes from the app_old string resource; the resulting
        // address is passed to WebActivity.openWebPage.
        String protocal_url = String.format("https://api.app-host.example/api/protocal.ashx?clienttype=%1$s&oid=%2$s", 0, context.getString(R.string.app_old));
        WebActivity.openWebPage(context, protocal_url);
    }

    private void onClickPrivacy() {
        // Uses the same query parameters as the agreement page, on the privacy endpoint.
        String privacy_url = String.format("https://api.app-host.example/api/privacy.ashx?clienttype=%1$s&oid=%2$s", 0, context.getString(R.string.app_old));
        WebActivity.openWebPage(context, privacy_url);
    }

}
