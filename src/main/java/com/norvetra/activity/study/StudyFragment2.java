/*
 * Shows a paged list of study items fetched from the server and sends each tap, by item type, to a
 * video player, an audio playlist, a web page, a homework screen, a nested list, a picture book or
 * a word screen. requestStudyList asks for pages of 15. studyListHttpSuccess then replaces or
 * trims the adapter's list, works out the next page from the item count and reports to an optional
 * IHTTPRefreshListener. A MusicService binding made in onCreate supplies a MusicPlayer, and the
 * player's callbacks show or hide a draggable floating "now playing" view through resetAudioAnim.
 * At the top level (itemId "0") the list is saved per user on pause and read back as the cache.
 * Notices and EventBus events can clear or reload the list, and onDestroy undoes the binding, the
 * request and both registrations made in onCreate.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.norvetra.WebActivity;
import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadByMedia;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyListAdapter2;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.database.MainActivityCache;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.R;
import com.pridaza.chs.ServicePlayerInterface;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * A list fragment of StudyItem rows. itemType and itemId choose which level of the study tree is
 * shown, and itemId "0" is the top level.
 */
public class StudyFragment2 extends BaseListFragment<StudyItem> {

    /**
     * Next page to request, counted from 1. It is reset to 1 by refresh and resetData, and after
     * each response it is recomputed from the number of items held.
     */
    private int studyPage = 1;

    /**
     * Copy of studyPage taken when a request starts. onComplete still knows the request was for
     * page 1 after studyListHttpSuccess has moved studyPage on.
     */
    private int requestedPage = 1;

    /**
     * Sent as ItemId. The value "0" selects the top level, which alone uses the cache and the home
     * row background.
     */
    private String itemId = "0";

    /**
     * Sent as Type, and compared as a string with the item type carried by a homework-created
     * notice.
     */
    private String itemType = "0";

    private MusicPlayer mPlayer;

    private DragLayout playLayout;

    private ImageView imageView;

    private Animation operatingAnim;

    /**
     * Holds bindService's result and is set again on connect; onDestroy reads it.
     */
    private boolean serviceConnection;

    /**
     * Optional observer told when a list request starts and when a page is accepted.
     */
    private IHTTPRefreshListener mIHTTPRefreshListener;

    /**
     * Used only to check whether a video has a downloaded copy and to get its file path.
     */
    ItemDownloadByMedia media = new ItemDownloadByMedia();

    /**
     * Taken from the last accepted response. Long-press download, cancel and delete menus only
     * open while it is true.
     */
    private boolean allowdownload;

    /**
     * Handle of the list request in flight. onComplete clears it, so onRefresh and onDestroy
     * cancel only a live request.
     */
    private RequestCall requestCall;

    /**
     * Builds the fragment for one list level by setting itemType and itemId straight on its
     * fields.
     */
    public static StudyFragment2 getInstance(String itemType, String itemId) {

        StudyFragment2 fragment = new StudyFragment2();

        fragment.itemType = itemType;
        fragment.itemId = itemId;

        return fragment;
    }

