/*
 * Callbacks for a download's start, progress, failure, cancel and success, each given the tag of
 * that download.
 */
package com.norvetra.activity.study.download;

/**
 * 学习资源下载的回调，tag 标识一次下载
 */
public interface IItemDownloadListener {

    void onStart(String tag);

    /**
     * @param progress 0 到 1
     */
    void onProgress(String tag, float progress);

    void onFailure(String tag, String msg);

    void onCancel(String tag);

    void onSuccess(String tag);
}
