/*
 * Downscales photos in two ways. toCompress passes paths to the Luban library, which compresses
 * them asynchronously into BasePath.CACHE_PATH and reports through an ICompressListener.
 * scalePhoto and scaleBitmap instead decode a smaller bitmap with BitmapFactory: they read the
 * image bounds first, derive inSampleSize from the shorter side in getSampleSize, and then decode
 * again. scalePhoto writes the result as JPEG through saveBitmap, while scaleBitmap returns it.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norvetra.base.BasePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ScalePhoto {
    /**
     * Shorter-side target in pixels, used as the divisor in getSampleSize by scalePhoto and by the
     * one-argument scaleBitmap.
     */
    public static final int MIN = 640;//短边限制为640

    /**
     * Compresses every path in the list with the same settings as the single-path overload. The
     * listener only forwards Luban's start, success and error events, so it must be non-null.
     */
    public static void toCompress(Context context, ArrayList<String> paths, ICompressListener listener) {
        Luban.with(context)
                .load(paths)
                // 忽略不压缩图片的大小
                .ignoreBy(100)
                // 设置压缩后文件存储位置
                .setTargetDir(BasePath.CACHE_PATH)
                //设置当前图片不压缩
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false leaves a file uncompressed: empty paths and any path
                        // ending in .gif are skipped, matched case-insensitively so .GIF is
                        // skipped too.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onSuccess(File file) {
                        listener.onSuccess(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }
                }).launch();
    }

    public static void toCompress(Context context, String path, ICompressListener listener) {
        Luban.with(context).load(path)
                // 忽略不压缩图片的大小
                .ignoreBy(100)
                // 设置压缩后文件存储位置
                .setTargetDir(BasePath.CACHE_PATH)
                //设置当前图片不压缩
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onSuccess(File file) {
                        listener.onSuccess(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }
                }).launch();
    }

    //任意比例的图片，参数依次是源图片路径，输出路径
    public static void scalePhoto(String srcPath, String newPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //不进行图片解析，不占用内存
        newOpts.inJustDecodeBounds = true;
        // 得到图片的宽，高
        BitmapFactory.decodeFile(srcPath, newOpts);
        // Must be reset before the second decode, or that decode would again read only the bounds
        // and return no bitmap.
        newOpts.inJustDecodeBounds = false;
        //计算成比例后的图片的宽和高
        newOpts.inSampleSize = getSampleSize(newOpts, MIN);
        // Null when the file is missing or is not a decodable image, and then nothing is written
        // to newPath.
        Bitmap bmp = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bmp != null) {
            ScalePhoto.saveBitmap(bmp, newPath);
            // The bitmap is not used after saving, so its pixel memory is released here.
            bmp.recycle();
        }
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap scaleBitmap(String path) {
        return scaleBitmap(path, MIN);
    }

    /**
     * Same bounds-then-decode sequence as scalePhoto but with a caller-chosen target, returning
     * the bitmap (null if decoding fails) instead of saving it.
     */
    public static Bitmap scaleBitmap(String path, int min) {  // path是图片资源路径
        //转换位图方法（用这种方式），更好的节约内存！
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //不进行图片解析，不占用内存
        newOpts.inJustDecodeBounds = true;
        // 得到图片的宽，高
        BitmapFactory.decodeFile(path, newOpts);
        newOpts.inJustDecodeBounds = false;
        //计算成比例后的图片的宽和高
        newOpts.inSampleSize = getSampleSize(newOpts, min);
        return BitmapFactory.decodeFile(path, newOpts);
    }

    /**
     * Divides the shorter side by size and rounds to nearest. A 4000x3000 image with size 640
     * gives 3000/640 = 4.69, so 5. A 400x300 image gives 0.47, so 0, which BitmapFactory treats as
     * no downsampling. A square image uses its height.
     */
    private static int getSampleSize(BitmapFactory.Options opt, int size) {
        int sampleSize;
        int w = opt.outWidth;
        int h = opt.outHeight;
        if (w >= h) {
            sampleSize = Math.round(h / (float) size);
        } else {
            sampleSize = Math.round(w / (float) size);
        }
        return sampleSize;
    }

    /**
     * Creates missing parent directories, then writes the bitmap as JPEG at quality 75. IO
     * failures are only printed, so callers get no signal that the file was not written.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream fos = null;
        try {
            File imageFile = new File(filePath);
            File file = imageFile.getParentFile();
            if (!file.exists()) {
                file.mkdirs();
            }
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback contract used by toCompress, mapped one-to-one from Luban's OnCompressListener.
     */
    public interface ICompressListener {
        /**
         * Fired when the compression is started, override to handle in your own code
         */
        void onStart();

        /**
         * Fired when a compression returns successfully, override to handle in your own code
         */
        void onSuccess(File file);

        /**
         * Fired when a compression fails to complete, override to handle in your own code
         */
        void onError(Throwable e);
    }
}