    /**
     * Receives the MusicService binder. onServiceDisconnected is empty, so mPlayer keeps its last
     * value.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The flag lets onDestroy unbind only while the service is bound.
            serviceConnection = true;
            // The interface returned for the binder is cast to MusicPlayer, so the service must
            // hand out an object of that type.
            mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);

            if (mPlayer == null) {
                Helper.log("////");
            } else {
                // With the callback registered, every later playback change updates the floating
                // view.
                mPlayer.addMusicPlayCallBack(playerCallBack);
                Helper.log("\\\\");
            }
        }
    };

    /**
     * Each event except onLoading calls resetAudioAnim. That method reads the player's current
     * state itself, so the event argument is not needed.
     */
    private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {

        @Override
        public void onPlay(MusicItem mMusicItem) {
            resetAudioAnim();
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onPause(MusicItem mMusicItem) {
            resetAudioAnim();
        }

        @Override
        public void onStop() {
            resetAudioAnim();
        }

        @Override
        public void onCompletion() {
            resetAudioAnim();
        }

        @Override
        public void onPlayFailed() {
            resetAudioAnim();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts MusicService if it is not running. mPlayer stays null until
        // onServiceConnected runs, and audio taps do nothing until then.
        Intent intent = new Intent(getActivity(), MusicService.class);

        serviceConnection = getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Registers the notice receiver and the EventBus subscriber. onDestroy undoes both.
        registerReceiver();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recycler_fragment_study;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();

        // Until these lookups run, resetAudioAnim returns early because playLayout is null.
        playLayout = (DragLayout) findViewId(R.id.music_playing_layout);
        imageView = (ImageView) findViewId(R.id.music_playing_view);
    }

    @Override
    public void onRefresh() {
        // A pending load-more request is cancelled before page 1 is asked for again.
        if (requestCall != null) {
            if (adapter.isLoading()) {
                requestCall.cancel();
            }
        }

        super.onRefresh();
        studyPage = 1;
        requestStudyList();
    }

    @Override
    public void onLoadMore() {

        // Skips a new page request while a load or refresh is still running, so two requests never
        // overlap.
        if (adapter.isLoading() || adapter.isRefreshing()) {
            return;
        }

        super.onLoadMore();
        // Uses studyPage as the last accepted response left it, which is the page after the items
        // already held.
        requestStudyList();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        requestCall = null;
        // Scrolls to the top when this round asked for page 1, or when studyPage is back at 1
        // (after resetData, or a response that left the list empty).
        if (studyPage == 1 || requestedPage == 1) {
            if (mRecyclerView != null) {
                // 滚动到顶部
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    protected BaseRecyclerAdapter<StudyItem> initAdapter(List<StudyItem> mDataList) {
        int defRes;
        // The top level uses the home selector drawable as row background; nested lists use the
        // plain one.
        if (isFistPage()) {
            defRes = R.drawable.list_home_selector;
        } else {
            defRes = R.drawable.list_selector;
        }
        return new StudyListAdapter2(getActivity(), mDataList, defRes);
    }

    @Override
    public List<StudyItem> getCacheList() {
        // Only the top level has a cache, keyed by user name and written in onPause; nested levels
        // return null.
        if (isFistPage()) {
            return MainActivityCache.getStudylList(getActivity(), getPerson().getUserName());
        }
        return null;
    }

    @Override
    protected void initMainData() {
        super.initMainData();
        // Load-more stays off until the first accepted response sets it from the adapter's more
        // flag.
        refreshLayout.setLoadMoreEnable(false);
    }

    @Override
    public void requestHttpData() {
        requestStudyList();
    }

    public void setmIHTTPRefreshListener(IHTTPRefreshListener mIHTTPRefreshListener) {
        this.mIHTTPRefreshListener = mIHTTPRefreshListener;
    }

    /**
     * onSuccess receives the homework type, 3 when only book display is allowed, or 0, plus
     * whether downloads are allowed.
     */
    interface IHTTPRefreshListener {
        void onStartRefresh();

        void onSuccess(int homeworkType, boolean allowDownload);
    }

    /**
     * Shows the notice dialog only when isFirstLauncher returns false, which happens on the first
     * check made while visible.
     */
    private void showLauncherAlert() {
        if (!isFirstLauncher()) {
            DialogUtil.showSimpleSureDialog(getActivity(), getString(R.string.first_start_alert), getString(R.string.sure_str), null);
        }
    }

    private boolean isFistPage() {
        return itemId.equals("0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback or downloads may have changed while paused, so the floating view and all rows
        // are refreshed here.
        resetAudioAnim();
        adapter.notifyDataSetChanged();

        boolean moreEnable = adapter.isMoreEnable();

        refreshLayout.setLoadMoreEnable(moreEnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves a copy of the top-level rows under the user name, for getCacheList to return on
        // the next start.
        if (itemId.equals("0")) {
            //保存学习界面数据
            ArrayList<StudyItem> studyList = new ArrayList<>();
            studyList.addAll(adapter.getDataList());
            MainActivityCache.saveStudyLocal(getActivity(), getPerson().getUserName(), studyList);
        }

        if (playLayout.getVisibility() == View.VISIBLE) {
            // Keeps the position the user dragged the view to in a static field, which
            // resetAudioAnim restores later, also in new instances.
            MusicConstant.floatingViewY = (int) playLayout.getY();
        }
    }

    /**
     * 请求学习数据
     */
    private void requestStudyList() {
        if (mIHTTPRefreshListener != null) {
            mIHTTPRefreshListener.onStartRefresh();
        }
        // Hides the empty view while loading; studyListHttpSuccess sets it again from the result.
        emptyViewVisiable(false);
        requestedPage = studyPage;
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("key", getKey());
        params.put("CurrentPage", String.valueOf(studyPage));
        // The size 15 must match the 15 used in studyListHttpSuccess to trim the list, set the
        // more flag and compute the next page.
        params.put("PageSize", String.valueOf(15));
        params.put("ItemId", itemId);
        params.put("Type", itemType);

        Helper.log("requestStudyList:" + adapter.getDataList().size());
        // onSuccess hands the body to studyListHttpSuccess, onFailure shows the error only while
        // the fragment is visible, and onFinish ends the load through onComplete.
        requestCall = PridazaClient.get(getActivity(), "https://api.studyserver.example/api/GetStudyItem_8_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                super.onSuccess(statusCode, result);
                studyListHttpSuccess(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (isVisible()) Helper.toast(getActivity(), errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onComplete();
            }
        });
    }

    /**
     * Synchronized, so two responses cannot rebuild the adapter list at the same time.
     */
    private synchronized void studyListHttpSuccess(JSONObject json) {
        StudyItemModel dataModel = ParseJSON.parseStudyList(json);

        // If baseModel rejects the response, the list is left unchanged. The empty view and
        // studyPage are still updated below.
        if (ParseJSON.baseModel(getActivity(), dataModel)) {
            allowdownload = dataModel.getAllowDownload() == 1 ? true : false;

            if (mIHTTPRefreshListener != null) {
                // Example: homework type 2 gives 2. Homework type 0 with allowShowBook 1 gives 3.
                // Both 0 gives 0.
                int types = 0;
                if (dataModel.getHomeworkType() > 0) {
                    types = dataModel.getHomeworkType();
                } else if (dataModel.getAllowShowBook() > 0) {
                    types = 3;
                }

                mIHTTPRefreshListener.onSuccess(types, dataModel.getAllowDownload() == 1);
            }

            ArrayList<StudyItem> mStudyList = dataModel.getList();

            // Page 1 replaces the list. Later pages replace what is held from their start on, so a
            // short last page that is requested again is not added twice.
            if (studyPage == 1) {
                adapter.clear();
            } else {
                // studyPage comes from the list size, so the start index is never past the end.
                // Example: 31 items and studyPage 3 clear index 30 onward, leaving 30 before the
                // new page is added.
                adapter.getDataList().subList((studyPage - 1) * 15, adapter.getDataList().size()).clear();
            }

            // A full page of 15 means more may follow. With 14 or fewer, load-more is turned off.
            adapter.setMoreEnable(mStudyList.size() >= 15);

            adapter.addDataList(mStudyList);

            if (refreshLayout != null) {
                refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
            }

            // The no-content message appears only while the fragment is visible.
            if (adapter.getDataList().size() == 0 && isVisible()) {
                Helper.toast(getContext(), R.string.no_content);
            }
        }

        emptyViewVisiable(adapter.getDataList().size() == 0);

        // This is floor(count / 15) + 1. With 0 items it gives 1, with 30 items it gives 3, and
        // with 31 items it gives 3, so a short last page is requested again.
        studyPage = adapter.getDataList().size() / 15 + 1;

        // Re-checks the floating view once the list has been rebuilt.
        resetAudioAnim();
    }

    private void startDownloadItem(final StudyItem item) {
        // On start the rows are redrawn to show progress. A failure is shown only while attached
        // to an activity. Success broadcasts a notice carrying the item under the key "StudyItem".
        ItemDownloadManager.getInstance().startDownload(item, new IItemDownloadListener() {

            @Override
            public void onStart(String url) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel(String url) {
            }

            @Override
            public void onFailure(String url, String strMsg) {
                if (getActivity() != null)
                    Helper.toast(getActivity(), strMsg);
            }

            @Override
            public void onProgress(String url, float progress) {
            }

            @Override
            public void onSuccess(String url) {
                Intent intent = new Intent("norvetra.action.download_study_success");
                intent.putExtra("StudyItem", item);
                NoticeManageCenter.getInstance().sendNotice(intent);
            }
        });
    }

    private void showDownloadView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.download), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Word and picture-book items get a download URL built from the key, the item id
                // and "zh" or "en" by device language. Other types download from the URL they
                // already have.
                if (item.getFileType2() == StudyItemType.WORD) {
                    boolean isCN = Helper.isChinese(getActivity());
                    String url = String.format("https://api.studyserver.example/api/getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isCN ? "zh" : "en");
                    item.setUrlPath(url);
                } else if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
                    boolean isCN = Helper.isChinese(getActivity());
                    String url = String.format("https://api.studyserver.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isCN ? "zh" : "en");
                    item.setUrlPath(url);
                }

                startDownloadItem(item);

                // Redraws so the row shows its new downloading state.
                adapter.notifyDataSetChanged();

                UMengHelper.studyDownload(getActivity(), item.getFileType2());
            }
        });
    }

    private void showCancelView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.clear_download), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //取消下载
                ItemDownloadManager.getInstance().cancel(item);
                // Redraws so the row shows that the download was cancelled.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showDelView(final StudyItem item) {
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.delete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the item's database record and closes the cache before its downloaded
                // files are deleted.
                StudyCache studyCache = new StudyCache(getActivity(), getPerson().getId());
                studyCache.delete(item);
                studyCache.close();

                ItemDownloadManager.getInstance().deleteResource(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder view, int position) {
        StudyItem item = adapter.getItemByPosition(position);

        StudyItemType type = item.getFileType2();

        // Video and web page taps also report a study count to the server. Audio taps build a
        // playlist from every audio row on the screen.
        if (type == StudyItemType.VIDEO) {
            UMengHelper.studyItem(getActivity(), StudyItemType.VIDEO);
            Helper.log("play video: " + item.getUrlPath());
            studyCount(item.getId());
            playVideo(item, adapter.getDataList());
        } else if (type == StudyItemType.AUDIO) {
            Helper.log("play music: " + item.getUrlPath());
            playAudio(adapter.getDataList(), item);
        } else if (type == StudyItemType.CATEGORY || type == StudyItemType.CLASS) {
            openCategory(item);
        } else if (type == StudyItemType.WEBPAGE) {
            UMengHelper.studyItem(getActivity(), StudyItemType.WEBPAGE);
            studyCount(item.getId());
            playWeb(item);
        } else if (type == StudyItemType.HOMEWORK) {
            openHomework(item);
        } else if (type == StudyItemType.PICTURE_BOOK) {
            UMengHelper.studyItem(getActivity(), StudyItemType.PICTURE_BOOK);
            // Picture books open only when already downloaded. A running download offers cancel,
            // and an item not yet downloaded offers download.
            IItemDownload.DownloadState state = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (state == IItemDownload.DownloadState.EXISTS) {
                onClickPictureBook(item);
            } else if (state == IItemDownload.DownloadState.DOWNLOADING) {
                showCancelView(item);
            } else if (state == IItemDownload.DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        } else if (type == StudyItemType.WORD) {
            // Word items handle only the downloaded and not-downloaded states; a tap during a
            // download does nothing.
            IItemDownload.DownloadState state = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (state == IItemDownload.DownloadState.EXISTS) {
                WordActivity.startWordActivity(getActivity(), item.getId());
            } else if (state == IItemDownload.DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        }

        // Any tap clears the item's new-count badge and redraws it.
        if (item.getNewCount() > 0) {
            item.setNewCount(0);
            adapter.notifyDataSetChanged();
        }
    }

    private void onClickPictureBook(StudyItem item) {
        // The stored picture book is loaded by item id and formatted before launch. The app's
        // package name decides which of the two picture activities opens.
        PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(item.getId());

        StudyPictureBookManager.getInstance().formatPictureBook(item.getId(), mPictureBook);

        if (getActivity().getPackageName().contains("bwqs")) {
            StudyPictureBookActivity.startStudyPicture(getActivity(), mPictureBook, item.getId(), item.getImageUrl());
        } else {
            StudyPictureActivity.startStudyPictureFormStudy(getActivity(), mPictureBook, item.getId(), item.getImageUrl());
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder view, int position) {
        StudyItem item = adapter.getItemByPosition(position);

        StudyItemType type = item.getFileType2();
        // Long-press works only for video, audio, picture book and word items, and only when the
        // last response allowed downloads. Downloaded items offer delete, running downloads offer
        // cancel, others offer download.
        boolean isTypeAllow = type == StudyItemType.VIDEO
                || type == StudyItemType.AUDIO
                || type == StudyItemType.PICTURE_BOOK
                || type == StudyItemType.WORD
                ? true : false;
        if (isTypeAllow && allowdownload) {
            IItemDownload.DownloadState state = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (state == IItemDownload.DownloadState.EXISTS) {
                showDelView(item);
            } else if (state == IItemDownload.DownloadState.DOWNLOADING) {
                showCancelView(item);
            } else if (state == IItemDownload.DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        }
    }

    private void openHomework(StudyItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("work_id", item.getId());
        bundle.putString("work_title", item.getTitle());
        // The work id and title are passed in a bundle under "work_id" and "work_title".
        IntentUtil.start_activity(getActivity(), WMediaWorkActivity.class, bundle);
    }

    private void openCategory(StudyItem item) {
        // Opens a nested list that passes this item's id and file type as the new screen's itemId
        // and itemType.
        Intent intent = new Intent(getActivity(), StudyListActivity.class);
        intent.putExtra("itemId", item.getId());
        intent.putExtra("Title", item.getTitle());
        intent.putExtra("itemType", item.getFileType());
        startActivity(intent);
    }

    /**
     * Shows the floating view with its animation while the player reports playing, and hides it
     * otherwise, also while no player is bound. The animation is loaded once with a linear
     * interpolator so it runs at constant speed.
     */
    private void resetAudioAnim() {
        if (playLayout == null) {
            return;
        }

        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.music_playing_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
        }

        if (mPlayer != null && mPlayer.getPlayerState()) {
            Helper.log("maxTopMargin:" + playLayout.getMaxTopMargin() + ", MusicConstant.floatingViewY:" + MusicConstant.floatingViewY);
            // A saved position of 0 or less leaves the layout at its own default place.
            if (MusicConstant.floatingViewY > 0) {
                int top = MusicConstant.floatingViewY;
                playLayout.setViewTopMargin(MusicConstant.floatingViewY);
            }
            imageView.startAnimation(operatingAnim);
            playLayout.setVisibility(View.VISIBLE);
            playLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the floating view opens the full player screen.
                    IntentUtil.start_activity(getActivity(), MusicPlayActivity.class);
                }
            });
        } else {
            playLayout.setVisibility(View.INVISIBLE);
            imageView.clearAnimation();
        }
    }

    /*
     * 播放音频
     */
    private void playAudio(List<StudyItem> mStudyList, StudyItem item) {
        List<MusicItem> musicList = new ArrayList<MusicItem>();

        int position = 0;

        // Example: rows [video, audio A, audio B, page, audio C] with B tapped give playlist [A,
        // B, C] and position 1. If the tapped item is not found, playback starts at 0.
        for (int k = 0; k < mStudyList.size(); k++) {
            StudyItem mItem = mStudyList.get(k);
            if (mItem.getFileType2() == StudyItemType.AUDIO) {
                musicList.add(mItem);
                if (mItem.equals(item)) {
                    position = musicList.size() - 1;
                }
            }
        }

        // Before the service connects, mPlayer is null and nothing happens.
        if (mPlayer != null) {
            mPlayer.resetMediaPlayer(musicList);
            Bundle bundle = new Bundle();
            bundle.putInt("Position", position);
            IntentUtil.start_activity(getActivity(), MusicPlayActivity.class, bundle);
        }
    }

    private void playVideo(StudyItem item, List<StudyItem> studyList) {
        // A video with no URL shows a message. Otherwise a downloaded local copy is used in place
        // of the remote URL.
        if (TextUtils.isEmpty(item.getUrlPath())) {
            Helper.toast(getActivity(), getString(R.string.video_path_null));
        } else {
            String urlPath = item.getUrlPath();
            if (media.alreadyDownload(item)) {
                urlPath = media.getFilePath(item);
            }

            VideoPlayActivity.startPlayVideo(getActivity(), item.getTitle(), urlPath, true);
        }
    }

    private void playWeb(StudyItem item) {
        WebActivity.openWebPage(getActivity(), item.getUrlPath(), item.getTitle(), false, item.isHideTitleBar());
    }

    /**
     * Reports a study of the item. The empty RequestInterface ignores the reply.
     */
    private void studyCount(String itemId) {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("StudyId", itemId);
        PridazaClient.get(getActivity(), "https://api.studyserver.example/api/AddStudySituation.ashx", params, new RequestInterface());
    }

    /**
     * Returns true without touching the stored flag while the fragment is not visible. Otherwise
     * it returns the old flag and stores true, so later calls get true.
     */
    private boolean isFirstLauncher() {
        if (!isVisible()) {
            return true;
        }

        SharedPreferences sp = getActivity().getSharedPreferences("pridaza_share_info", 0);
        boolean isAlert = sp.getBoolean("comPridazaStudyAlert", false);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("comPridazaStudyAlert", true);
        ed.apply();

        return isAlert;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("norvetra.action.study_delete_success");
        filter.addAction("norvetra.action.create_homework_success");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);

        EventBus.getDefault().register(this);
    }

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

        @Override
        public void onReceive(Intent intent) {

            // The receiver is registered in onCreate, before the adapter may exist, hence the null
            // check.
            if (adapter == null) return;

            if (intent.getAction().equals("norvetra.action.study_delete_success")) {

                adapter.notifyDataSetChanged();

            } else if (intent.getAction().equals("norvetra.action.create_homework_success")) {

                int mItemType = intent.getIntExtra("homework_item_type", 0);
                String mItemID = intent.getStringExtra("homework_item_id");
                Helper.log("StudyCreatHomework", "mItemType:" + mItemType + ", mItemID:"
                        + mItemID + "---- itemId：" + itemId + ", itemType:" + itemType);
                // Reacts only when the notice names this list. The int type is compared as a
                // string, so type 4 matches itemType "4".
                if (itemId.equals(mItemID) && itemType.equals(mItemType + "")) {
                    resetData();

                    // Reloads only once the views exist, starting from page 1 after resetData.
                    if (mRecyclerView != null) {
                        requestStudyList();
                    }
                }
            }
        }
    };

