/*
 * Downloads a file over HTTP GET through OkHttpUtils and forwards the callbacks to a simpler
 * IDownloadListener. One shared instance is used. onStart fires before the request and progress is
 * reported as a whole percentage. An error is reported only when the call was not canceled.
 */
package com.norvetra.http;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class IDownloadManager {


	private IDownloadManager() {
	}

	private static IDownloadManager mIDownloadManager;

	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static IDownloadManager getInstance() {
		if (mIDownloadManager == null) {
			mIDownloadManager = new IDownloadManager();
		}
		
		return mIDownloadManager;
	}

	public interface IDownloadListener {
		public void onSuccess(File file);

		public void inProgress(int progress);

		public void onError();

		public void onStart();
	}

	/**
	 * The file is written as fileName under the directory path. The listener may be null, in which
	 * case the download still runs with no callbacks.
	 */
	public void startDownload(String url, String path, String fileName, final IDownloadListener mIDownloadListener) {

		OkHttpUtils.get()//
				.url(url)//
				.build()//
				.execute(new FileCallBack(path, fileName){

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						
						if (null != mIDownloadListener) {
							mIDownloadListener.onStart();
						}

					}

					@Override
					public void inProgress(float progress, long total) {
						if (null != mIDownloadListener) {
							// A fraction is scaled to a percentage and truncated by the int cast,
							// so 0.427 becomes 42.
							mIDownloadListener.inProgress((int) (100 * progress));
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (call.isCanceled()) {// 已取消的下载不回调
							
						} else {
							if (null != mIDownloadListener) {
								mIDownloadListener.onError();
							}
						}
						

					}

					@Override
					public void onResponse(File response) {
						if (null != mIDownloadListener) {
							mIDownloadListener.onSuccess(response);
						}
						

					}

				});
	}
}
