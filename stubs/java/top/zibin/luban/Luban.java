// Stand-in for Luban (top.zibin.luban, not served): compresses images with Bitmap.compress (JPEG, sampled by halves until the long side is under 2560 px) into the target directory.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Luban {
    private static final int QUALITY = 60;
    private static final int LONG_SIDE = 1280;
    private static final Random RANDOM = new Random();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        /** 不压缩的大小上限 (KB) */
        private int ignoreSize = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int size) {
            ignoreSize = size;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Compresses one after another off the main thread. For each image the listener gets
         * onStart, then onSuccess with the result file or onError, on the main thread.
         */
        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            // An empty path list reports nothing in this stub; Luban calls the listener's onError
            // with a NullPointerException when no image was loaded.
            for (final String path : paths) {
                // Every onStart is posted up front, so the listener hears all the starts before
                // any result; Luban posts each image's onStart from the worker, just before that
                // image is compressed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File file = compress(path);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(file);
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(e);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        /** Compresses every image on the calling thread, in order. */
        public List<File> get() throws IOException {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(compress(path));
            }
            return files;
        }

        /**
         * The original file comes back when the predicate refuses the path or the file is no
         * larger than ignoreBy KB (or missing).
         */
        private File compress(String path) throws IOException {
            File source = new File(path);
            if ((predicate != null && !predicate.apply(path))
                    || (ignoreSize > 0 && (!source.exists() || source.length() <= ignoreSize * 1024L))) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longSide / (options.inSampleSize * 2) >= LONG_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The bitmap is written as decoded, with no EXIF rotation; Luban turns JPEGs upright
            // by their orientation tag before compressing.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode: " + path);
            }

            // Without setTargetDir the output goes to a compressed folder under the cache
            // directory; Luban's default is a luban_disk_cache folder under the external cache
            // directory.
            File dir = targetDir != null ? new File(targetDir) : cacheDir();
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "" + RANDOM.nextInt(1000) + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }

        private File cacheDir() {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            return new File(base, "compressed");
        }
    }
}
