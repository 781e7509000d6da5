/*
 * An abstract download callback that hands the destination folder and file name unchanged to
 * OkHttp's FileCallBack, which writes the response there.
 */
package com.norvetra.util.download;

import com.zhy.http.okhttp.callback.FileCallBack;

/**
 * 下载文件的回调：把响应保存为 destDir/destFileName，调用方实现 onError/onResponse，
 * 需要时重写 onBefore/inProgress。
 */
public abstract class CustomFileCallBack extends FileCallBack {

    public CustomFileCallBack(String destDir, String destFileName) {
        super(destDir, destFileName);
    }
}
