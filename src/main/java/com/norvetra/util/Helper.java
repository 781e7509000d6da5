/*
 * Static helpers used across the app: debug logging gated on BuildConfig.LOG_DEBUG, toasts,
 * dp-to-pixel conversion, network and language checks, a first-launch flag kept in
 * SharedPreferences, soft-keyboard control, temp and media paths under BasePath, saving and
 * downloading images, removing link underlines, and copying to the clipboard. The only state
 * shared between calls is the "AppFirstState" preferences file. The adapters in this code call
 * dip2px to size the views they build.
 */
package com.norvetra.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BasePath;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.pridaza.chs.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 常用工具
 */
public final class Helper {
    private static final String TAG = "norvetra";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            // String.valueOf lets a null msg be logged as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logLifecycle(String msg) {
        log("lifecycle", msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected network counts, Wi-Fi or otherwise, unlike DeviceUtil.isWifiOpen.
        return info != null && info.isConnected();
    }

    public static boolean isChinese(Context context) {
        // Matches on the language code, which Locale.getLanguage gives as "zh" for Chinese in any
        // region.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the version name fixed at build time if the package cannot be looked
            // up.
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * True on the first launch only: the first call records that the app has run.
     */
    public static boolean getAppFirstState(Context context) {
        // apply writes to disk in the background, but later reads through these preferences see
        // false at once. Clearing app data brings the true result back.
        SharedPreferences preferences = context.getSharedPreferences("AppFirstState", Context.MODE_PRIVATE);
        boolean first = preferences.getBoolean("isFirst", true);
        if (first) {
            preferences.edit().putBoolean("isFirst", false).apply();
        }
        return first;
    }

    /**
     * The class talk (3, or -1 where the chat screens open it without a mailbox) keeps the user's
     * own chat database; other mailboxes get their own.
     */
    public static String formatDatabaseName(int type, String name) {
        // For example, type 2 with name "u1" gives "u1_2", while types 3 and -1 return the name
        // unchanged.
        return type == 3 || type == -1 ? name : name + "_" + type;
    }

    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used, which still closes the
        // keyboard for this window.
        hideInputMethod(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideInputMethod(View view) {
        hideInputMethod(view.getContext(), view);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputMethod(View view) {
        showInputMethod(view.getContext(), view);
    }

    public static void showInputMethod(Context context, View view) {
        // The view must hold focus for showSoftInput to attach the keyboard to it.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getTempImagePath() {
        // A random UUID gives a new name on every call so temp files do not collide; no file is
        // created here.
        return BasePath.CACHE_PATH + UUID.randomUUID() + ".jpg";
    }

    public static String getTempVideoPath() {
        return BasePath.CACHE_PATH + UUID.randomUUID() + ".mp4";
    }

    public static String getTempVoicePath() {
        return BasePath.CACHE_PATH + UUID.randomUUID() + ".amr";
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Makes the parent folders, then writes a JPEG at quality 90. Returns the result of compress,
     * or false on any exception.
     */
    public static boolean savePic(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads a network image into the camera folder, where the gallery finds it.
     */
    public static void savePhoto(final Context context, String imageUrl) {
        // The file goes into BasePath.MEDIA_PATH, named from MD5.encrypt of the URL, and on
        // success the saved path is shown as a toast.
        String path = BasePath.MEDIA_PATH + MD5.encrypt(imageUrl) + ".jpg";
        PridaZaDownload.getInstance().download(imageUrl, path, new PridaZaDownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                toast(context, filePath);
            }
        });
    }

    public static void removeUnderlines(TextView textView) {
        // Works on a SpannableString copy, so the spans can be edited whatever kind of text the
        // TextView holds.
        Spannable text = new SpannableString(textView.getText());
        // Each URLSpan is replaced by an anonymous subclass with the same URL and range that draws
        // without an underline. getSpans returns an array before the loop starts, so removing and
        // adding spans does not disturb the loop.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        // The text has to be set again, because the edits were made on a copy.
        textView.setText(text);
    }

    public static String getMediaPathOfVideo(String url) {
        return BasePath.MEDIA_PATH + formatVideoUrl(url) + ".mp4";
    }

    public static String formatAudioUrl(String url) {
        return BasePath.CHAT_PATH + MD5.encrypt(url);
    }

    public static String formatVideoUrl(String url) {
        return MD5.encrypt(url);
    }

    public static String formatSendMessage(String text) {
        // Only strips leading and trailing whitespace, so a blank message becomes an empty string.
        return text.trim();
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and setPrimaryClip replaces whatever the clipboard held
        // before.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