    /**
     * Clears the rows and load-more, and calls onComplete, which scrolls to the top because
     * studyPage is 1. It tells the listener 0 and false, and does not request new data.
     */
    private void resetData() {
        studyPage = 1;
        adapter.clear();
        adapter.setMoreEnable(false);
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
        }
        onComplete();

        // 刷新首页数据
        if (mIHTTPRefreshListener != null) {
            mIHTTPRefreshListener.onSuccess(0, false);
        }
    }

    /**
     * EventBus方式监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent accountEvent) {
        // Action type 2 empties the list without asking the server again.
        if (accountEvent.actionType == 2) {
            resetData();
            Helper.log("----->onPushEventAccount Study");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageStudy(PushMessage message) {
        int type = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        message.getWebpage();

        Helper.log("JPush-onPushMessage Study-funType:" + type + "， tabId：" + tabId + "， title:" + title);
        // Function 2 requests studyPage as it stands, which after an accepted response is the page
        // following the rows held.
        switch (type) {
            case 2:  //学习类型
                requestStudyList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        Helper.log("serviceConnection:" + serviceConnection);
        // Unbinding a service that was never bound would throw, so the flag guards it.
        if (serviceConnection) {
            getActivity().unbindService(connection);
        }
        // Removes the callback so the player no longer calls into this fragment after it is
        // destroyed.
        if (mPlayer != null) {
            mPlayer.removeMusicPlayCallBack(playerCallBack);
        }
        if (requestCall != null) {
            requestCall.cancel();
        }
        // Unregisters the notice receiver and EventBus subscriber that registerReceiver added in
        // onCreate.
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
