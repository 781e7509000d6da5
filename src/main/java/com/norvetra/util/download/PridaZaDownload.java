/*
 * Singleton download manager keyed by an id: each id has at most one recorded RequestCall and a
 * list of listeners. A download streams the URL into a temp file under CACHE_PATH, copies it to
 * the target path, and fans start, progress, error, cancel and success events out to every
 * listener of the id. The error, cancel and completion paths drop the id's entries. A second
 * request for an id that is already recorded joins the running call instead of starting another.
 */
package com.norvetra.util.download;

import android.content.Intent;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PridaZaDownload {
	private Map<String, List<PridaZaDownloadListener>> httpListenerList = new HashMap<String, List<PridaZaDownloadListener>>();
	private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();
	private static PridaZaDownload mPridaZaDownload;

	private PridaZaDownload() {

	}

	public static PridaZaDownload getInstance() {
		if (mPridaZaDownload == null)
			mPridaZaDownload = new PridaZaDownload();
		return mPridaZaDownload;
	}

	/**
	 * 检查是否正在下载
	 * return true:正在下载  false:没有下载
	 */
	public boolean isDownloading(String id) {
		if(requestHandleList.get(id) != null){
			if(requestHandleList.get(id) != null){
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册监听器，监听同一个请求的多个观察者
	 * 
	 * @param id
	 * @param l
	 */
	public void registerListener(final String id,PridaZaDownloadListener l) {
		// A listener already in the list (by equals) is not added twice.
		if (httpListenerList.containsKey(id)) {
			List<PridaZaDownloadListener> list = httpListenerList.get(id);
			if (!list.contains(l))
				list.add(l);
		} else {
			List<PridaZaDownloadListener> list = new ArrayList<PridaZaDownloadListener>();
			list.add(l);
			httpListenerList.put(id, list);
		}
	}
	
	public void cancel(String id){
		if(requestHandleList.containsKey(id)){
			requestHandleList.get(id).cancel();
		}
		deleteCallback(id);
	}

	/**
	 * 移除该下载的请求和监听器
	 */
	private void deleteCallback(String id) {
		// Listeners are dropped only when a call is recorded for the id, so listeners registered
		// without a call stay in the map.
		if (requestHandleList.containsKey(id)) {
			httpListenerList.remove(id);
			requestHandleList.remove(id);
		}
	}

	/**
	 *下载文件到指定的位置
	 * @param url
	 * @param filePath
	 * @param id
	 * @param l
	 * @return
	 */
	private RequestCall download(final String url, final String filePath,final String id,PridaZaDownloadListener l) {
		Helper.log("filePath:"+filePath);
		// A repeat call for an id that is already downloading registers the new listener l and
		// returns the existing call.
		if(isDownloading(id)){
			registerListener(id, l);
			return requestHandleList.get(id);
		}
		// The temp file is named after the hashCodes of the URL and the id in CACHE_PATH, so
		// downloads with equal hashes share a file. Any stale copy is deleted first.
		final String tempName = url.hashCode() + "_" + id.hashCode();
		File tempFile = new File(BasePath.CACHE_PATH, tempName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		RequestCall call = OkHttpUtils.get().url(url).build();
		registerListener(id, l);
		call.execute(new CustomFileCallBack(BasePath.CACHE_PATH, tempName) {
			@Override
		    public void onBefore(Request request) {
				super.onBefore(request);
				updateStart(id);
		    }
			@Override
			public void inProgress(float progress, long total) {
				upldateProgress(id,progress,total);
				Helper.log("filePath:"+total);
			}

			@Override
			public void onError(Call call, Exception e) {
				// Cancelled calls are routed to updateCancel. Other errors pass the exception
				// message, or an empty string when there is no exception.
				if(call.isCanceled()){
					updateCancel(id);
				}else {
					updateError(id, e == null ? "" : e.getMessage());
				}
			}

			@Override
			public void onResponse(File response) {
				File file = new File(filePath);
				File parentFile = new File(file.getParent());
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				FileManager.getInstance().fileChannelCopy(response,file);
				// The list is fetched before deleteCallback removes it, so listeners are still
				// notified. If the list is already gone, the file is still copied but no one is
				// told.
				List<PridaZaDownloadListener> list = httpListenerList.get(id);
				if (list == null) {
					return;
				}
				deleteCallback(id);
				// Success is decided by whether the target file exists after the copy; otherwise
				// the no-argument onFailure fires.
				if (file.exists()) {
					for (PridaZaDownloadListener l : list) {
						l.onSuccess(filePath);
					}
				} else {
					for (PridaZaDownloadListener l : list) {
						l.onFailure();
					}
				}
			}
		});
		// The call is recorded only after execute returns.
		requestHandleList.put(id, call);
		return call;
	}
	
	/**
	 * 下载文件，并缓存到本地
	 * @param fileUrl
	 * @param filePath
	 * @param l
	 * @return
	 */
	public RequestCall download(final String fileUrl,final String filePath,PridaZaDownloadListener l) {
		// The URL doubles as the id, so two calls with the same URL share one download and the
		// second call's file path is ignored.
		return download(fileUrl,filePath,fileUrl,l);
	}

	/**
	 *下载已学习的学习模块
	 */
	public RequestCall download(final StudyItem studyItem, final String fileUrl,final String filePath) {
		Helper.log("filePath:"+filePath);
		// Keyed by the study item id. On success, a norvetra.action.download_study_success Intent
		// carrying the StudyItem is sent through NoticeManageCenter.
		return download(fileUrl,filePath,studyItem.getId(), new PridaZaDownloadListener() {
			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				Intent intent = new Intent("norvetra.action.download_study_success");
				intent.putExtra("StudyItem",studyItem);
				NoticeManageCenter.getInstance().sendNotice(intent);
			}
		});
	}
	
	
	private void updateStart(String id) {
		List<PridaZaDownloadListener> list = httpListenerList.get(id);
		if (list == null) {
			return;
		}
		for (PridaZaDownloadListener l : list) {
			l.onStart();
		}
	}
	/**
	 * Only progress is forwarded; total is dropped.
	 */
	private void upldateProgress(String id,float progress,long total) {
		List<PridaZaDownloadListener> list = httpListenerList.get(id);
		if (list == null) {
			return;
		}
		for (PridaZaDownloadListener l : list) {
			l.onProgress(progress);
		}
	}

	private void updateError(String id,String err) {
		List<PridaZaDownloadListener> list = httpListenerList.get(id);
		if (list == null) {
			return;
		}
		for (PridaZaDownloadListener l : list) {
			l.onFailure(err);
		}
		// Entries are removed after notifying, so listeners see the event before isDownloading
		// turns false for the id.
		deleteCallback(id);
	}
	
	private void updateCancel(String id) {
		List<PridaZaDownloadListener> list = httpListenerList.get(id);
		if (list == null) {
			return;
		}
		for (PridaZaDownloadListener l : list) {
			l.onCancel();
		}
		deleteCallback(id);
	}
	/**
	 * Cancels every recorded call but leaves both maps untouched here.
	 */
	public void clearHttpRequest() {
		for (RequestCall handle : requestHandleList.values()) {
			handle.cancel();
		}
	}
}
