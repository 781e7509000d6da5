/*
 * Tracks uploads of dynamic posts (video or images) keyed by the dynamic's integer ID.
 * requestAddDynamic builds the multipart form and posts it through PridazaClient, then stores a
 * VideoTask holding the RequestCall and its listeners in taskList. The anonymous RequestInterface
 * routes progress, success and failure back through the update methods, which look the task up by
 * tag and fan the event out to every listener. Success, error, stop and cancel each remove the
 * entry, so isUploading turns false for that ID. A repeat request for an ID still in taskList
 * attaches the listener instead of posting again.
 */
package com.norvetra.service;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.norvetra.MyApplication;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoUploadUtil {
    private MyApplication context;
    private String TAG = "VideoUploadUtil";
    /**
     * Maps a dynamic ID to its in-flight upload; an entry exists from registration after the post
     * is created until success, error, stop or cancel removes it.
     */
    private Map<Integer, VideoTask> taskList = new ArrayMap<>();

    public VideoUploadUtil(MyApplication context) {
        this.context = context;
    }

    public boolean isUploading(int tag) {
        return taskList.get(tag) != null;
    }

    /**
     * Only joins an upload that already exists; with no task for the tag the listener is ignored
     * and nothing starts.
     */
    public void registerListener(int tag, VideoUploadListener listener) {
        if (taskList.containsKey(tag)) {
            taskList.get(tag).registerListener(listener);
        }
    }

    /**
     * The first registration creates the task; if one already exists the new RequestCall is not
     * stored and only the listener is added.
     */
    private void registerListener(int tag, RequestCall requestCall, VideoUploadListener listener) {
        if (taskList.containsKey(tag)) {
            taskList.get(tag).registerListener(listener);
        } else {
            VideoTask task = new VideoTask(tag, requestCall, listener);
            taskList.put(tag, task);
        }
    }

    /**
     * The task cancels its request and sends onCancel to each listener before the entry is
     * removed.
     */
    public void cancel(Integer tag) {
        if (taskList.containsKey(tag)) {
            taskList.get(tag).cancel();
            taskList.remove(tag);
        }
    }

    /**
     * Entries are removed here, so isUploading returns false for these tags afterwards.
     */
    public void cancelAll() {
        // Entries are cleared only after the loop, because removing them while iterating keySet
        // would break the iteration.
        for (Integer tag : taskList.keySet()) {
            VideoTask task = taskList.get(tag);
            task.cancel();
        }
        taskList.clear();
    }

    /**
     * Every callback carries the dynamic ID as tag, so one listener can follow several uploads.
     */
    public interface VideoUploadListener {
        void onStart(int tag);
        void onSuccess(int tag, int videoID, String shareTitle, String shareUrl, String status);
        void onFailure(int tag, String msg);
        void onProgress(int tag, int progress);
        void onCancel(int tag);
    }

    public void requestAddDynamic(String Key, final DynamicItem dynamic, final VideoUploadListener listener) {
        // For an ID already uploading, the listener is attached and onStart is replayed to all of
        // that task's listeners; no second post is sent.
        if (isUploading(dynamic.getDynamicID())) {
            taskList.get(dynamic.getDynamicID()).registerListener(listener);
            updateStart(dynamic.getDynamicID());
            return;
        }
        // Captured for the elapsed-time log written in onFinish.
        final long uploadStartTime = System.currentTimeMillis();
        PridazaHttpParams httpParams = new PridazaHttpParams();
        httpParams.put("Key", Key);
        httpParams.put("Content", dynamic.getContent());
        httpParams.put("Location", dynamic.getCreateLocation());
        httpParams.put("ClassId", dynamic.getVisibleRange());
        httpParams.put("Type", dynamic.getType() + "");
        // Video posts send Duration, an optional thumbnail, and the video file as PicFile1, which
        // is required.
        if (dynamic.getType() == DynamicType.VIDEO.value) {
            final DynamicVideo mDynamicVideo = dynamic.getVideoItem();
            httpParams.put("Duration", mDynamicVideo.getDuration() + "");
            try {
                if (!TextUtils.isEmpty(mDynamicVideo.getThumbPath()))
                    httpParams.put("VideoThumb", new File(mDynamicVideo.getThumbPath()));
                if (!TextUtils.isEmpty(mDynamicVideo.getPath())) {
                    httpParams.put("PicFile1", new File(mDynamicVideo.getPath()));
                    Helper.log("mDynamicVideo.getPath():" + mDynamicVideo.getPath());
                } else {
                    // An empty video path is raised as FileNotFoundException so it takes the same
                    // failure path below, which reports straight to this listener because no task
                    // exists yet.
                    throw new FileNotFoundException("NullPointerException");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onFailure(dynamic.getDynamicID(), "视频资源已经被删除，无法完成上传");
                return;
            }
        } else if (dynamic.getType() == DynamicType.IMAGE.value) {
            httpParams.put("Type", dynamic.getType() + "");
            ArrayList<BaseImage> images = dynamic.getImagesURL();
            // PhotoNum tells the server how many numbered file fields follow; files are numbered
            // from 1, so three images give PicFile1, PicFile2 and PicFile3.
            httpParams.put("PhotoNum", images.size() + "");
            try {
                for (int i = 0; i < images.size(); i++) {
                    httpParams.put("PicFile" + (i + 1), new File(images.get(i).getBigImage()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailure(dynamic.getDynamicID(), "图片资源已经被删除，无法完成上传");
                return;
            }
        }
        listener.onStart(dynamic.getDynamicID());
        // The returned RequestCall is kept in the task so cancel, stop and failure can abort the
        // request.
        RequestCall requestCall = PridazaClient.post(context, "https://api.school-app.example/api/trends_add.ashx",
                httpParams, new RequestInterface() {
                    int progressNum = 0;

                    @Override
                    public void onSuccess(int id, JSONObject response) {
                        super.onSuccess(id, response);
                        addDynamicHttpSuccess(dynamic.getDynamicID(), response);
                    }

                    @Override
                    public void onProgress(int progress) {
                        super.onProgress(progress);
                        // Values above 100 and values not above the highest seen so far are
                        // dropped, so listeners see strictly rising progress; for example 10, 40,
                        // 35, 60 forwards 10, 40, 60.
                        if (progress <= 100) {
                            if (progress > progressNum) {
                                progressNum = progress;
                                updateProgress(dynamic.getDynamicID(), progressNum);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // The transport error text is replaced by a fixed message; updateError
                        // removes the task and cancels the request.
                        updateError(dynamic.getDynamicID(), "请检查网络状态");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        long uploadEndTime = System.currentTimeMillis();
                        Helper.log(TAG, "uploadServce:===>uploadRunTime:" + (uploadEndTime - uploadStartTime));
                    }
                });
        // The update methods ignore tags with no task, so events reach listeners only once this
        // registration has happened.
        registerListener(dynamic.getDynamicID(), requestCall, listener);
        listener.onStart(dynamic.getDynamicID());
    }

    private void addDynamicHttpSuccess(int tag, JSONObject response) {
        BaseModel base = ParseJSON.baseValidate(response);
        // When the response fails base validation, the task ends through updateError(), and
        // listeners get onFailure.
        if (ParseJSON.baseModel(context, base)) {
            JSONObject result = response.optJSONObject("Result");
            // optInt yields 0 and optString an empty string when a field is missing.
            int id = result.optInt("Id");
            String uploadURL = result.optString("ShareUrl");
            String shareTitle = result.optString("ShareTitle");
            String uploadDesc = result.optString("Status");
            updateSuccess(tag, id, shareTitle, uploadURL, uploadDesc);
        } else {
            updateError(tag, "上传失败");
        }
    }

    private void updateStart(int tag) {
        if (taskList.containsKey(tag)) {
            taskList.get(tag).onStart();
        }
    }

    private void updateProgress(int tag, int progress) {
        if (taskList.containsKey(tag)) {
            taskList.get(tag).onProgress(progress);
        }
    }

    /**
     * The entry is removed before listeners are notified, so inside onSuccess isUploading is
     * already false and the same ID can be uploaded again.
     */
    private void updateSuccess(int tag, int id, String shareTitle, String shareUrl, String status) {
        if (taskList.containsKey(tag)) {
            VideoTask task = taskList.get(tag);
            taskList.remove(tag);
            task.onSuccess(id, shareTitle, shareUrl, status);
        }
    }

    /**
     * Removed before notifying, as in updateSuccess; the task also cancels the request and empties
     * its listener list.
     */
    private void updateError(int tag, String msg) {
        if (taskList.containsKey(tag)) {
            VideoTask task = taskList.get(tag);
            taskList.remove(tag);
            task.onFailure(msg);
        }
    }

    /**
     * 按主动出错
     */
    public void stop(int tag) {
        // Unlike cancel, listeners get no callback: the request is cancelled and they are dropped
        // silently.
        if (taskList.containsKey(tag)) {
            VideoTask task = taskList.get(tag);
            taskList.remove(tag);
            task.stop();
        }
    }

    /**
     * Inside this class an int argument resolves to this overload rather than cancel(Integer);
     * this one removes the entry before notifying listeners.
     */
    private void cancel(int tag) {
        if (taskList.containsKey(tag)) {
            VideoTask task = taskList.get(tag);
            taskList.remove(tag);
            task.cancel();
        }
    }


    /**
     * One upload's RequestCall plus the listeners it fans out to; tagIndex is the dynamic ID
     * passed to every callback.
     */
    class VideoTask {
        private RequestCall requestCall;
        private List<VideoUploadListener> listenerList = new ArrayList<>();
        private int tagIndex;

        public VideoTask(int tag, RequestCall request, VideoUploadListener listener) {
            requestCall = request;
            tagIndex = tag;
            listenerList.add(listener);
        }

        public void onStart() {
            Iterator<VideoUploadListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                VideoUploadListener listener = iterator.next();
                listener.onStart(tagIndex);
            }
        }

        public void onSuccess(int id, String shareTitle, String shareUrl, String status) {
            for (VideoUploadListener listener : listenerList) {
                listener.onSuccess(tagIndex, id, shareTitle, shareUrl, status);
            }
        }

        public void onProgress(int progress) {
            for (VideoUploadListener listener : listenerList) {
                listener.onProgress(tagIndex, progress);
            }
        }

        /**
         * Each listener is notified once and then removed, so the task ends with an empty list and
         * later events reach nobody.
         */
        public void onFailure(String msg) {
            requestCall.cancel();
            Iterator<VideoUploadListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                VideoUploadListener listener = iterator.next();
                listener.onFailure(tagIndex, msg);
                iterator.remove();
            }
        }

        public void stop() {
            requestCall.cancel();
            Iterator<VideoUploadListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }

        public void cancel() {
            requestCall.cancel();
            Iterator<VideoUploadListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                VideoUploadListener listener = iterator.next();
                listener.onCancel(tagIndex);
                iterator.remove();
            }
        }

        /**
         * Duplicates are detected with equals, so registering the same listener twice still gives
         * one callback per event.
         */
        public void registerListener(VideoUploadListener listener) {
            if (!listenerList.contains(listener)) {
                listenerList.add(listener);
            }
        }
    }
}
