/*
 * Downloads the resources behind a study item and passes start, progress, success, failure and
 * cancel events to every listener registered under the item's tag. Subclasses supply the tag,
 * target directory, file names and URL list. downloadMediaResource fetches the item URL straight
 * to one fixed file. downloadResource first GETs a JSON description and turns its Result object
 * into a URL list. Both paths end in downloadResourceList, which fetches the URLs one after
 * another and uses a single RequestInfo as the cursor. Two maps keyed by tag hold the listeners
 * and the current call, and a tag counts as downloading while a call is stored.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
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

public abstract class IItemDownload {

    /**
     * getStudyState checks these in order, so EXISTS wins over DOWNLOADING, and UN_DOWNLOAD is
     * what remains.
     */
    public enum DownloadState {
        EXISTS,
        DOWNLOADING,
        UN_DOWNLOAD
    }

    /**
     * Implementations pick either downloadMediaResource or downloadResource as their path.
     */
    abstract public void startDownload(StudyItem studyItem, final IItemDownloadListener mlistener);
    abstract public String getFileDir(StudyItem studyItem);
    abstract public String getFileName(String itemID);
    abstract public String getTAG(StudyItem studyItem);
    abstract public boolean alreadyDownload(StudyItem studyItem);
    /**
     * Turns the item URL or the Result JSON text into the ordered URLs to fetch. A null or empty
     * list ends the download with a "ResourceParseError" failure.
     */
    abstract public ArrayList<String> getDownloadList(String info);
    abstract public void deleteRes(StudyItem item);
    /**
     * Runs after the last file succeeds and before listeners receive onSuccess.
     */
    abstract public void downloadFinish(String fileDir, RequestInfo mRequestInfo);


    /**
     * Listeners per tag. A listener appears at most once in each list because registerListener
     * checks contains first.
     */
    private Map<String, List<IItemDownloadListener>> httpListenerList = new HashMap<String, List<IItemDownloadListener>>();
    /**
     * The in-flight call per tag. Each file of a chain replaces it, so cancel reaches whichever
     * call is current.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    /**
     * True only while a call is stored for the tag. Registered listeners do not affect it.
     */
    public final boolean isDownloading(String TAG) {
        return ((requestHandleList.get(TAG) == null) || (requestHandleList.get(TAG) == null)) ? false : true;
    }

    /**
     * Registering starts nothing. A listener added while a download runs gets only the events that
     * are still to come.
     */
    public final void registerListener(String TAG, IItemDownloadListener mlistener) {
        if (httpListenerList.containsKey(TAG)) {
            List<IItemDownloadListener> listeners = httpListenerList.get(TAG);
            if (!(listeners.contains(mlistener))) {
                listeners.add(mlistener);
            }
        } else {
            List<IItemDownloadListener> list = new ArrayList<IItemDownloadListener>();
            list.add(mlistener);
            httpListenerList.put(TAG, list);
        }
    }

    /**
     * Cancels the stored call, reports the cancel, then drops the tag's listeners and call. If no
     * call is stored, deleteCallback leaves the listeners registered.
     */
    public void cancel(String TAG) {
        if (requestHandleList.containsKey(TAG)) {
            requestHandleList.get(TAG).cancel();
        }
        updateCancel(TAG);
    }

    public DownloadState getStudyState(StudyItem studyItem) {
        if (alreadyDownload(studyItem)) {
            return DownloadState.EXISTS;
        } else if (isDownloading(getTAG(studyItem)))
            return DownloadState.DOWNLOADING;
        return DownloadState.UN_DOWNLOAD;
    }

    /**
     * Makes no metadata request. The item URL goes through getDownloadList, and the file is
     * written to fileDir plus getFileName(itemID). Because that path is fixed, the chain stops
     * after the first file. If a call is already stored for the tag, the listener joins it instead
     * of starting a second download.
     */
    public final void downloadMediaResource(StudyItem studyItem, final IItemDownloadListener mlistener) {
        final String tag = getTAG(studyItem);
        final String fileDir = getFileDir(studyItem);
        final String url = studyItem.getUrlPath();
        final String itemID = studyItem.getId();
        final String filePath = fileDir + getFileName(itemID);

        if (isDownloading(tag)) {
            registerListener(tag, mlistener);
            return;
        }

        RequestInfo mRequestInfo = new RequestInfo();
        mRequestInfo.studyItemID = itemID;
        mRequestInfo.tag = tag;
        mRequestInfo.currentPos = 0;
        mRequestInfo.itemUrl = getDownloadList(url);
        // downloadResourceList stores the new call, so the tag already counts as downloading when
        // the listener is added below.
        downloadResourceList(fileDir,filePath,mRequestInfo, mlistener);

        registerListener(tag, mlistener);
    }

    /**
     * Works in two stages. A GET to the item URL returns JSON. If ResultCode is anything other
     * than 1, listeners receive a failure with ErrorInfo as the message. Otherwise the Result
     * object is parsed into the URL list and also kept as resInfo for downloadFinish.
     */
    public final void downloadResource(StudyItem studyItem, final IItemDownloadListener mlistener) {
        final String tag = getTAG(studyItem);
        final String fileDir = getFileDir(studyItem);
        final String url = studyItem.getUrlPath();
        final String itemID = studyItem.getId();

        if (isDownloading(tag)) {
            registerListener(tag, mlistener);
            return;
        }

        RequestCall call = OkHttpUtils.get()
                .url(url)
                .build();

        // Registered before execute so that updateStart in onBefore finds the listener.
        registerListener(tag, mlistener);
        call.execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Helper.log("onBefore       :" + url);
                updateStart(tag);
            }

            // A cancelled call reports onCancel. Any other error reports onFailure with an empty
            // message.
            @Override
            public void onError(Call call, Exception e) {
                if (call.isCanceled())
                    updateCancel(tag);
                else
                    updateError(tag, "");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Helper.log("JSON:" + jsonObject.toString());
                    // optInt reads a missing ResultCode as 0, so that case also counts as failure.
                    // An empty ErrorInfo is replaced by a fixed message.
                    if (jsonObject.optInt("ResultCode") != 1) {
                        String error = jsonObject.optString("ErrorInfo");
                        if (TextUtils.isEmpty(error)) {
                            throw new JSONException("服务器异常");
                        } else {
                            throw new JSONException(error);
                        }
                    }

                    JSONObject jsonResult = jsonObject.optJSONObject("Result");
                    RequestInfo mRequestInfo = new RequestInfo();
                    mRequestInfo.studyItemID = itemID;
                    mRequestInfo.tag = tag;
                    mRequestInfo.currentPos = 0;
                    mRequestInfo.itemUrl = getDownloadList(jsonResult.toString());
                    mRequestInfo.resInfo = jsonResult.toString();
                    // The media path is null here, so each URL is saved as fileDir plus
                    // getFileName(url) and the chain walks the whole list.
                    downloadResourceList(fileDir, null,  mRequestInfo, mlistener);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    updateError(tag, e1.getMessage());
                }
            }
        });

        // The metadata call is stored after execute. downloadResourceList later replaces it with
        // the first file's call.
        requestHandleList.put(tag, call);
    }

    /**
     * Fetches itemUrl[currentPos]. On success it advances currentPos and calls itself again with
     * the same RequestInfo, so files download one at a time. Example: with 3 URLs it fetches
     * positions 0, 1 and 2, then calls downloadFinish and updateSuccess.
     */
    private void downloadResourceList(final String fileDir, final String mediaFilePath,  final  RequestInfo mRequestInfo, final IItemDownloadListener mlistener) {
        ArrayList<String> items = mRequestInfo.itemUrl;
        if (items == null || items.size() == 0) {
            updateError(mRequestInfo.tag, "ResourceParseError");
            return;
        }

        String url = items.get(mRequestInfo.currentPos);
        String filePath = fileDir + getFileName(url);
        // A fixed media path overrides the per-URL file name.
        if (mediaFilePath != null)
            filePath = mediaFilePath;

        Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + url + " filePath:" + filePath);
        RequestCall newcall = PridaZaDownload.getInstance().download(url, filePath, new PridaZaDownloadListener() {
            // Highest whole percent reported so far, so listeners only ever see increases. A new
            // listener is created for each file, so this starts again at 0.
            int oldnew = 0;

            @Override
            public void onStart() {
                super.onStart();
                Helper.log("onStart");
                updateStart(mRequestInfo.tag);
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                float count = mRequestInfo.itemUrl.size();
                progress *= 100;
                // Overall percent is the share of finished files plus the current file's share,
                // with progress as a fraction. Example: count 4, currentPos 1, progress 0.5 gives
                // 100/4 = 25 plus 50/4 = 12.5, which truncates to 37 and is sent as 0.37.
                int temp = (int) ((mRequestInfo.currentPos * 100 / count) + (progress / count));
                if (temp > oldnew) {
                    Helper.log("inProgress  pos:" + mRequestInfo.currentPos + "/" + count + "  progress:" + progress + " , temp:" + temp);
                    oldnew = temp;
                    upldateProgress(mRequestInfo.tag, temp / 100.f);
                }

            }

            @Override
            public void onSuccess(String filePath) {
                super.onSuccess(filePath);
                float count = mRequestInfo.itemUrl.size();
                // When a media path is set, the chain ends after the first file whatever the list
                // length.
                if (mRequestInfo.currentPos < count - 1 && TextUtils.isEmpty(mediaFilePath)) {
                    mRequestInfo.currentPos++;
                    downloadResourceList(fileDir,null, mRequestInfo, mlistener);
                } else {
                    Helper.log("onSuccess------");
                    downloadFinish(fileDir,mRequestInfo);
                    updateSuccess(mRequestInfo.tag);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // An empty message is replaced by "download_failure".
                updateError(mRequestInfo.tag, TextUtils.isEmpty(errorMessage)?"download_failure":errorMessage);
            }
        });
        // Stores this file's call in place of the tag's previous one.
        requestHandleList.remove(mRequestInfo.tag);
        requestHandleList.put(mRequestInfo.tag, newcall);
    }


    /**
     * Drops the listeners and the call only when a call is stored for the tag.
     */
    private void deleteCallback(final String tag) {
        if (requestHandleList.containsKey(tag)) {
            httpListenerList.remove(tag);
            requestHandleList.remove(tag);
        }
    }

    /**
     * Each notifier does nothing when the tag has no listener list.
     */
    private void updateStart(String tag) {
        List<IItemDownloadListener> listeners = httpListenerList.get(tag);
        if (null == listeners) return;
        for (IItemDownloadListener listener : listeners) {
            listener.onStart(tag);
        }
    }

    private void upldateProgress(String tag, float progress) {
        List<IItemDownloadListener> listeners = httpListenerList.get(tag);
        if (null == listeners) return;
        for (IItemDownloadListener listener : listeners) {
            listener.onProgress(tag, progress);
        }
    }

    /**
     * Error, cancel and success are terminal and call deleteCallback after notifying. Because of
     * the early return, a tag with no listeners keeps its stored call.
     */
    private void updateError(String tag, String errorMessage) {
        List<IItemDownloadListener> listeners = httpListenerList.get(tag);
        if (null == listeners) return;
        for (IItemDownloadListener listener : listeners) {
            listener.onFailure(tag, errorMessage);
        }
        deleteCallback(tag);
    }

    private void updateCancel(String tag) {
        List<IItemDownloadListener> listeners = httpListenerList.get(tag);
        if (null == listeners) return;
        for (IItemDownloadListener listener : listeners) {
            listener.onCancel(tag);
        }
        deleteCallback(tag);
    }

    private void updateSuccess(String tag) {
        List<IItemDownloadListener> listeners = httpListenerList.get(tag);
        if (null == listeners) return;
        for (IItemDownloadListener listener : listeners) {
            listener.onSuccess(tag);
        }
        deleteCallback(tag);
    }

    /**
     * The cursor for one download chain. currentPos indexes itemUrl. resInfo holds the Result JSON
     * text and is set only on the downloadResource path. studyItemID names the file that
     * downloadFinish writes.
     */
    class RequestInfo {
        public String tag;
        public int currentPos;
        public ArrayList<String> itemUrl;
        public String resInfo;
        public String studyItemID;
    }
}
