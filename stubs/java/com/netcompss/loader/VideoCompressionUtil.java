// Stand-in for netcompss (com.netcompss.loader, video compression, not served): no encoder; compress() copies the video to the output path and reports success.
package com.netcompss.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressionUtil {

    public interface VideoCompressionListener {
        void onProgress(int progress);

        void onFinish();

        void onSuccess(String out, String outPath);

        void onFailed();
    }

    private final String inPath;
    private final String outPath;
    private final VideoCompressionListener listener;
    private volatile boolean exited;

    public VideoCompressionUtil(Context context, String inPath, String outPath, VideoCompressionListener listener) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.listener = listener;
    }

    /** Copies on a worker thread; the listener hears progress 100, then success or failure, on the main thread. */
    public void compress() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied = copy();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exited) {
                            return;
                        }
                        listener.onFinish();
                        if (copied) {
                            listener.onProgress(100);
                            listener.onSuccess(outPath, outPath);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops reporting to the listener. */
    public void exit(Context context) {
        exited = true;
    }

    private boolean copy() {
        File out = new File(outPath);
        out.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(inPath); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
