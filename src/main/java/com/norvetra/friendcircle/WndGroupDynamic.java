/*
 * Shows a scrolling feed of posts with comments, praise, images and video, either for all classes,
 * one class, one user or a single post, with the variant chosen from dynamicID, userId and
 * classId. Posts come from paged HTTP requests when online and from a FriendCache database when
 * offline. Network results are merged with their comments on a background task, written back to
 * the cache and then shown through DynamicAdapter. New posts are uploaded by a bound
 * VideoUploadService, whose events arrive through EventBus and a broadcast receiver, and edits
 * made in user or single-post views are sent through NoticeManageCenter so that other open feeds
 * update. onCreate binds the service and registers the broadcast receiver, main builds the
 * adapter, cache and notice receiver, and onDestroy releases them.
 */
package com.norvetra.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicAdapter;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.DynamicModel;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.DynamicOperateType;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.DynamicBrowseActivity;
import com.norvetra.service.VideoUploadOptions;
import com.norvetra.service.VideoUploadService;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.norvetra.util.expression.EmojiCommentLayout;
import com.norvetra.util.expression.EmojiLayout;
import com.norvetra.util.expression.Recordcontainer;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.view.CustomHeaderView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WndGroupDynamic extends BaseFragment {
    /**
     * Feed variants. The string values are prefixes that only getDatabaseName uses, giving user
     * and class feeds their own cache database name.
     */
    enum DYNAMIC_TYPE {
        ALL_CLASS("all_"),
        CLASS("cls_"),
        USER("user_"),
        SINGLE("single_");
        private String value;

        DYNAMIC_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Request codes for the crop screen and the picture picker; onActivityResult routes on them to
     * continue the cover-change chain.
     */
    private static final int PICTURE_CROP = 0x67;
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Keys used both in the arguments bundle and in saved instance state.
     */
    public static final String USER_ID = "user_id";
    public static final String DYNAMIC_ID = "dynamic_id";

    private CustomRefreshLayout refreshLayout;
    private DynamicAdapter mAdapter;
    private ListView mListView;
    private ArrayList<DynamicItem> dynamics;

    private Recordcontainer mRecordcontainer;
    private EmojiLayout emojiLayout;
    private EmojiCommentLayout emojiCommentLayout;

    private CustomHeaderView headView;
    private ArrayList<DynamicMessage> groupMessages;

    /**
     * Cache database for the current variant. It is reopened by loadDynamicForClass because its
     * name depends on classId.
     */
    private FriendCache friendCache;
    /**
     * Decides whether loadNextPageData goes to the network or to the cache. It is refreshed in
     * main and on every pull-to-refresh, but not on load-more.
     */
    private boolean OnLine = false;
    private static final int pageSize = 15;
    /**
     * Page counter used only for offline cache paging, starting at 1 after the first increment.
     * Network paging uses the id of the last loaded post instead.
     */
    private int currentPage = 0;

    private int userId;
    private int dynamicID;
    private CustomProgressDialog mDialog;

    private String classId;
    /**
     * These tags are passed through the requests so that the response handler knows whether to
     * replace the list (refresh) or append to it (load more).
     */
    private String REQUEST_REFRESH_TAG = "0";
    private String REQUEST_LOAD_MORE_TAG = "1";
    private VideoUploadService mBoundService;
    private boolean mIsBound = false;
    /**
     * Sent as PageId on a refresh request in place of a post id, to ask for the first page.
     */
    private String FIRST_PAGE_TAG = "4294967295";

    private String mTitle;

    /**
     * Sets the fields directly rather than through arguments. initView overwrites userId and
     * dynamicID only when saved state or an arguments bundle exists, so otherwise these values
     * stand. mTitle is passed to uploads and used in the first-run alert.
     */
    public static WndGroupDynamic getInstance(String title, int userId, int dynamicId){
        WndGroupDynamic wndGroupDynamic = new WndGroupDynamic();
        wndGroupDynamic.userId =userId;
        wndGroupDynamic.dynamicID = dynamicId;
        wndGroupDynamic.mTitle = title;
        return wndGroupDynamic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls need the host activity, which is attached by the time onCreate runs.
        // onDestroy undoes both.
        doBindService();
        doRegisterReceiver();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dynamic_listview, container, false);
        initListView();
        Bundle bundle = getArguments();
        // Saved state takes priority over arguments, so a recreated fragment keeps the ids it had
        // rather than its launch arguments.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt(USER_ID);
            dynamicID = savedInstanceState.getInt(DYNAMIC_ID);
        } else if (bundle != null) {
            userId = bundle.getInt(USER_ID);
            dynamicID = bundle.getInt(DYNAMIC_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(USER_ID, userId);
        outState.putInt(DYNAMIC_ID, dynamicID);
        super.onSaveInstanceState(outState);
    }

    private void initListView() {
        refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mListView = (ListView) mView.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh resets offline paging and rechecks connectivity, then goes straight to
        // requestGroupDynamic with the refresh tag instead of through loadNextPageData.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                OnLine = Helper.isNetworkOnline(getActivity());
                requestGroupDynamic(REQUEST_REFRESH_TAG);
            }
        });

        // Load-more goes through loadNextPageData, so it uses the network or the cache according
        // to the last known OnLine value.
        refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadNextPageData(REQUEST_LOAD_MORE_TAG);
            }
        });
    }

    @Override
    protected void main() {
        // Only all-class and class feeds get the header with avatar, cover and new-message banner;
        // in other variants headView stays null.
        if (showAllView()) initHeaderView();
        groupMessages = new ArrayList<>();
        dynamics = new ArrayList<>();
        Helper.log("Dynamic-Main:" + (mBoundService == null) + "  " + mIsBound);
        // The adapter holds this same dynamics list, so every change to dynamics below is followed
        // by notifyDataSetChanged.
        mAdapter = new DynamicAdapter(getActivity(), dynamics, uiInterface, getPerson());
        mListView.setAdapter(mAdapter);
        // The database name depends on the variant, which is fixed by the ids read in initView.
        friendCache = new FriendCache(getActivity(), getDatabaseName());
        OnLine = Helper.isNetworkOnline(getActivity());
        // Receives the UPDATE_DYNAMIC notices that feeds send through sendDynamicAction. It is
        // unregistered in onDestroy.
        registerReceiver();
    }

    /**
     * Starts the first load only when nothing is loaded and no refresh is running, so repeated
     * calls do not restart it.
     */
    protected void startLoadAnimation() {
        if (!refreshLayout.isRefreshing() && dynamics.size() == 0) {
            currentPage = 0;
            refreshLayout.setRefreshing(true);
            Helper.log("setRefreshing startLoadAnimation:");
            loadNextPageData(REQUEST_REFRESH_TAG);
        }
    }

    /**
     * Switching class closes the old cache, clears the list and opens a cache named for the new
     * class. classId must be set first because getDatabaseName reads it. A non-empty classId turns
     * an all-class feed into a class feed unless userId or dynamicID is set.
     */
    public void loadDynamicForClass(String classID) {
        this.classId = classID;
        if (friendCache != null) {
            friendCache.close();
            friendCache = null;
        }
        dynamics.clear();
        currentPage = 0;
        friendCache = new FriendCache(getActivity(), getDatabaseName());
        refreshLayout.setRefreshing(true);
        loadNextPageData(REQUEST_REFRESH_TAG);
    }

    /**
     * Online, this fetches from the server; offline, it reads the next page from the cache.
     */
    private void loadNextPageData(String tag) {
        if (OnLine) {
            requestGroupDynamic(tag);
        } else {
            // The counter advances before the read, so the first offline call reads page 1.
            currentPage++;
            ArrayList<DynamicItem> localList = getLocalData(currentPage);
            // A short page means the cache holds nothing beyond it. For example, 15 rows keep
            // load-more enabled and 9 rows disable it.
            refreshLayout.setLoadMoreEnabled(localList.size() >= pageSize);
            dynamics.addAll(localList);
            ArrayList<DynamicItem> unSendList = friendCache.queryUnSendDynamic();
            // Unsent posts are prepended only with page 1, so they appear once at the top and not
            // again on later pages.
            if (currentPage == 1 && unSendList != null && unSendList.size() > 0) {
                dynamics.addAll(0, unSendList);
            }
            mAdapter.notifyDataSetChanged();
            // An empty page rolls the counter back so the next load-more asks for the same page
            // again. For example, after pages 1 and 2, an empty page 3 leaves currentPage at 2.
            if (localList.size() == 0) currentPage -= 1;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts from the person id and appends a variant suffix. For example, viewing user 7 appends
     * "_user_7" and class "A" appends "_cls_A", while all-class and single-post feeds append
     * nothing and share one name.
     */
    private String getDatabaseName() {
        StringBuilder sb = new StringBuilder(getPerson().getId());
        if (getDynamicType() == DYNAMIC_TYPE.USER) {
            sb.append("_");
            sb.append(DYNAMIC_TYPE.USER.getValue());
            sb.append(userId);
        } else if (getDynamicType() == DYNAMIC_TYPE.CLASS) {
            sb.append("_");
            sb.append(DYNAMIC_TYPE.CLASS.getValue());
            sb.append(classId);
        }
        return sb.toString();
    }

    private boolean showAllView() {
        return getDynamicType() == DYNAMIC_TYPE.ALL_CLASS || getDynamicType() == DYNAMIC_TYPE.CLASS;
    }

    /**
     * The checks run in order, so a non-zero dynamicID wins over userId, and userId wins over
     * classId. For example, userId 7 with a classId set gives a user feed.
     */
    private DYNAMIC_TYPE getDynamicType() {
        if (dynamicID != 0) return DYNAMIC_TYPE.SINGLE;
        if (userId > 0) return DYNAMIC_TYPE.USER;
        if (!TextUtils.isEmpty(classId)) return DYNAMIC_TYPE.CLASS;
        return DYNAMIC_TYPE.ALL_CLASS;
    }

    private ArrayList<DynamicItem> getLocalData(int currentPage) {
        ArrayList<DynamicItem> localList;
        // A single post is returned only while the list is empty, so a second offline load does
        // not add it twice.
        if (getDynamicType() == DYNAMIC_TYPE.SINGLE) {
            DynamicItem item = friendCache.getDynamic(dynamicID);
            localList = new ArrayList<>();
            if (item != null && dynamics.size() == 0) {
                localList.add(item);
            }
        } else if (getDynamicType() == DYNAMIC_TYPE.USER) {
            localList = friendCache.getDynamicList(userId, currentPage, pageSize);
        } else if (getDynamicType() == DYNAMIC_TYPE.CLASS) {
            localList = friendCache.getDynamicListOfClassId(classId, currentPage, pageSize);
        } else {
            localList = friendCache.getDynamicList(currentPage, pageSize);
        }
        return localList;
    }

    private void initHeaderView() {
        headView = new CustomHeaderView(getActivity());
        headView.setInfo(getPerson().getNickName(), getPerson().getAvatar());
        headView.setOnImageClickListener(new CustomHeaderView.OnImageClickListener() {
            @Override
            public void onHeadClick(View v) {
                // Tapping the own avatar opens the current person's personal feed, using the same
                // screen as tapping a post author.
                if (showAllView())
                    onClickPhoto(Integer.valueOf(getPerson().getId()), getPerson().getNickName());
            }

            @Override
            public void onCoverClick(View v) {
                // Confirming the dialog starts the picker, crop and upload chain that continues in
                // onActivityResult.
                DialogUtil.showSimpleDialog(getActivity(), getString(R.string.dyanmic_change_cover), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seletePhoto();
                    }
                });
            }

            @Override
            public void onNewMsgClick(View v) {
                // The banner is cleared and a copy of the pending messages is passed, so clearing
                // groupMessages afterwards does not empty what the new screen received.
                headView.removeNewMessage();
                Intent intent = new Intent(getActivity(), NewMessageActivity.class);
                intent.putExtra("message_info", new ArrayList<>(groupMessages));
                startActivity(intent);
                groupMessages.clear();
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.addHeaderView(headView);
    }

    /**
     * Callbacks from list rows back into this fragment; every list change here is followed by a
     * redraw.
     */
    private DynamicAdapter.DynamicItemUIInterface uiInterface = new DynamicAdapter.DynamicItemUIInterface() {
        @Override
        public void comment(int position, DynamicItem dynamic, final DynamicComment myComment, final int type) {
            // Praise is sent at once as an empty comment of praise type with no reply fields.
            // Other types open the comment panel, as a reply to myComment when it is given.
            if (type == CommentType.PRAISE.type) {
                DynamicComment comment = new DynamicComment();
                comment.setType(CommentType.PRAISE.type);
                requestAddComment(dynamic, comment);
            } else {
                showCommentDialog(position, dynamic, myComment);
            }
        }

        @Override
        public void deleteDynamic(DynamicItem dynamic) {
            // A positive id goes through the server delete request. Any other id is treated as an
            // unsent local post and is removed from the list, the cache and the upload queue at
            // once, which needs mBoundService to be connected.
            if (dynamic.getDynamicID() > 0) {
                requestDeleteDynamic(dynamic);
            } else {
                dynamics.remove(dynamic);
                friendCache.deleteDynamic(dynamic.getDynamicID());
                mBoundService.clearRequest(dynamic.getDynamicID());
                mAdapter.notifyDataSetChanged();
                sendDynamicAction(dynamic, DynamicOperateType.DELETE.value);
            }
        }

        @Override
        public void retrySend(View contentView, DynamicItem dynamic) {
            // Hides the row's failure view before resending through the upload service.
            contentView.setVisibility(View.GONE);
            doUploadFile(dynamic);
        }

        @Override
        public void deleteComment(DynamicItem dynamic, DynamicComment comment) {
            requestDeleteComment(dynamic, comment);
        }

        @Override
        public void photoBrowse(ArrayList<BaseImage> list, int position) {
            Intent intent = new Intent(getActivity(), DynamicBrowseActivity.class);
            intent.putParcelableArrayListExtra("PhotoList", list);
            intent.putExtra("position", position);
            startActivity(intent);
        }

        @Override
        public void videoBrowse(DynamicVideo video) {
            // Plays the locally downloaded copy when one exists at the path that
            // startDownloadVideoView saves to; otherwise it plays the remote path.
            String mPath = Helper.getMediaPathOfVideo(video.getPath());
            if (!new File(mPath).exists()) {
                mPath = video.getPath();
            }
            VideoPlayActivity.startPlayVideo(getActivity(), "", mPath);
        }

        @Override
        public void onLongClickVideoBrowse(DynamicVideo video) {
            onLongClickVideo(video);
        }

        @Override
        public void onPhotoClick(DynamicItem dynamic) {
            if (showAllView())
                onClickPhoto(dynamic.getUserID(), dynamic.getNickName());
        }

        @Override
        public void onShareClick(DynamicItem dynamic) {
            onClickShare(dynamic);
        }
    };

    /**
     * A long press offers a one-button dialog whose confirm starts the download.
     */
    private void onLongClickVideo(DynamicVideo video) {
        final String videoPath = video.getPath();
        DialogUtil.showSimpleDialog(getActivity(), "下载视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadVideoView(videoPath);
            }
        });
    }

    /**
     * Downloads to the same local path that videoBrowse checks, so a saved video is later played
     * from disk. If the file is already there, this only reports where it is.
     */
    private void startDownloadVideoView(final String videoPath) {
        final String localPath = Helper.getMediaPathOfVideo(videoPath);
        if (new File(localPath).exists()) {
            Helper.toast(getActivity(), getString(R.string.file_save_path) + localPath);
            return;
        }
        PridaZaDownload.getInstance().download(videoPath, localPath, new PridaZaDownloadListener() {
            // Holds the last whole percent shown, so the dialog title changes only when the
            // integer percent rises. For example, 0.124 and 0.128 both give 12, and only the first
            // of them updates the title.
            int percent = 0;

            @Override
            public void onStart() {
                super.onStart();
                String title = String.format(getString(R.string.download_percent), 0);
                showDialogView(title, videoPath);
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                int mPercent = (int) (progress * 100);
                if (mPercent > percent) {
                    percent = mPercent;
                    String title = String.format(getString(R.string.download_percent), percent);
                    showDialogView(title, videoPath);
                }
            }

            @Override
            public void onSuccess(String path) {
                super.onSuccess(path);
                removeVideoDialog();
                // Asks the media scanner to index the new file so that it appears in the gallery.
                // The broadcast needs an attached activity.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(localPath)));
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent);
                }
                // The toast is skipped when the fragment is no longer visible, since the download
                // can finish after the user leaves.
                if (getActivity() != null && isVisible()) {
                    Helper.toast(getActivity(), getString(R.string.file_save_path) + path);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                removeVideoDialog();
                if (getActivity() != null && isVisible()) {
                    Helper.toast(getActivity(), getString(R.string.download_failure));
                }
            }
        });

    }

    /**
     * Dialog for video download progress. It is kept apart from mDialog, which the cover upload
     * uses, and each dialog has its own cancel action.
     */
    private CustomProgressDialog mVideoDialog;

    /**
     * Creates the dialog on the first call and afterwards only retitles it. The url captured at
     * creation is the one cancelled when the user backs out. removeVideoDialog resets the field,
     * so the next download builds a fresh dialog with its own url.
     */
    private void showDialogView(String title, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(title);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    PridaZaDownload.getInstance().cancel(url);
                    removeVideoDialog();
                }
            });
            mVideoDialog.show();
        } else if (mVideoDialog.isShowing()) {
            mVideoDialog.setTitle(title);
        }
    }

    private void showUploadProgressDialog(String title, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(title);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    PridaZaDownload.getInstance().cancel(url);
                    removeVideoDialog();
                }
            });
            mVideoDialog.show();
        } else if (mVideoDialog.isShowing()) {
            mVideoDialog.setTitle(title);
        }
    }

    /**
     * Dismisses the dialog and forgets it. A second call does nothing because the field is then
     * null.
     */
    private void removeVideoDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    /**
     * Builds a share from the app logo, the app name, a text that depends on the post type and the
     * post's share URL, placed in that order in params.
     */
    private void onClickShare(DynamicItem dynamic) {
        String name = AppConfigUtil.getAppName(getActivity());
        String image = AppConfigUtil.getLogoImage(getActivity());
        String url = dynamic.getShareUrl();
        String text = null;
        if (dynamic.getType() == DynamicType.TEXT.value) {
            text = getString(R.string.pop_share_text);
        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
            text = getString(R.string.pop_share_video);
        } else if (dynamic.getType() == DynamicType.IMAGE.value) {
            // One image uses the singular text; any other count uses the plural.
            if (dynamic.getImagesURL().size() == 1)
                text = getString(R.string.pop_share_image);
            else
                text = getString(R.string.pop_share_images);
        }
        // A share title from the server replaces the type text. For post types other than text,
        // video and image, text stays null unless this title is set.
        if (!TextUtils.isEmpty(dynamic.getShareTitle())) {
            text = dynamic.getShareTitle();
        }
        ShareUtil share = new ShareUtil(getActivity());
        // Falls back to the app's logo file when the configured logo is not an image URL.
        if (!share.isImageUrl(image))
            image = AppConfigUtil.getAppLogoPath(getActivity());
        String title = getString(R.string.share_str);
        String[] params = new String[]{image, name, text, url};
        share.share(title, params);
    }

    /**
     * Opens another friend-circle screen for the given user, with their name as the title.
     */
    private void onClickPhoto(int uid, String title) {
        Bundle params = new Bundle();
        params.putInt("user_id", uid);
        params.putString("Title", title);
        IntentUtil.start_activity(getActivity(), FriendCircleActivity.class, params);
    }

    /**
     * Builds a paged list request whose endpoint and extra key depend on the feed variant. LastId
     * is the per-person marker that GroupDynamicSuccessTask stores after a refresh.
     */
    private void requestGroupDynamic(final String tag) {
        PridazaHttpParams params = new PridazaHttpParams();
        int lastId = LastIDCache.getLastByDynamic(getActivity(), getPersonID());
        params.put("key", getKey());
        params.put("PageSize", String.valueOf(pageSize));
        params.put("LastId", String.valueOf(lastId));
        // Load-more pages by the id of the last post in the list, so dynamics must be non-empty
        // here. A refresh asks for the first page.
        if (tag.equals(REQUEST_LOAD_MORE_TAG)) {
            params.put("PageId", dynamics.get(dynamics.size() - 1).getDynamicID());
        } else if (tag.equals(REQUEST_REFRESH_TAG)) {
            params.put("PageId", FIRST_PAGE_TAG);
        }
        String url = "https://api.campus-host.example/api/get_trends_list_page.ashx";
        // A single-post request uses its own endpoint keyed by Id and drops the page size.
        if (getDynamicType() == DYNAMIC_TYPE.SINGLE) {
            url = "https://api.campus-host.example/api/get_trend.ashx";
            params.put("Id", String.valueOf(dynamicID));
            params.remove("Type");
            params.remove("PageSize");
        } else if (getDynamicType() == DYNAMIC_TYPE.USER) {
            url = "https://api.campus-host.example/api/get_user_trends_list_page.ashx";
            params.put("Uid", userId);
        } else if (getDynamicType() == DYNAMIC_TYPE.CLASS) {
            url = "https://api.campus-host.example/api/get_class_trends_list_page.ashx";
            params.put("cid", classId);
        }
        PridazaClient.get(getActivity(), url, params, new RequestInterface() {
            @Override
            public void onSuccess(int code, JSONObject json) {
                super.onSuccess(code, json);
                Helper.log("AsyncTask doInBackground1: " + getActivity());
                // Single-post results are applied here on the main thread and are not cached. A
                // failed check leaves the list unchanged.
                if (getDynamicType() == DYNAMIC_TYPE.SINGLE) {
                    refreshLayout.setRefreshing(false);
                    BaseList<DynamicItem> model = ParseJSON.parseFriendCircleModelSingle(json);
                    if (ParseJSON.baseModel(getActivity(), model)) {
                        dynamics.clear();
                        dynamics.addAll(model.getList());
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                // The other variants parse a DynamicModel and hand it to the background task for
                // merging and caching.
                DynamicModel model = ParseJSON.parseFriendCircleModel(json);
                if (ParseJSON.baseModel(getActivity(), model)) {
                    new GroupDynamicSuccessTask(model, tag).execute();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String text) {
                super.onFailure(text);
                // A failure stops the spinner and shows the message, leaving the list unchanged.
                refreshLayout.setRefreshing(false);
                Helper.toast(getActivity(), text);
            }
        });
    }

    /**
     * Runs the comment merge and the cache writes off the main thread, then updates the list and
     * header on it. Each response gets its own task.
     */
    private class GroupDynamicSuccessTask extends AsyncTask<Integer, Integer, ArrayList<DynamicItem>> {
        private DynamicModel mDynamicModel;
        private String tag;

        GroupDynamicSuccessTask(DynamicModel model, String tag) {
            mDynamicModel = model;
            this.tag = tag;
        }

        @Override
        protected ArrayList<DynamicItem> doInBackground(Integer... params) {
            Helper.log("AsyncTask doInBackground2: " + getActivity() + ", model:" + mDynamicModel);
            // Returns null if the fragment has been detached. onPostExecute checks the activity
            // again before it uses the result.
            if (getActivity() == null) return null;

            // Comments are merged into their posts before the cache writes, so each returned post
            // carries its sorted comment list.
            ArrayList<DynamicItem> results = dynamicMakeUp(mDynamicModel.getGroupDynamics(), mDynamicModel.getAddComments());
            friendCache.addDynamicList(mDynamicModel.getGroupDynamics());
            friendCache.addCommentList(mDynamicModel.getAddComments());
            // Deletions of posts and comments run after the additions.
            friendCache.deleteDynamicList(mDynamicModel.getDelDynamics());
            friendCache.deleteCommentList(mDynamicModel.getDelComments());

            // Only a refresh stores the new marker; load-more pages leave it unchanged.
            if (getActivity() != null && tag.equals(REQUEST_REFRESH_TAG))
                LastIDCache.saveLastIDByDynamic(getActivity(), getPersonID(), mDynamicModel.getLastID());
            return results;
        }

        protected void onPostExecute(ArrayList<DynamicItem> result) {
            refreshLayout.setRefreshing(false);
            Helper.log("AsyncTask onPostExecute: " + getActivity());
            if (getActivity() == null) return;
            // Messages accumulate across refreshes until the banner is tapped and onNewMsgClick
            // clears them.
            groupMessages.addAll(mDynamicModel.getMessages());
            if (showAllView())
                headView.setCoverImageURL(mDynamicModel.getCoverUrl());
            // A full page of 15 keeps load-more on; fewer posts mean the end was reached.
            refreshLayout.setLoadMoreEnabled(result.size() >= pageSize);
            if (tag.equals(REQUEST_REFRESH_TAG)) {
                // An empty refresh keeps the current list rather than clearing it.
                if (result.size() > 0) {
                    dynamics.clear();
                    dynamics.addAll(result);
                    ArrayList<DynamicItem> unSendList = friendCache.queryUnSendDynamic();
                    if (unSendList != null) {
                        // Unsent local posts from the cache are put back on top after the server
                        // page replaces the list.
                        dynamics.addAll(0, unSendList);
                    }
                    if (groupMessages.size() > 0) {
                        // The banner shows the newest message's avatar and a count. One message
                        // uses the singular string; for example, 3 messages format the plural
                        // string with 3.
                        String headURL = groupMessages.get(groupMessages.size() - 1).getHeadImage();
                        String text1 = String.format(getString(R.string.dyanmic_new_message), groupMessages.size());
                        String text2 = getString(R.string.dyanmic_new_messages);
                        if (groupMessages.size() > 1)
                            text1 = String.format(text2, groupMessages.size());
                        headView.addNewMessage(headURL, text1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The first-run alert is checked after every refresh, but isFirst lets it appear
                // at most once.
                checkAlert();
            } else if (tag.equals(REQUEST_LOAD_MORE_TAG)) {
                if (result.size() > 0) {
                    dynamics.addAll(result);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Helper.toast(getActivity(), getString(R.string.dyanmic_load_end));
                }
            }
        }
    }

    /**
     * For each post, moves the comments carrying its id out of the shared list into the post's own
     * list, sorted by ascending comment id. Removing matches shortens the scan for later posts.
     * Comments whose post is not in the list stay behind, and a post with no comments gets an
     * empty list.
     */
    private ArrayList<DynamicItem> dynamicMakeUp(ArrayList<DynamicItem> dynamics, ArrayList<DynamicComment> comments) {
        for (DynamicItem item : dynamics) {
            Iterator<DynamicComment> it = comments.iterator();
            ArrayList<DynamicComment> myList = new ArrayList<>();
            while (it.hasNext()) {
                DynamicComment comment = it.next();
                if (comment.getDynamicID() == item.getDynamicID()) {
                    myList.add(comment);
                    it.remove();
                }
            }
            Collections.sort(myList, new Comparator<DynamicComment>() {
                @Override
                public int compare(DynamicComment c1, DynamicComment c2) {
                    if (c1.getCommentID() < c2.getCommentID()) return -1;
                    if (c1.getCommentID() == c2.getCommentID()) return 0;
                    return 1;
                }
            });
            item.setComments(myList);
        }
        return dynamics;
    }

    /**
     * Starting the service as well as binding it keeps the upload running after this fragment
     * unbinds. The call needs mBoundService to be connected.
     */
    private void doUploadFile(DynamicItem dynamic) {
        getActivity().startService(new Intent(getActivity(), VideoUploadService.class));
        mBoundService.uploadDynamic(dynamic, mTitle);
    }

    /**
     * The new post shows at the top at once, before its upload finishes. The upload broadcast
     * later swaps in the server id.
     */
    public void addDynamic(DynamicItem item) {
        dynamics.add(0, item);
        mAdapter.notifyDataSetChanged();
        doUploadFile(item);
    }

    /**
     * Shows a blocking dialog that onFinish removes whether the request succeeds or fails.
     */
    private void requestDeleteDynamic(final DynamicItem dynamic) {
        showCustomDialog(getString(R.string.delete_loading));
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("TrendsId", "" + dynamic.getDynamicID());
        PridazaClient.get(getActivity(), "https://api.campus-host.example/api/trends_delete.ashx",
                params, new RequestInterface() {
                    @Override
                    public void onSuccess(int code, JSONObject json) {
                        super.onSuccess(code, json);
                        deleteDynamicHttpSuccess(dynamic, json);
                    }

                    @Override
                    public void onFailure(String text) {
                        super.onFailure(text);
                        Helper.toast(getActivity(), text);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        removeCustomDialog();
                    }
                });
    }

    /**
     * Local state changes only after the server confirms. Other feeds are notified when this is a
     * user or single-post view.
     */
    private void deleteDynamicHttpSuccess(DynamicItem dynamic, JSONObject json) {
        BaseModel model = ParseJSON.baseValidate(json);
        if (ParseJSON.baseModel(getActivity(), model)) {
            friendCache.deleteDynamic(dynamic.getDynamicID());
            dynamics.remove(dynamic);
            mAdapter.notifyDataSetChanged();
            sendDynamicAction(dynamic, DynamicOperateType.DELETE.value);
        }
    }

    /**
     * The comment being replied to, read by the record listener when a recording finishes.
     */
    private DynamicComment tempAudioComment;
    /**
     * A single listener is reused for every opening of the comment panel; setCommentContext
     * retargets it.
     */
    CEmojiListener mCEmojiListener = new CEmojiListener();

    /**
     * Holds the post and reply target of the open panel and sends typed text to them.
     */
    class CEmojiListener implements EmojiCommentLayout.IEmojiListener {
        private DynamicItem tempDynamic;
        private DynamicComment tempComment;

        public void setCommentContext(DynamicItem tempDynamic, DynamicComment tempComment) {
            this.tempDynamic = tempDynamic;
            this.tempComment = tempComment;
        }

        @Override
        public void onSendText(String content) {
            // Closes the panel before sending. sendCommentByText drops empty text.
            resetEmojiLayout();
            sendCommentByText(tempDynamic, tempComment, content);
        }
    }

    /**
     * Recording starts only after RECORD_AUDIO is granted.
     */
    private void microphonePermission() {
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                mRecordcontainer.startRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Clears the input and hides the panel. It does nothing before the panel was first opened,
     * because the views are looked up lazily.
     */
    private void resetEmojiLayout() {
        if (emojiLayout != null && emojiCommentLayout != null) {
            emojiCommentLayout.reset();
            emojiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comment panel for a post, optionally as a reply. Both the text path and the voice
     * path end in requestAddComment.
     */
    private void showCommentDialog(int position, final DynamicItem tempDynamic, DynamicComment comment) {
        this.tempAudioComment = comment;
        VoicePlayerManager.getInstance().stop();
        String hint = "";
        // A reply gets a hint carrying the target's nickname; a top-level comment gets an empty
        // hint.
        if (comment != null) {
            comment.getCommentID();
            hint = String.format(getString(R.string.dynamic_reply), comment.getNickName());
        }
        // The panel views are found on first use and then kept.
        if (emojiLayout == null) {
            emojiLayout = (EmojiLayout) mView.findViewById(R.id.chat_gap_layout);
            emojiCommentLayout = (EmojiCommentLayout) emojiLayout.findViewById(R.id.chat_comment_layout);
        }

        emojiCommentLayout.setEditTextHint(hint);
        emojiCommentLayout.reset();
        mCEmojiListener.setCommentContext(tempDynamic, comment);
        emojiCommentLayout.addEmojiListener(mCEmojiListener);
        // One recorder is created and reused. Its max duration and listeners are set again on
        // every opening, so the voice callback targets the current post.
        if (mRecordcontainer == null) {
            mRecordcontainer = new Recordcontainer(getContext());
        }
        mRecordcontainer.setMaxTime(getPerson().getRecordMaxTime());
        mRecordcontainer.setPermissionListener(new Recordcontainer.IPermissionListener() {
            @Override
            public void onStartRecord() {
                microphonePermission();
            }
        });
        mRecordcontainer.setRecordListener(new Recordcontainer.IRecordListener() {
            @Override
            public void onVoiceStart() {

            }

            @Override
            public void onVoiceSuccess(String path, int duration) {
                resetEmojiLayout();
                // Voice uses tempAudioComment, the reply target from the latest opening.
                sendCommentByVoice(tempDynamic, tempAudioComment, path, duration);
            }

            @Override
            public void onVoiceError(String message) {
            }

            @Override
            public void onVoiceClear() {
            }
        });
        emojiCommentLayout.addRecordLayout(mRecordcontainer);
        // Tapping the area outside the panel closes it.
        TextView gap_view = (TextView) mView.findViewById(R.id.chat_gap_view);
        gap_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiLayout();
            }
        });
        emojiLayout.setVisibility(View.VISIBLE);
        emojiCommentLayout.requestFocusByEditText();
    }

    /**
     * Empty text is dropped. A reply copies the target's post and comment ids, the reply user
     * fields and the current person as author. A top-level comment carries only type and content.
     */
    private void sendCommentByText(DynamicItem tempDynamic, DynamicComment comment, String text) {
        if (TextUtils.isEmpty(text)) return;
        DynamicComment myComment = new DynamicComment();
        if (comment != null) {
            myComment.setDynamicID(comment.getDynamicID());
            myComment.setCommentID(comment.getCommentID());
            myComment.setNickName(getPerson().getNickName());
            myComment.setUserHeadURL(getPerson().getAvatar());
            myComment.setUserID(Integer.valueOf(getPerson().getId()));
            myComment.setReplyUserId(comment.getUserID());
            myComment.setReplyUserName(comment.getNickName());
            myComment.setReplyHeadURL(comment.getUserHeadURL());
        }
        myComment.setType(CommentType.TEXT.type);
        myComment.setContent(text);
        requestAddComment(tempDynamic, myComment);
    }


    /**
     * A missing path is logged as an analytics event; a missing or empty file is dropped without
     * notice.
     */
    private void sendCommentByVoice(DynamicItem tempDynamic, DynamicComment comment, String path, int duration) {
        if (TextUtils.isEmpty(path)) {
            UMengHelper.onEvent(getActivity(), "record_error");
            return;
        }
        File file = new File(path);
        Helper.log("voicePath exists::" + file.exists() + ", " + path);
        if (!file.exists() || file.length() <= 0) return;
        DynamicComment myComment = new DynamicComment();
        if (comment != null) {
            myComment.setDynamicID(comment.getDynamicID());
            myComment.setCommentID(comment.getCommentID());
            myComment.setNickName(getPerson().getNickName());
            myComment.setUserHeadURL(getPerson().getAvatar());
            myComment.setUserID(Integer.valueOf(getPerson().getId()));
            myComment.setReplyUserId(comment.getUserID());
            myComment.setReplyUserName(comment.getNickName());
            myComment.setReplyHeadURL(comment.getUserHeadURL());
        }
        myComment.setType(CommentType.VOICE.type);
        myComment.setVoiceURL(path);
        myComment.setVoiceDuration("" + duration);
        requestAddComment(tempDynamic, myComment);
    }

    /**
     * Sends Key, TrendsId and Type, plus the content for text or the duration and file for voice.
     * If the voice file cannot be attached, a toast is shown and nothing is sent.
     */
    private void requestAddComment(final DynamicItem tempDynamic, final DynamicComment mComment) {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("TrendsId", "" + tempDynamic.getDynamicID());
        try {
            params.put("Type", "" + mComment.getType());
            if (mComment.getType() == CommentType.TEXT.type) {
                String text = mComment.getContent();
                // The formatted text is written back to the comment, so the copy shown locally
                // matches what was sent.
                text = Helper.formatSendMessage(text);
                mComment.setContent(text);
                params.put("Content", text);
            }
            if (mComment.getType() == CommentType.VOICE.type) {
                params.put("Duration", "" + mComment.getVoiceDuration());
                params.put("VoiceFile", new File(mComment.getVoiceURL()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Helper.toast(getActivity(), "语音评论失败");
            return;
        }
        // Reply ids are sent only when a positive reply user id was set, which only the reply
        // branches of the two send methods do.
        if (mComment.getReplyUserId() > 0) {
            params.put("CommentID", "" + mComment.getCommentID());
            params.put("CommentUserID", "" + mComment.getReplyUserId());
        }
        showCustomDialog("正在评论");
        PridazaClient.post(getActivity(), "https://api.campus-host.example/api/trends_comment.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int code, JSONObject json) {
                super.onSuccess(code, json);
                addCommentHttpSuccess(tempDynamic, mComment, json);
            }

            @Override
            public void onFailure(String text) {
                super.onFailure(text);
                Helper.toast(getActivity(), text);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    /**
     * On success, the server's Result.Id replaces the comment id, which for a reply still held the
     * id of the comment answered, and the current person is set as author.
     */
    private void addCommentHttpSuccess(DynamicItem dynamic, DynamicComment comment, JSONObject json) {
        Helper.log("response:" + json.toString());
        BaseModel model = ParseJSON.baseValidate(json);
        if (ParseJSON.baseModel(getActivity(), model)) {
            JSONObject object = json.optJSONObject("Result");
            int commentID = object.optInt("Id");
            comment.setCommentID(commentID);
            comment.setUserID(Integer.valueOf(getPerson().getId()));
            comment.setNickName(getPerson().getNickName());
            comment.setUserHeadURL(getPerson().getAvatar());
            // The comment reaches the post on screen only if the cache insert reports success.
            boolean success = friendCache.addComment(dynamic.getDynamicID(), comment);
            Helper.log("success-" + success + " : " + json.toString());
            if (success) {
                dynamic.getComments().add(comment);
                mAdapter.notifyDataSetChanged();
                sendDynamicAction(dynamic, DynamicOperateType.UPDATE.value);
            }
        }
    }

    /**
     * Uses the same dialog handling as requestDeleteDynamic; the comment is identified by its id
     * alone.
     */
    private void requestDeleteComment(final DynamicItem dynamic, final DynamicComment comment) {
        showCustomDialog(getString(R.string.delete_loading));
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("CommentId", comment.getCommentID());
        PridazaClient.get(getActivity(), "https://api.campus-host.example/api/trends_comment_delete.ashx",
                params, new RequestInterface() {
                    @Override
                    public void onSuccess(int code, JSONObject json) {
                        super.onSuccess(code, json);
                        deleteCommentHttpSuccess(dynamic, comment, json);
                    }

                    @Override
                    public void onFailure(String text) {
                        super.onFailure(text);
                        Helper.toast(getActivity(), text);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        removeCustomDialog();
                    }
                });
    }

    /**
     * Removes the comment from the cache and from the post's in-memory list only after the server
     * confirms.
     */
    private void deleteCommentHttpSuccess(DynamicItem dynamic, DynamicComment comment,
                                          JSONObject json) {
        BaseModel model = ParseJSON.baseValidate(json);
        if (ParseJSON.baseModel(getActivity(), model)) {
            friendCache.deleteComment(comment.getCommentID());
            dynamic.getComments().remove(comment);
            mAdapter.notifyDataSetChanged();
            sendDynamicAction(dynamic, DynamicOperateType.UPDATE.value);
        }
    }

    /**
     * Uploads the cropped cover and shows its percentage in the title of mDialog. Cancelling that
     * dialog cancels the activity's requests through PridazaClient.
     */
    private void requestUploadCover(String path) {
        try {
            showDialogView(getString(R.string.upload_image_now) + " 0%");
            PridazaHttpParams params = new PridazaHttpParams();
            params.put("Key", getKey());
            params.put("file1", new File(path));
            PridazaClient.post(getActivity(), "https://api.campus-host.example/api/upload_trends_cover.ashx",
                    params, new RequestInterface() {
                        @Override
                        public void onSuccess(int code, JSONObject json) {
                            super.onSuccess(code, json);
                            uploadCoverHttpSuccess(json);
                        }

                        @Override
                        public void onProgress(int progress) {
                            super.onProgress(progress);
                            showDialogView(getString(R.string.upload_image_now) + " " + progress + "%");
                        }

                        @Override
                        public void onFailure(String text) {
                            super.onFailure(text);
                            Helper.toast(getActivity(), text);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            removeDialog();
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An unreadable file closes the dialog, and nothing is sent.
            removeDialog();
        }
    }

    /**
     * Puts the URL from Result.CoverUrl into the header.
     */
    private void uploadCoverHttpSuccess(JSONObject json) {
        BaseModel model = ParseJSON.baseValidate(json);
        if (ParseJSON.baseModel(getActivity(), model)) {
            JSONObject object = json.optJSONObject("Result");
            String url = object.optString("CoverUrl");
            headView.setCoverImageURL(url);
        }
    }

    /**
     * 选择相册
     */
    private void seletePhoto() {
        // The result comes back to onActivityResult under REQUEST_CODE_CHOOSE.
        PictureSelectUtil.selectPhotoResult(this, REQUEST_CODE_CHOOSE);
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(String path) {
        Intent it = new Intent(getActivity(), ClipActivity.class);
        it.putExtra("imagePath", path);
        // The crop is fixed at a 4:3 ratio, and its result comes back under PICTURE_CROP.
        it.putExtra("crop_mode", ClipActivity.CropMode.RATIO_4_3);
        startActivityForResult(it, PICTURE_CROP);
    }

    /**
     * 裁剪图片返回
     */
    private void photoZoomResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The crop screen returns the cropped file path in resultImagePath.
            String path = data.getStringExtra("resultImagePath");
            requestUploadCover(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked path is used; a cancelled picker or crop does nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<String> uris = Matisse.obtainPathResult(data);
            String path = uris.get(0);
            startPhotoZoom(path);
            Helper.log("onActivityResult", path);
        } else if (requestCode == PICTURE_CROP && resultCode == Activity.RESULT_OK) {
            photoZoomResult(resultCode, data);
        }
    }

    /**
     * Cover-upload dialog, built once and then retitled with progress. Cancelling it stops the
     * activity's pending requests.
     */
    private void showDialogView(String title) {
        if (mDialog == null) {
            mDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setTitle(title);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    PridazaClient.cancel(getActivity());
                    removeDialog();
                }
            });
            mDialog.show();
        } else if (mDialog.isShowing()) {
            mDialog.setTitle(title);
        }
    }

    private void removeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Only user and single-post views send this notice. Every feed registers for it in main and
     * updates the first row whose id matches.
     */
    private void sendDynamicAction(DynamicItem dynamic, int operateType) {
        if (!showAllView()) {
            Intent intent = new Intent("norvetra.intent.action.UPDATE_DYNAMIC");
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("operate_type", operateType);
            NoticeManageCenter.getInstance().sendNotice(intent);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("norvetra.intent.action.UPDATE_DYNAMIC");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            // Finds the first row with the same id; DELETE removes it and UPDATE replaces it with
            // the received copy. If nothing matches, the list is untouched.
            DynamicItem dynamic = intent.getParcelableExtra("dynamic");
            int operateType = intent.getIntExtra("operate_type", -1);
            for (int i = 0; i < dynamics.size(); i++) {
                DynamicItem item = dynamics.get(i);
                if (item.getDynamicID() == dynamic.getDynamicID()) {
                    if (operateType == DynamicOperateType.DELETE.value) dynamics.remove(i);
                    else if (operateType == DynamicOperateType.UPDATE.value) dynamics.set(i, dynamic);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    };

    /**
     * Reads and clears the flag in a single call, so only the first call per install returns true.
     */
    private boolean isFirst() {
        if (getActivity() == null) return false;
        SharedPreferences sp = getActivity().getSharedPreferences("pridaza_share_info", Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("comPridazaFriendCircleAlert", true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("comPridazaFriendCircleAlert", false);
        editor.apply();
        return isFirst;
    }

    private void checkAlert() {
        // isFirst runs first, so the flag is used up even when the person has one class or none
        // and no alert appears.
        if (isFirst() && getPerson().getClassList().size() > 1) {
            String messages = String.format(getString(R.string.first_start_alert_dynamic), mTitle);
            DialogUtil.showSimpleSureDialog(getActivity(),
                    messages, getString(R.string.sure_str), null);
        }
    }

    /**
     * Upload events from the service are delivered on the main thread; types 1 and 3 redraw the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartUploadDynamic(VideoUploadOptions options) {
        if (options.type == 1) {
            mAdapter.notifyDataSetChanged();
        } else if (options.type == 3) {
            mAdapter.notifyDataSetChanged();
        }
        Helper.log("----->onStartUploadDynamic:" + options.type + "  " + options.dynamicId);
    }


    /**
     * Hands the bound service to the adapter and withdraws it on disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((VideoUploadService.LocalBinder) service).getService();
            mIsBound = true;
            mAdapter.bindService(mBoundService);
            Helper.log("Dynamic onServiceConnected:" + (mBoundService == null));
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            mAdapter.bindService(mBoundService);
            Helper.log("Dynamic onServiceDisconnected:" + (mBoundService == null));
            mIsBound = false;
        }
    };

    void doBindService() {
        // Bind to the upload service and listen for its upload events.
        Intent intent = new Intent(getActivity(), VideoUploadService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    void doUnbindService() {
        // Detach our existing connection.
        getActivity().unbindService(mConnection);
        EventBus.getDefault().unregister(this);
    }

    private BroadcastReceiver updateUIReciver;

    /**
     * Listens for the upload-success broadcast, which carries the temporary id, the server id, the
     * share data and the status.
     */
    private void doRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pridaza.dynamic.upload.success");
        updateUIReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Helper.log("VideoUploadService:" + intent.getAction() + ", " + intent.getIntExtra("dynamic_id", 0));
                if (intent.getAction().equals("com.pridaza.dynamic.upload.success")) {
                    int dynamicId = intent.getIntExtra("dynamic_id", 0);
                    int new_dynamicId = intent.getIntExtra("new_dynamicId", 0);
                    String shareURL = intent.getStringExtra("share_url");
                    String shareTitle = intent.getStringExtra("share_title");
                    String status = intent.getStringExtra("status");
                    // Every row holding the temporary id gets the server id, share URL, share
                    // title and status. After that, deleteDynamic sends it through the server
                    // request.
                    for (DynamicItem dynamicItem : dynamics) {
                        if (dynamicItem.getDynamicID() == dynamicId) {
                            dynamicItem.setDynamicID(new_dynamicId);
                            dynamicItem.setShareUrl(shareURL);
                            dynamicItem.setState(status);
                            dynamicItem.setShareTitle(shareTitle);
                        }
                    }
                    // 刷新UI
                    mAdapter.notifyDataSetChanged();
                }

            }
        };
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateUIReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateUIReciver, filter);
        }
    }

    private void doUnRegisterReceiver() {
        getActivity().unregisterReceiver(updateUIReciver);
    }

    /**
     * Stops voice playback and closes the comment panel when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoicePlayerManager player = VoicePlayerManager.getInstance();
        if (player.getPlayState()) player.stop();
        resetEmojiLayout();
    }

    /**
     * Releases what onCreate and main set up: the notice receiver, pending requests, the cache,
     * the service binding and the upload receiver.
     */
    @Override
    public void onDestroy() {
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        PridazaClient.cancel(getActivity());
        if (friendCache != null) friendCache.close();
        doUnbindService();
        doUnRegisterReceiver();
        super.onDestroy();
    }
}
