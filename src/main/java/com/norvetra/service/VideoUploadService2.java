/*
 * Uploads a DynamicItem as a multipart POST, with the work done on a background HandlerThread.
 * Each start intent carries the item and a title, and onStartCommand turns it into a START_UPLOAD
 * message. The handler builds the params, starts the request and keeps its RequestCall in
 * requestMap under the id as a string, so clearRequest, clearAllRequest and onProgress can find
 * it. NoticeViewUpload shows progress, success and failure for each id. Results go out as
 * UPLOAD_DYANMIC_SUCCESS or UPLOAD_DYANMIC_FAILED broadcasts keyed by the local id. After a
 * validated success, the FriendCache row takes the server's id, share URL and title.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseModel;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeViewUpload;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VideoUploadService2 extends Service {
	private static String TAG = "VideoUploadService";

	public static final String UPLOAD_DYANMIC_SUCCESS = "com.pridaza.dynamic.upload.success";
	/**
	 * Failure broadcasts carry only the local "dynamic_id" extra.
	 */
	public static final String UPLOAD_DYANMIC_FAILED = "com.pridaza.dynamic.upload.failed";

	private final int START_UPLOAD = 10;
	private final int START_UPLOAD_FAILED = 11;
	private final int START_UPLOAD_SUCCESS = 12;
	/**
	 * A CANCLE_NOTICE message removes the notification for the boxed Integer id it carries.
	 */
	private final int CANCLE_NOTICE = 13;

	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder {
		public VideoUploadService2 getService() {
			return VideoUploadService2.this;
		}
	}

	/**
	 * This holds the title for the upload currently being built, and it is written and read only
	 * on the handler thread.
	 */
	private String mTitle;

	private MyApplication application;
	private NoticeViewUpload noticeView;
	/**
	 * The map is written on the handler thread but removed from by bound clients and request
	 * callbacks. Keys are the decimal id strings, and iterating the map needs its own lock.
	 */
	private Map<String, RequestCall> requestMap;

	@Override
	public void onCreate() {
		Helper.log(getClass().getName() + "-->onCreate");

		application = (MyApplication) getApplication();
		requestMap = Collections
				.synchronizedMap(new HashMap<String, RequestCall>());
		noticeView = new NoticeViewUpload(this);

		HandlerThread thread = new HandlerThread("UploadServiceStart",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Helper.log(getClass().getName() + "-->onStartCommand");

		// A restart of a sticky service delivers a null intent, which has nothing to upload, so
		// the service simply stays sticky.
		if (intent == null)
			return START_STICKY;

		DynamicItem item = intent.getParcelableExtra("dynamic_id");
		// The title travels with the message, so each upload keeps the title of its own start
		// command.
		String title = intent.getStringExtra("DynamicTitle");

		// When the item or the logged-in person is missing, nothing is queued and the case is only
		// logged.
		if (item != null && application != null
				&& application.getPerson() != null) {
			Message message = mServiceHandler.obtainMessage();
			message.what = START_UPLOAD;
			message.obj = item;
			message.getData().putString("DynamicTitle", title);
			mServiceHandler.sendMessage(message);
			Helper.log(
					TAG,
					"onStartCommand ==return start " + title + ", id:"
							+ item.getDynamicID() + ", "
							+ application.getPerson().getNickName());
			return START_STICKY;

		}

		if (application != null)
			Helper.log("onStartCommand =>getPerson :"
					+ application.getPerson());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Helper.log(getClass().getName() + "-->onBind");
		return mBinder;
	}

	private void addRequest(int dynamicId, RequestCall call) {
		// The key format is String.valueOf, so id 42 is stored as "42". It must match clearRequest
		// and the containsKey check in onProgress.
		requestMap.put(String.valueOf(dynamicId), call);
	}

	public void clearRequest(int dynamicId) {
		String key = String.valueOf(dynamicId);
		// Removing first and checking the result skips an id with no request.
		RequestCall call = requestMap.remove(key);
		if (call != null) {
			call.cancel();
		}
		// Notice removal is queued even when no request was stored for the id.
		clearNotice(dynamicId);
	}

	private void clearAllRequest() {

		// Collections.synchronizedMap requires callers to hold the map's own lock while they
		// iterate its views.
		synchronized (requestMap) {
		Iterator<Map.Entry<String, RequestCall>> iterator = requestMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, RequestCall> entry = iterator.next();
			entry.getValue().cancel();

			// Removing through the iterator avoids a ConcurrentModificationException during the
			// loop.
			iterator.remove();
			// The key is parsed back to an int, and the notice is cancelled at once instead of
			// after clearNotice's delay.
			noticeView.cancel(Integer.valueOf(entry.getKey()));
		}
		}

	}

	private void clearNotice(int dynamicId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.what = CANCLE_NOTICE;
		msg.obj = dynamicId;
		// Because of the one-second delay, a success or failure notice shown just before stays
		// visible for about that long before it is removed.
		mServiceHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Returns a copy of the ids, as strings, that currently have a stored request.
	 */
	public List<String> getRequestIDList() {
		List<String> list = new ArrayList<String>();
		Set<String> set = requestMap.keySet();
		for (String ID : set) {
			list.add(ID);
		}
		return list;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == START_UPLOAD) {
				DynamicItem item = (DynamicItem) msg.obj;
				// mTitle is set just before requestAddDynamic reads it for noticeView.start. The
				// single handler thread handles one message at a time, so titles of different
				// uploads never mix.
				mTitle = msg.getData().getString("DynamicTitle");
				requestAddDynamic(item);
			}

			else if (msg.what == START_UPLOAD_FAILED) {

				// For this code, msg.obj holds the id as a boxed Integer.
				int dynamicID = (Integer) msg.obj;
				clearRequest(dynamicID);

			} else if (msg.what == CANCLE_NOTICE) {
				int dynamicId = (Integer) msg.obj;
				noticeView.cancel(dynamicId);
			}

		}
	}

	private void requestAddDynamic(final DynamicItem item) {
		

		final long time1 = System.currentTimeMillis();
		PridazaHttpParams params = new PridazaHttpParams();

		params.put("Key", application.getKey());
		params.put("Content", item.getContent());
		params.put("Location", item.getCreateLocation());
		params.put("ClassId", item.getVisibleRange());
		params.put("Type", "" + item.getType());

		// 添加视频内容
		if (item.getType() == DynamicType.VIDEO.value) {

			DynamicVideo videoItem = item.getVideoItem();
			params.put("Duration", "" + videoItem.getDuration());

			try {
				if (!TextUtils.isEmpty(videoItem.getThumbPath())) {
					params.put("VideoThumb",
							new File(videoItem.getThumbPath()));
				}

				if (!TextUtils.isEmpty(videoItem.getPath())) {
					params.put("PicFile" + "1",
							new File(videoItem.getPath()));
					Helper.log("mDynamicVideo.getPath():" + videoItem.getPath());

				} else {
					// An empty video path takes the same branch as a deleted file, so both give
					// the same failure broadcast and toast.
					throw new FileNotFoundException("NullPointerException");
				}
			} catch (FileNotFoundException e) {
				// 本地文件被删除
				e.printStackTrace();
				// These early failures happen before any notice or request exists, so only the
				// broadcast and the toast are needed.
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", item.getDynamicID());
				sendBroadcast(intent);
				Helper.toast(this, "视频资源已经被删除，无法完成上传");

				return;
			}

		} else if (item.getType() == DynamicType.IMAGE.value) {
			params.put("Type", "" + item.getType());

			ArrayList<BaseImage> imagePaths = item.getImagesURL();
			// PhotoNum matches the PicFile numbering, so three images are sent as PicFile1,
			// PicFile2 and PicFile3.
			params.put("PhotoNum", "" + imagePaths.size());

			try {

				for (int i = 0; i < imagePaths.size(); i++) {
					String imagePath = imagePaths.get(i).getBigImage();
					params.put("PicFile" + (i + 1), new File(imagePath));
				}

			} catch (Exception e) {
				e.printStackTrace();

				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", item.getDynamicID());
				sendBroadcast(intent);

				Helper.toast(this, "图片资源已经被删除，无法完成上传");

				return;
			}

		}

		// Items of any other type are sent with the text fields only.
		final int dynamicId = item.getDynamicID();
		
		// 通知栏
		noticeView.start(this, dynamicId, mTitle);
		final int dynamitType = item.getType();
		RequestCall call = PridazaClient.post(this, "https://api.upload-host.example/api/trends_add.ashx",
				params, new RequestInterface() {
					// progressNum keeps the highest progress shown so far. Updates pass only if
					// they rise, stay at or below 100 and the id is still in requestMap, so 10, 8,
					// 15 show as 10 and then 15. Once clearRequest removes the id, no late update
					// can reshow the notice.
					int progressNum = 0;
					public void onSuccess(int code, JSONObject model) {

						super.onSuccess(code, model);
						// The success notice is shown first. Response handling then clears the
						// request, updates the cache and broadcasts, and only after that is the
						// type reported.
						noticeView.success(
								dynamicId,
								getString(R.string.release_success));

						addDynamicHttpSuccess(dynamicId, model);
						releaseSuccess(VideoUploadService2.this, dynamitType);
					}

					@Override
					public void onProgress(int progress) {
						super.onProgress(progress);
						if (progress <= 100 && progress > progressNum
								&& requestMap.containsKey(String.valueOf(dynamicId))) {
							progressNum = progress;
							noticeView.updateProgress(dynamicId,
									progressNum);

							Helper.log(TAG, "id_" + dynamicId
									+ " onProgress: " + progressNum + " %");
						}

					}

					@Override
					public void onFailure(String errorMsg) {
						super.onFailure(errorMsg);
						noticeView.failedAlert(dynamicId,
								getString(R.string.release_failure));
						// clearRequest drops the stored call and removes the failure notice one
						// second later.
						clearRequest(dynamicId);
			
						Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
						intent.putExtra("dynamic_id", dynamicId);
						sendBroadcast(intent);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						final long time2 = System.currentTimeMillis();
						Helper.log(TAG, "uploadServce:===>uploadRunTime:"
								+ (time2 - time1));
					}
				});

		if (call == null)
			return;

		// Storing the call lets clearRequest cancel it, and it is also what lets onProgress accept
		// updates for this id.
		addRequest(dynamicId, call);

	}

	private void addDynamicHttpSuccess(int dynamicId, JSONObject responseString) {
		Helper.log(TAG, " HttpContext:" + this);

		BaseModel errResult = ParseJSON.baseValidate(responseString);
		

		// 成功
		if (ParseJSON.baseModel(this, errResult)) {
			// Tracking is cleared before the cache is touched, which also schedules removal of the
			// success notice.
			clearRequest(dynamicId);
			JSONObject json = responseString.optJSONObject("Result");

			// optInt and optString return 0 or an empty string when the Result fields are missing.
			int newDynamicId = json.optInt("Id");
			String url = json.optString("ShareUrl");
			String title = json.optString("ShareTitle");
			// This depends on getPerson being non-null, which onStartCommand checked when the
			// upload was queued.
			FriendCache dbHelper = new FriendCache(this, application.getPerson().getId());
			dbHelper.updateDyamicId(dynamicId, newDynamicId, url, title);
			dbHelper.close();
			// 通知朋友圈刷新上传视频界面
			Intent intent = new Intent(VideoUploadService2.UPLOAD_DYANMIC_SUCCESS);
			intent.putExtra("dynamic_id", dynamicId);
			intent.putExtra("new_dynamicId", newDynamicId);
			intent.putExtra("share_url", url);
			intent.putExtra("share_title", title);
			sendBroadcast(intent);

		} else {
			// A response the server rejects reaches receivers exactly like a network failure, as
			// the same failure broadcast with the local id.
			clearRequest(dynamicId);
			Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
			intent.putExtra("dynamic_id", dynamicId);
			sendBroadcast(intent);
		}

	}


	private void releaseSuccess(Context context, int type) {
    	//友盟统计
		UMengHelper.friendCircle(context, type);

	}


	@Override
	public void onDestroy() {
		Helper.log(getClass().getName() + " onDestroy");
		// Requests and their notices are cleared before the looper quits. Quitting then discards
		// any pending delayed CANCLE_NOTICE messages.
		clearAllRequest();
		mServiceLooper.quit();
	}

}
