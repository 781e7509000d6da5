/*
 * Downloads a picture book in two phases: it first fetches the book's detail JSON from a URL, then
 * downloads each picture and finally the background audio, one file at a time. After the last file
 * it writes the book as JSON to a local path. One RequestInfo per download carries the tag, the
 * current position and the parsed book through the chain of calls. Two maps keyed by tag hold the
 * listeners and the call in flight. Each terminal event (success, error or cancel) notifies every
 * listener and then clears both maps for that tag.
 */
package com.norvetra.activity.picturebook;

import android.text.TextUtils;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IPictureBookDownloadManager {

    // 内部类
    class RequestInfo {

        /**
         * Key into both maps; every caller that passes the same tag shares one download and one
         * listener list.
         */
        public String tag;
        public int currentPos; // 当前图片

        /**
         * Stays null until the detail response is parsed; the file phase reads picture and audio
         * URLs from it.
         */
        public PictureBook mPictureBook;
        // 1.保存服务器请求数据
        // 2.保存当前图片的current
    }


    /**
     * Listeners per tag, kept until a terminal event calls deleteCallback; a listener already in
     * the list (by equals) is not added twice.
     */
    private Map<String, List<PictureBookDownloadListener>> httpListenerList = new HashMap<>();       // 监听注册
    /**
     * Holds only the call currently running for a tag, first the detail request and then each file
     * in turn; a present entry is what makes the tag count as downloading.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<>();                            // 下载列表

    /**
     * 该绘本是否正在下载
     *
     * @param tag
     * @return
     */
    public boolean isDownloading(String tag) {
        // Entries are removed through deleteCallback on success, error or cancel, so a finished
        // tag can be downloaded again.
        if (requestHandleList.get(tag) == null) return false;       // 检测下载队列
        if (requestHandleList.get(tag) == null) return false;
        return true; // 正在下载，不接受新任务
    }

    /**
     * 添加监听
     *
     * @param tag
     * @param listener
     */
    public void registerListener(String tag, PictureBookDownloadListener listener) {
        // The list for a tag is created on first registration; later registrations append to it.
        if (httpListenerList.containsKey(tag)) {
            List<PictureBookDownloadListener> listener_list = httpListenerList.get(tag);
            if (!listener_list.contains(listener)) {
                listener_list.add(listener);
            }
        } else { // 没有，创建
            List<PictureBookDownloadListener> listener_list = new ArrayList<>();
            listener_list.add(listener);

            httpListenerList.put(tag, listener_list); // 添加新的listener
        }
    }

    /**
     * 执行下载
     *
     * @param tag
     * @param url
     */
    public void downloadPictureBook(String fileDir, String filePath, String tag, String url, PictureBookDownloadListener mlistener) {
        // Position and book are left empty here; the detail response fills them before any file is
        // fetched.
        RequestInfo mRequestInfo = new RequestInfo();
        mRequestInfo.tag = tag;

        downloadPictureBook(fileDir, filePath, mRequestInfo, url, mlistener);
    }

    /**
     * 执行下载绘本
     *
     * @param url
     * @param mlistener
     */
    private void downloadPictureBook(final String fileDir, final String filePath, final RequestInfo mRequestInfo, final String url, final PictureBookDownloadListener mlistener) {
        // A non-empty url marks the first phase, so a second caller for a running tag only joins
        // its listeners. A null url marks the internal continuation from a callback, which must
        // skip this check because the tag is always "downloading" at that point.
        if (isDownloading(mRequestInfo.tag) && !TextUtils.isEmpty(url)) { // 正在下载中,并且只监听
            registerListener(mRequestInfo.tag, mlistener);
            return;
        }

        if (!TextUtils.isEmpty(url)) { // 请求绘本内容

            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            // 注册监听
            registerListener(mRequestInfo.tag, mlistener);
            // The detail request runs asynchronously; its callbacks drive the rest of the chain.
            call.execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);

                    Helper.log("onBefore       :" + url);
                    updateStart(mRequestInfo.tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A cancelled call is reported as onCancel, and any other failure as onFailure
                    // with an empty message.
                    if (call.isCanceled()) { // 取消
                        updateCancel(mRequestInfo.tag);
                    } else {
                        updateError(mRequestInfo.tag, "");
                    }
                }

                @Override
                public void onResponse(final String response) {
                    try {
                        JSONObject jO = new JSONObject(response);

                        Helper.log("JSON:" + jO.toString());

                        // Only a ResultCode of 1 counts as success. A null book from PictureJSON
                        // becomes a JSONException so that it takes the same error path as bad
                        // JSON.
                        if (jO.optInt("ResultCode") == 1) { // 获取详情成功
                            JSONObject pJO = jO.optJSONObject("Result");

                            PictureBook mPictureBook = new PictureJSON().parseJSONPictureBook(pJO.toString());
                            if (mPictureBook == null) {
                                throw new JSONException("JSONObject error");
                            }

                            // 下载图片
                            mRequestInfo.currentPos = 0;
                            mRequestInfo.mPictureBook = mPictureBook;

                            // Starts the file phase at position 0; the null url sends control to
                            // the else branch below.
                            downloadPictureBook(fileDir, filePath, mRequestInfo, null, mlistener);
                        } else {
                            // Uses the server's ErrorInfo text as the failure message, or a fixed
                            // fallback text when it is empty.
                            String error_text = jO.optString("ErrorInfo");
                            if (TextUtils.isEmpty(error_text)) {
                                throw new JSONException("服务器异常");
                            } else {
                                throw new JSONException(error_text);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        // Every parse or server error reaches the listeners as onFailure with the
                        // exception message, which also clears the tag.
                        updateError(mRequestInfo.tag, e1.getMessage());
                    }
                }
            });

            // 保存下载实体
            requestHandleList.put(mRequestInfo.tag, call); // 添加正在下载任务

        } else {
            // 执行下一个
            List<PictureItem> content_array = mRequestInfo.mPictureBook.getContent();

            // Counts pictures only: positions 0 to size-1 are pictures, and position == size means
            // the background audio.
            final float maxPos = content_array.size(); // 图片数量(索引从0表示)


            // 最后一张音频
            String photourl;
            if (mRequestInfo.currentPos == maxPos) { // 音频（绘本背景音）
                photourl = mRequestInfo.mPictureBook.getAudioUrl();
            } else { // 图文
                photourl = content_array.get(mRequestInfo.currentPos).getPhoto();
            }

            // The local name is the URL's hashCode appended directly to fileDir, so fileDir needs
            // its own trailing separator. The same URL always maps to the same file.
            String photoPath = fileDir + photourl.hashCode();

            Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + photourl + " filePath:" + photoPath);


            // A new listener is made for each file, so oldnew starts again at 0 for every file.
            RequestCall call = PridaZaDownload.getInstance().download(photourl, photoPath, new PridaZaDownloadListener() {

                // Last whole percent reported for this file; only higher values are passed on, so
                // listeners see a rising sequence without repeats.
                int oldnew = 0;

                @Override
                public void onStart() {
                    super.onStart();

                    Helper.log("onStart");
                }

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);

                    // The total number of steps includes the audio only when its URL is non-empty.
                    float maxPos = mRequestInfo.mPictureBook.getContent().size(); // 末尾图片
                    String audioUrl = mRequestInfo.mPictureBook.getAudioUrl();
                    if (!TextUtils.isEmpty(audioUrl)) {
                        maxPos += 1;
                    }

                    final float temp_progress = progress * 100; // 获取进度百分比
                    // Overall percent spreads each file evenly over the total. Example: 4 pictures
                    // plus audio gives maxPos 5; at currentPos 2 with progress 0.5, temp =
                    // (int)(200/5 + 50/5) = 50, reported as 0.5.
                    int temp = (int) (mRequestInfo.currentPos * 100 / maxPos + temp_progress / maxPos);

                    if (temp > oldnew) {

                        Helper.log("inProgress  pos:" + mRequestInfo.currentPos + "/" + maxPos + "  progress:" + temp_progress + " , temp:" + temp);

                        oldnew = temp;

                        upldateProgress(mRequestInfo.tag,  temp / 100.f);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);

                    float maxPos = mRequestInfo.mPictureBook.getContent().size(); // 末尾图片
                    String audioUrl = mRequestInfo.mPictureBook.getAudioUrl();
                    if (!TextUtils.isEmpty(audioUrl)) {
                        maxPos += 1;
                    }

                    // Example: 4 pictures plus audio gives maxPos 5, so positions 0 to 3 advance
                    // and position 4 (the audio) is the last. Without audio, maxPos is 4 and the
                    // chain ends after picture 3.
                    if (mRequestInfo.currentPos < maxPos - 1) { // 多一音频
                        mRequestInfo.currentPos += 1;
                        downloadPictureBook(fileDir, filePath, mRequestInfo, null, mlistener); // 请求下一个图片


                    } else {

                        Helper.log("onSuccess------");

                        // The book is saved only after the final file succeeds; a failed write is
                        // reported as a download failure.
                        if (savePictureBook(filePath, mRequestInfo.mPictureBook)) {
                            updateSuccess(mRequestInfo.tag);
                        } else {
                            updateError(mRequestInfo.tag, "download_failure");
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    // An empty error from the downloader is replaced with a default message.
                    updateError(mRequestInfo.tag, TextUtils.isEmpty(error) ?  "download_failure" : error);
                }
            });

            // 更新下载任务
            requestHandleList.remove(mRequestInfo.tag);
            requestHandleList.put(mRequestInfo.tag, call);
        }

    }

    /**
     * 取消下载
     *
     * @param tag
     */
    public void cancel(String tag) {
        // updateCancel reports onCancel, then drops the listeners, so the later cancel callback
        // finds none.
        if (requestHandleList.containsKey(tag)) {
            // Stops only the call now recorded; the files already written stay on disk.
            requestHandleList.get(tag).cancel();
        }
        updateCancel(tag);
    }

    /**
     * 清理回调
     *
     * @param tag
     */
    private void deleteCallback(String tag) {

        // Listeners are dropped only when a call is recorded for the tag. A cancel for an unknown
        // tag therefore reports onCancel but keeps its listeners.
        if (requestHandleList.containsKey(tag)) {
            httpListenerList.remove(tag);
            requestHandleList.remove(tag);
        }
    }

    /**
     * 下载开始
     *
     * @param tag
     */
    private void updateStart(String tag) {
        // Start and progress notices leave both maps as they are; only the terminal notices clear
        // them.
        List<PictureBookDownloadListener> listener = httpListenerList.get(tag);
        if (listener == null) {
            return;
        }
        for (PictureBookDownloadListener pictureBookDownloadListener : listener) {
            pictureBookDownloadListener.onStart(tag);
        }
    }

    /**
     * 更新进度
     *
     * @param tag
     * @param percent
     */
    private void upldateProgress(String tag, float percent) {
        List<PictureBookDownloadListener> listener = httpListenerList.get(tag);
        if (listener == null) {
            return;
        }
        for (PictureBookDownloadListener pictureBookDownloadListener : listener) {
            pictureBookDownloadListener.onProgress(tag, percent);
        }
    }

    /**
     * 更新错误
     *
     * @param tag
     * @param content
     */
    private void updateError(String tag, String content) {
        // Listeners are notified before clearing, so the list is still present during their
        // callbacks.
        List<PictureBookDownloadListener> listener = httpListenerList.get(tag);
        if (listener == null) {
            return;
        }
        for (PictureBookDownloadListener pictureBookDownloadListener : listener) {
            pictureBookDownloadListener.onFailure(tag, content);
        }
        deleteCallback(tag);
    }

    /**
     * 更新取消
     *
     * @param tag
     */
    private void updateCancel(String tag) {
        List<PictureBookDownloadListener> listener = httpListenerList.get(tag);
        if (listener == null) {
            return;
        }
        for (PictureBookDownloadListener pictureBookDownloadListener : listener) {
            pictureBookDownloadListener.onCancel(tag);
        }
        deleteCallback(tag);
    }

    /**
     * 更新成功
     *
     * @param tag
     */
    private void updateSuccess(String tag) {
        List<PictureBookDownloadListener> listener = httpListenerList.get(tag);
        if (listener == null) {
            return;
        }
        for (PictureBookDownloadListener pictureBookDownloadListener : listener) {
            pictureBookDownloadListener.onSuccess(tag);
        }
        deleteCallback(tag);
    }


    /**
     * 保存 pictureBook 内容
     *
     * @param mPictureBook
     * @return
     */
    private boolean savePictureBook(String filePath, PictureBook mPictureBook) {
        // Writes the whole book, with its content list and audio URL, as Gson JSON, and returns
        // whatever FileManager reports for the write.
        File file = new File(filePath);
        String context = new PictureJSON().parseToString(mPictureBook);

        return FileManager.getInstance().writeInputString(file, context);
    }


    /**
     * 绘本下载监听
     */
    public interface PictureBookDownloadListener {
        // 下载开始
        void onStart(String tag);
        // 下载进度
        void onProgress(String tag, float percent);
        // 下载错误
        void onFailure(String tag, String content);
        // 下载取消
        void onCancel(String tag);
        // 下载成功
        void onSuccess(String tag);
    }

}
