/*
 * Downloads one word set per tag in two phases: a GET fetches the word list as JSON, then every
 * resource URL named by its cards is fetched one at a time into a directory, and the JSON is
 * written to the path passed as the tag. Listeners registered under a tag get start, progress,
 * failure, cancel and success events. A RequestInfo carries the parsed JSON, the resource list and
 * the current index through the chain of callbacks. The running RequestCall is kept per tag so
 * cancel can stop whichever request is active; failure, cancel and success then drop the tag's
 * call and listeners.
 */
package com.norvetra.activity.word.download;

import android.text.TextUtils;

import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordParse;
import com.norvetra.util.Helper;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IWordDownloadManager {
    /**
     * Listeners per tag; registerListener keeps each list free of repeats, and deleteCallback
     * drops the whole list when a download ends.
     */
    private Map<String, List<WordDownloadListener>> httpListenerList = new HashMap<String, List<WordDownloadListener>>();
    /**
     * The request now running for each tag: first the JSON request, then each resource download in
     * turn, so a present entry marks the tag as downloading.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    /**
     * 判断是否正在下载
     *
     * @param tag
     * @return
     */
    public boolean isDownloading(String tag) {
        return requestHandleList.get(tag) != null && requestHandleList.get(tag) != null;
    }

    /**
     * 注册listener
     *
     * @param tag
     * @param listener
     */
    public void registerListener(String tag, WordDownloadListener listener) {
        // An existing list gets the listener only if that instance is not already in it; otherwise
        // a new one-element list is created for the tag.
        if (httpListenerList.containsKey(tag)) {
            List<WordDownloadListener> list = httpListenerList.get(tag);
            if (!list.contains(listener)) {
                list.add(listener);
            }
        } else {
            List<WordDownloadListener> list = new ArrayList<WordDownloadListener>();
            list.add(listener);
            httpListenerList.put(tag, list);
        }
    }

    /**
     * Starts a chain with a fresh RequestInfo (index 0, no resource list); WordManager passes the
     * JSON file path as the tag, so success writes the JSON there.
     */
    public void downloadWord(String fileDir, String tag, String url, WordDownloadListener listener) {
        RequestInfo info = new RequestInfo();
        info.tag = tag;
        downloadWord(fileDir, info, url, listener);
    }

    /**
     * 下载单词数据；url 为空时按顺序下载资源文件
     *
     * @param fileDir
     * @param mRequestInfo
     * @param url
     * @param mlistener
     */
    private void downloadWord(final String fileDir, final RequestInfo mRequestInfo, final String url, final WordDownloadListener mlistener) {
        // A second start for a tag already running only joins as a listener and shares the events
        // of the running download. Resource steps pass a null url and so skip this check.
        if (isDownloading(mRequestInfo.tag) && !TextUtils.isEmpty(url)) {
            registerListener(mRequestInfo.tag, mlistener);
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            RequestCall requestCall = OkHttpUtils.get().url(url).build();
            registerListener(mRequestInfo.tag, mlistener);
            // Callbacks arrive later; the call is stored just after execute, so isDownloading
            // turns true as soon as this method returns.
            requestCall.execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Helper.log("onBefore       :" + url);
                    updateStart(mRequestInfo.tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // After cancel() the tag's listeners are already removed, so if this fires for
                    // a canceled call updateCancel finds no list and returns.
                    if (call.isCanceled()) {
                        updateCancel(mRequestInfo.tag);
                    } else {
                        updateError(mRequestInfo.tag, "");
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        Helper.log("JSON:" + object.toString());
                        // Only ResultCode 1 counts as success; any other code becomes a
                        // JSONException carrying ErrorInfo or a fixed message, reported through
                        // updateError in the catch.
                        if (object.optInt("ResultCode") == 1) {
                            JSONObject jsonObject = object.optJSONObject("Result");
                            ArrayList<WordCard> list = WordParse.parseWordList(jsonObject);

                            mRequestInfo.currentPos = 0;
                            mRequestInfo.wordJSON = jsonObject.toString();
                            mRequestInfo.mItemList = WordManager.getInstance().formatWordCardToString(list);
                            // Cards with no resource URLs save the JSON at once; otherwise the
                            // recursive call with a null url starts the resource phase at index 0.
                            if (mRequestInfo.mItemList.isEmpty()) {
                                WordManager.getInstance().saveInfoByID(mRequestInfo.tag, mRequestInfo.wordJSON);
                                updateSuccess(mRequestInfo.tag);
                            } else {
                                downloadWord(fileDir, mRequestInfo, null, mlistener);
                            }
                        } else {
                            String error = object.optString("ErrorInfo");
                            if (TextUtils.isEmpty(error)) {
                                throw new JSONException("服务器异常");
                            } else {
                                throw new JSONException(error);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateError(mRequestInfo.tag, e.getMessage());
                    }
                }
            });
            requestHandleList.put(mRequestInfo.tag, requestCall);
        } else {
            // 逐个下载资源文件
            String photourl = mRequestInfo.mItemList.get(mRequestInfo.currentPos);
            // The local name is the URL's hash, the same rule formatWordCard uses to rewrite
            // cards, so files saved here are found later.
            final String filePath = fileDir + WordManager.getInstance().getFileName(photourl);
            Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + photourl + " filePath:" + filePath);

            RequestCall requestCall = PridaZaDownload.getInstance().download(photourl, filePath, new PridaZaDownloadListener() {
                // Highest whole percent reported for this file; each file gets a new listener, so
                // it restarts at 0.
                int oldnew = 0;

                @Override
                public void onStart() {
                    super.onStart();
                    Helper.log("onStart");
                }

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);
                    float total = mRequestInfo.mItemList.size() * 1f;
                    float curr = progress * 100f;
                    // Overall percent across files: with 4 files, index 1 and progress 0.5 give
                    // 100/4 + 50/4 = 37.5, cut to 37 and reported as 0.37 only if above the last
                    // value sent.
                    int temp = (int) (mRequestInfo.currentPos * 100 / total + curr / total);
                    if (temp > oldnew) {
                        Helper.log("inProgress  pos:" + mRequestInfo.currentPos + "/" + total + "  progress:" + curr + " , temp:" + temp);
                        oldnew = temp;
                        upldateProgress(mRequestInfo.tag, temp / 100f);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    super.onSuccess(url);
                    float total = mRequestInfo.mItemList.size() * 1f;
                    // More files remain while the index is below the last one; with 3 files,
                    // indexes 0 and 1 advance and index 2 finishes. The JSON is saved only after
                    // the last file, so a saved JSON means every resource finished.
                    if (mRequestInfo.currentPos < total - 1) {
                        mRequestInfo.currentPos++;
                        downloadWord(fileDir, mRequestInfo, null, mlistener);
                    } else {
                        Helper.log("onSuccess------");
                        WordManager.getInstance().saveInfoByID(mRequestInfo.tag, mRequestInfo.wordJSON);
                        updateSuccess(mRequestInfo.tag);
                    }
                }

                @Override
                public void onFailure(String failure) {
                    // A failed file ends the chain; later files are not fetched and the JSON is
                    // not saved.
                    updateError(mRequestInfo.tag, TextUtils.isEmpty(failure) ? "download_failure" : failure);
                }
            });
            // Replacing the handle keeps cancel pointed at the file being fetched right now.
            requestHandleList.remove(mRequestInfo.tag);
            requestHandleList.put(mRequestInfo.tag, requestCall);
        }
    }

    /**
     * Mutable state of one download chain, shared by every callback in it: the resource URLs, the
     * index of the file in progress, the key tag and the JSON to save at the end.
     */
    class RequestInfo {
        public ArrayList<String> mItemList;
        public int currentPos;
        public String tag;
        public String wordJSON;
    }


    /**
     * 取消任务
     *
     * @param tag
     */
    public void cancel(String tag) {
        // Listeners are told of the cancel even when no request is stored; a tag with no listeners
        // gets nothing.
        if (requestHandleList.containsKey(tag)) {
            requestHandleList.get(tag).cancel();
        }
        // Reports the cancel, then drops the tag's call and listeners, so a later download for
        // the tag starts fresh.
        updateCancel(tag);
    }

    /**
     * 删除callback
     *
     * @param tag
     */
    private void deleteCallback(String tag) {
        // Listeners are dropped only when a request is stored for the tag; listeners registered
        // with no request running stay in place.
        if (requestHandleList.containsKey(tag)) {
            httpListenerList.remove(tag);
            requestHandleList.remove(tag);
        }
    }

    /**
     * 更新状态
     *
     * @param tag
     */
    private void updateStart(String tag) {
        // Start and progress only notify; they leave the tag's call and listeners in place.
        List<WordDownloadListener> list = httpListenerList.get(tag);
        if (list == null) {
            return;
        }

        for (WordDownloadListener listener : list) {
            listener.onStart(tag);
        }
    }

    private void upldateProgress(String tag, float progress) {
        List<WordDownloadListener> list = httpListenerList.get(tag);
        if (list == null) {
            return;
        }
        for (WordDownloadListener listener : list) {
            listener.onProgress(tag, progress);
        }
    }

    /**
     * msg may be empty, as for network errors, and then falls to the listener as an empty string.
     */
    private void updateError(String tag, String msg) {
        List<WordDownloadListener> list = httpListenerList.get(tag);
        if (list == null) {
            return;
        }

        for (WordDownloadListener listener : list) {
            listener.onFailure(tag, msg);
        }
        deleteCallback(tag);
    }


    private void updateCancel(String tag) {
        List<WordDownloadListener> list = httpListenerList.get(tag);
        if (list == null) {
            return;
        }

        for (WordDownloadListener listener : list) {
            listener.onCancel(tag);
        }
        deleteCallback(tag);
    }

    private void updateSuccess(String tag) {
        List<WordDownloadListener> list = httpListenerList.get(tag);
        if (list == null) {
            return;
        }
        for (WordDownloadListener listener : list) {
            listener.onSuccess(tag);
        }

        deleteCallback(tag);
    }

    /**
     * onProgress gets an overall fraction from 0 to 1 in steps of 0.01; exactly one of onFailure,
     * onCancel or onSuccess ends a download for the listeners still registered.
     */
    public interface WordDownloadListener {
        public void onStart(String tag);

        public void onFailure(String tag, String eMsg);

        public void onCancel(String tag);

        public void onProgress(String tag, float progress);

        public void onSuccess(String tag);
    }
}
