// Stand-in for okhttputils (com.zhy:okhttputils, not served): saves the response body to destFileDir/destFileName.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        byte[] buffer = new byte[8192];
        long sum = 0;
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                OkHttpUtils.getInstance().getDelivery().post(() -> inProgress(progress, total));
            }
        }
        return file;
    }
}
