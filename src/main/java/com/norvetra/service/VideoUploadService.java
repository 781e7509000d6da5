/*
 * Runs uploads for clients that bind to the service and get it back through LocalBinder.
 * uploadDynamic queues a DynamicItem onto a background HandlerThread, and that thread hands the
 * item to VideoUploadUtil together with the shared uploadListener. The listener posts a
 * VideoUploadOptions EventBus event when an upload starts and when it fails. On success it sends
 * the UPLOAD_DYANMIC_SUCCESS broadcast, moves the cached FriendCache row to the server's new id
 * and reports the item's type through UMengHelper. The cancel, status and listener calls go
 * straight to the VideoUploadUtil built in onCreate, so they need onCreate to have run first.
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

import com.norvetra.MyApplication;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.http.UMengHelper;
import com.norvetra.service.VideoUploadUtil.VideoUploadListener;
import com.norvetra.util.Helper;

import org.greenrobot.eventbus.EventBus;

public class VideoUploadService extends Service {
	private static String TAG = VideoUploadService.class.getSimpleName();

	/**
	 * VideoUploadService2 declares the same action string, so a receiver registered for it hears
	 * the success broadcasts of both services.
	 */
	public static final String UPLOAD_DYANMIC_SUCCESS = "com.pridaza.dynamic.upload.success";

	private final int START_UPLOAD = 10;

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder {
		public VideoUploadService getService() {
			return VideoUploadService.this;
		}
	}

	private MyApplication application;

	@Override
	public void onCreate() {
		Helper.log(getClass().getName() + "-->onCreate");

		application = (MyApplication) getApplication();

		// Uploads are started on this background-priority thread rather than the main thread, and
		// onDestroy quits its looper.
		HandlerThread thread = new HandlerThread("UploadServiceStart",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// uploadUtil is only assigned here, so clearRequest, isUploading and registerListener need
		// onCreate to have run first.
		uploadUtil = new VideoUploadUtil(application);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Helper.log(getClass().getName() + "-->onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Only START_UPLOAD is acted on, and any other message code is dropped.
			if (msg.what == START_UPLOAD) {
				DynamicItem item = (DynamicItem) msg.obj;
				uploadUtil.requestAddDynamic(application.getKey(), item,
						uploadListener);
			}
		}

	}

	/**
	 * The instance initializer below runs while the service object is being constructed, before
	 * onCreate, so the handler always finds the listener already set.
	 */
	VideoUploadListener uploadListener;
	{
		uploadListener = new VideoUploadListener() {

			@Override
			public void onStart(int dynamicId) {
				EventBus.getDefault().post(
						new VideoUploadOptions(1,
								dynamicId));
			}

			@Override
			public void onProgress(int dynamicId, int progress) {
				Helper.log(TAG, "id_" + dynamicId + " onProgress: " + progress
						+ " %");
			}

			@Override
			public void onSuccess(int dynamicId, int newDynamicId, String title, String url,String status){
				// The broadcast carries the old local id as well as the new server id, so
				// receivers can match the pending item to its published version.
				Helper.log(TAG, "id_" + newDynamicId + " onSuccess: " + dynamicId + " dynamicId："+newDynamicId +" title:"+title +", "+url);
				Intent intent = new Intent(VideoUploadService.UPLOAD_DYANMIC_SUCCESS);
				intent.putExtra("dynamic_id", dynamicId);
				intent.putExtra("new_dynamicId", newDynamicId);
				intent.putExtra("share_url", url);
				intent.putExtra("share_title", title);
				intent.putExtra("status", status);
				sendBroadcast(intent);
				
				// The row is renamed to newDynamicId first, so the lookup just below must use the
				// new id to find it.
				FriendCache dbHelper = new FriendCache(application, application.getPerson().getId());
				dbHelper.updateDyamicId(dynamicId, newDynamicId, url, title);
				DynamicItem item = dbHelper.getDynamic(newDynamicId);
				dbHelper.close();
				
				// The type reported here comes from the cached row that was read back, not from
				// the listener arguments.
				releaseSuccess(application, item.getType());
			}
			
			@Override
			public void onFailure(int dynamicId, String errorMsg) {
				
				Helper.toast(application, errorMsg);
				
				EventBus.getDefault().post(
						new VideoUploadOptions(3,
								dynamicId));
			}

			@Override
			public void onCancel(int dynamicId) {
			}
			
			
		};
	}
	
	/**
	 * Only queues the item for the handler thread and returns at once, so the upload itself starts
	 * on the background thread.
	 */
	public void uploadDynamic(DynamicItem item, String videoTags) {
		if (item == null || application == null
				|| application.getPerson() == null) {
			if (application != null)
				Helper.log("onStartCommand =>getPerson :"
						+ application.getPerson());
		}

		Message message = mServiceHandler.obtainMessage();
		message.what = START_UPLOAD;
		message.obj = item;
		mServiceHandler.sendMessage(message);

	}

	private VideoUploadUtil uploadUtil;

	public void clearRequest(int dynamicId) {
		uploadUtil.cancel(dynamicId);
	}

	public boolean isUploading(int dynamicId) {
		return uploadUtil.isUploading(dynamicId);
	}

	public void registerListener(int dynamicId, VideoUploadListener listener) {
		uploadUtil.registerListener(dynamicId, listener);
	}
	
	private void releaseSuccess(Context context, int type) {
		// 友盟统计
		UMengHelper.friendCircle(context, type);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Helper.log(getClass().getName() + " onDestroy");
		// Cancelling the uploads before quitting the looper stops work that was already handed to
		// VideoUploadUtil, and any START_UPLOAD still queued is discarded by the quit.
		uploadUtil.cancelAll();
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Helper.log(getClass().getName() + "-->onBind");
		return mBinder;
	}

}
