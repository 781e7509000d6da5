/*
 * Downloads an APK in a background service and then opens the system installer for it. downloadApk
 * starts the service with a url extra, and onStartCommand passes it to download. download ignores
 * a second request, and it installs an existing APK right away if its label matches this app and
 * its version code is higher. Otherwise it fetches the file into a cache file named from the url's
 * hash and copies it to the resource directory. A NoticeViewDownload notification shows progress
 * and results. A receiver stops the service on the cancel action, and onDestroy then cancels the
 * request. Both the success and the error callbacks end with stopSelf.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeViewDownload;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.CustomFileCallBack;
import com.pridaza.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateService extends Service {
    /**
     * This is set when a request is built and cleared only in onDestroy, so one service instance
     * never starts a second download.
     */
    private RequestCall mRequestCall;
    private NoticeViewDownload noticeView;
    /**
     * Holds the final APK path under BasePath.RESOURCE_PATH. download sets it, and installApk and
     * the response callback read it.
     */
    private String apkFilePath;
    private String CANCEL_DOWNLOAD = "cancel_download";
    private String INSTALL_ACTION = "click_install";
    private int UPDATE_NOTICE_ID = 10086;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter(CANCEL_DOWNLOAD);
        intentFilter.addAction(INSTALL_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
        noticeView = new NoticeViewDownload(this);
    }

    public static void downloadApk(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Helper.log("onStartCommand:" + UPDATE_NOTICE_ID);
        // A null intent is ignored. START_NOT_STICKY stops the system from recreating the service
        // after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            this.download(url);
        }

        return START_NOT_STICKY;
    }

    private void download(String url) {
        if (mRequestCall != null) {
            Helper.toast(this, this.getString(R.string.downloading));
        } else {
            noticeView.start(this, getString(R.string.downloading));
            // When the url ends in ".apk", the file name is its last path segment, so
            // ".../files/app-release.apk" gives "app-release.apk". Otherwise the default name is
            // kept. The temp name comes from hashCode, which can be negative, as in "-1234.apk".
            String fileName = "jxzs.apk";
            String tempFileName = url.hashCode() + ".apk";
            if (url.endsWith(".apk")) {
                String[] split = url.split("/");
                fileName = split[split.length - 1];
            }

            String dirPath = BasePath.RESOURCE_PATH;
            File ff = new File(dirPath);
            if (!ff.exists()) {
                ff.mkdirs();
            }

            // The directory and file name are joined directly, so RESOURCE_PATH must end with a
            // separator.
            this.apkFilePath = dirPath + fileName;
            // A file that passes apkFileDownloaded is installed without any network request.
            // Otherwise any file at that path is deleted, along with any leftover temp file,
            // before the download starts.
            if (this.apkFileDownloaded(apkFilePath)) {
                this.installApk();
            } else {
                FileManager.getInstance().deleteFile(this.apkFilePath);
                File tempFile = new File(BasePath.CACHE_PATH, tempFileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                Helper.toast(this, this.getString(R.string.download_start));
                CustomFileCallBack callBack = new CustomFileCallBack(BasePath.CACHE_PATH, tempFileName) {
                    // This starts at -1 so the first report gets through. After that, only a
                    // change in the whole percent is forwarded, so 0.421 and 0.428 both map to 42
                    // and only the first one updates the view.
                    int oldProgress = -1;

                    public void onBefore(Request request) {
                        super.onBefore(request);
                        UpdateService.this.updateProgress(0);
                    }

                    public void inProgress(float progress, long total) {
                        int value = (int) (progress * 100.0F);
                        if (this.oldProgress != value) {
                            this.oldProgress = value;
                            UpdateService.this.updateProgress(value);
                        }
                    }

                    public void onError(Call call, Exception e) {
                        // A cancelled call shows no failure alert. Either way, the service stops
                        // itself.
                        if (!call.isCanceled()) {
                            UpdateService.this.noticeView.failedAlert(UpdateService.this.getString(R.string.download_failed_msg));
                            UpdateService.this.mRequestCall.cancel();
                        }

                        UpdateService.this.stopSelf();
                    }

                    public void onResponse(File response) {
                        File file = new File(UpdateService.this.apkFilePath);
                        File path = new File(file.getParent());
                        if (!path.exists()) {
                            path.mkdirs();
                        }

                        // The download lands in the cache file and is then copied to apkFilePath.
                        // Install runs only if the copy succeeds, and the service stops in both
                        // cases.
                        boolean c = FileManager.getInstance().fileChannelCopy(response, file);
                        if (c) {
                            Helper.log("fileSize:" + FileManager.getInstance().formatFileSize(file.length()) + ", " + file.length());
                            UpdateService.this.noticeView.success(UpdateService.this.getString(R.string.download_success_msg));
                            UpdateService.this.installApk();
                        }

                        UpdateService.this.stopSelf();
                    }
                };
                this.mRequestCall = OkHttpUtils.get().url(url).build();
                this.mRequestCall.execute(callBack);
            }
        }
    }

    /**
     * Stopping the service is enough, because onDestroy cancels the notification and the running
     * request.
     */
    private void cancelDownload() {
        this.stopSelf();
    }

    private void updateProgress(int progress) {
        Helper.log("updateProgress:" + progress);
        this.noticeView.updateProgress(progress);
    }

    private void installApk() {
        File file = new File(this.apkFilePath);
        Helper.log("installApk:" + this.apkFilePath + "  exists:" + file.exists());
        if (file.exists()) {
            // From API 26 (O), the app needs permission to install unknown apps. Without it, this
            // package's settings screen is opened, and the install intent is sent right after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean installAllowed = this.getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    this.installApk(file);
                } else {
                    Intent install = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.getPackageName()));
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(install);
                    this.installApk(file);
                }
            } else {
                this.installApk(file);
            }
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String authority = this.getPackageName() + ".provider";
            Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(), authority, file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        this.startActivity(intent);
    }

    /**
     * Returns true only when the file parses as an APK, its label equals app_name, and its
     * versionCode is higher than the installed one. So installed 41 with file 42 gives true, and
     * 42 with 42 gives false. sourceDir and publicSourceDir point at the archive so that
     * getApplicationLabel can read the label from it.
     */
    private boolean apkFileDownloaded(String path) {
        PackageManager pm = this.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 1);
        if (pkgInfo == null) {
            return false;
        } else {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            String pck_Name = appInfo.packageName;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String verName = pkgInfo.versionName;
            int verCode = pkgInfo.versionCode;
            if (!this.getString(R.string.app_name).equals(appName)) {
                return false;
            } else {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                    int currentVersionCode = packageInfo.versionCode;
                    Helper.log(String.format("fileSize PackageName:%s, Vesion: %s, AppName: %s, versionCode: %d",
                            pck_Name, verName, appName, verCode));
                    return currentVersionCode < verCode;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    public void onDestroy() {
        // The notification and the request are cancelled before the receiver is unregistered.
        noticeView.cancelDownload();
        if (this.mRequestCall != null) {
            this.mRequestCall.cancel();
            this.mRequestCall = null;
        }

        System.out.println("Received Cancelled onDestroy");
        this.unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Only the cancel action has an effect. The install action passes the filter but does nothing.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            System.out.println("Received Cancelled Event:" + intent.getAction());
            if (intent.getAction().equals(UpdateService.this.CANCEL_DOWNLOAD)) {
                UpdateService.this.cancelDownload();
            } else if (intent.getAction().equals(UpdateService.this.INSTALL_ACTION)) {
                ;
            }

        }
    };
}
