/*
 * Shows a progress box and uploads one CloudFile to a cloud bucket when the box is shown. The
 * Builder collects the file, bucket, listener and cancelable flag. Showing the dialog runs
 * onCreate and then upload, which posts the file as the "File" part and updates the progress text.
 * The listener gets onSuccess with the returned Url only when ResultCode is 1; otherwise it gets
 * onFailed with a message.
 */
package com.norvetra.library.ucloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;

import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 上传文件到云存储空间（bucket）的进度框：显示时开始上传，结果交给 OnUploadDialogListener，成功时给出文件的地址。
 */
public class UploadFileDialog extends Dialog {
    /**
     * 存储空间的上传地址：存储空间名和 key 接在后面
     */
    private static final String UPLOAD_URL = "https://%1$s.ufile.example/api/ufile/%1$s/%2$s";

    private final CloudFile file;
    private final String bucketName;
    private final OnUploadDialogListener listener;
    private TextView progressView;

    /**
     * Copies the Builder's settings, so changing the Builder after create does not affect this
     * dialog.
     */
    private UploadFileDialog(Builder builder) {
        super(builder.context);
        file = builder.file;
        bucketName = builder.bucketName;
        listener = builder.listener;
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built in code, so there is no layout file to change.
        progressView = new TextView(getContext());
        progressView.setGravity(Gravity.CENTER);
        int padding = Helper.dip2px(getContext(), 24);
        progressView.setPadding(padding, padding, padding, padding);
        progressView.setText("上传中 0%");
        setContentView(progressView);
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first show before this line, so progressView exists by
        // the time upload updates it. Each call to show starts another upload.
        upload();
    }

    private void upload() {
        PridazaHttpParams params = new PridazaHttpParams();
        try {
            // A missing file is reported through onFailed and no request is sent.
            params.put("File", file.getFile());
        } catch (FileNotFoundException e) {
            listener.onFailed(this, "文件不存在");
            return;
        }
        // The bucket name fills both %1$s slots and the key fills %2$s, so both must be set on the
        // Builder.
        String url = String.format(UPLOAD_URL, bucketName, file.getKey());
        PridazaClient.post(getContext(), url, params, new RequestInterface() {
            @Override
            public void onProgress(int progress) {
                progressView.setText("上传中 " + progress + "%");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // The server's JSON decides the result even when the HTTP request itself succeeds:
                // only a ResultCode of 1 counts as success, and any other code sends ErrorInfo to
                // onFailed.
                if (json.optInt("ResultCode") == 1) {
                    listener.onSuccess(UploadFileDialog.this, json.optJSONObject("Result").optString("Url"));
                } else {
                    listener.onFailed(UploadFileDialog.this, json.optString("ErrorInfo"));
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailed(UploadFileDialog.this, string);
            }
        });
    }

    public interface OnUploadDialogListener {
        void onSuccess(Dialog dialog, String url);

        void onFailed(Dialog dialog, String message);
    }

    /**
     * cancelable defaults to true. create does not check for missing fields, so setFile,
     * setTargetBucketName and setOnUploadDialogListener must be called before show.
     */
    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private CloudFile file;
        private String bucketName;
        private OnUploadDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setFile(CloudFile file) {
            this.file = file;
            return this;
        }

        public Builder setTargetBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public Builder setOnUploadDialogListener(OnUploadDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public UploadFileDialog create() {
            return new UploadFileDialog(this);
        }
    }
}
