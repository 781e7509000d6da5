/*
 * Runs a chat screen for one contact or for a group send. Messages are shown from a local
 * ChatCache in pages of 15 and synced from the server into that cache. Every outgoing item is
 * first inserted locally with PROGRESS state, then uploaded, and then marked SUCCESS or FAIL.
 * mChatList is the single list behind the adapter, and every cache change is mirrored into it
 * before notifyDataSetChanged. Forwarding reuses the send path: friendItem's user id is swapped to
 * the target and restored in forwardSuccess. Voice playback auto-advances through unread incoming
 * voices, and a proximity sensor and headset receiver switch between earpiece and speaker.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.picturebook.CPictureBook;
import com.norvetra.activity.picturebook.CachePictureBookManager;
import com.norvetra.activity.picturebook.ChatPictureBookManager;
import com.norvetra.activity.picturebook.IPictureBookDownloadManager;
import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatModel;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.http.ChatParse;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.norvetra.util.expression.EmojiCommentLayout;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.expression.FunsItem;
import com.norvetra.util.expression.Recordcontainer;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity {
    /**
     * Extra key for the int stored in mailBox. onCreate reads it with a default of -1, it is saved
     * and restored with the state, and startForward passes it on. A value of 18 selects the mail
     * endpoint set, a different own id for non-students, and hides the forward menu entry.
     */
    public static final String MAILBOX_PRINCIPAL = "mailbox_principal";

    /**
     * Request codes that onActivityResult uses to route results. SELECT_PICTURE and
     * SELECT_PICTURE_HOMEWORK share the photo path, but the homework code sends items as
     * CHAT_IMAGE_TASK instead of CHAT_PHOTO.
     */
    private static final int SELECT_PICTURE = 2;
    private static final int SELECT_VIDEO = 3;
    private static final int PLAY_VIDEO = 4;
    private static final int SELECT_IAMGE_VOICE = 5;
    private static final int FORWARD_RESULT = 6;
    private static final int SELECT_PICTURE_HOMEWORK = 7;


    /**
     * Key for the PictureBundle in the intent and in saved state. A non-null bundle means the
     * screen was opened to share a picture book, which startLoadAnimation sends as the first
     * message.
     */
    private static final String PICTURE_TAG = "PICTURE_TAG";

    private TopBar mTopBar;
    private ListView listView;
    private CustomRefreshLayout refreshLayout;

    /**
     * 1-based index of the deepest cache page already shown. loadFirstPageData resets it to 1, and
     * loadHistoryData increments it and rolls it back when the page comes back empty.
     */
    private int currentPage = 0;

    /**
     * In-memory rows backing the adapter. New local items are appended at the end and older
     * history pages are inserted at index 0, so indexes into this list shift when history loads.
     */
    private ArrayList<ChatItem> mChatList;
    private ChatAdapter mAdapter;

    private ChatCache chatCache;
    /**
     * True for a multi-receiver send. It disables pull-to-refresh and the server sync in
     * startLoadAnimation, and onDestroy deletes this conversation's cached rows when it is set.
     */
    private boolean group;
    private LinkItem friendItem;

    private EmojiCommentLayout commentLayout;
    /**
     * Set to true whenever addLocalData creates an item, and returned to the caller as the
     * "GroupSuccess" extra in finishActivity.
     */
    private boolean groupSuccess;

    // 音频管理服务
    private AudioManagerUtil audioUtil;
    // 聊天音频管理
    ChatPlayManager playManager;
    /**
     * Index in mChatList of the voice message that started an auto-play chain, or -1 when no chain
     * is active. loadHistoryData shifts it by the size of each prepended page so it keeps pointing
     * at the same item.
     */
    private int currentPlayPosition = 0;

    private Recordcontainer mRecordcontainer;

    /**
     * Non-null only between startForward and forwardSuccess. While it is set, the send callbacks
     * report the result through forwardSuccess instead of changing the row's state.
     */
    private ChatItem forwardChatItem;

    /**
     * Picture book waiting to be shared. It is cleared after the server answers the send, so the
     * resend and click paths fall back to the item's stored book id.
     */
    private PictureBundle pictureBundle;
    /**
     * Holds friendItem's real user id while forwardResult points friendItem at the forward target.
     * forwardSuccess writes it back and clears it.
     */
    private String tempFriendId;
    /**
     * Date of the last item that showed a time header. initTimeShow compares each new item with
     * it, and both page loaders reset it from the cache.
     */
    private String lastChatTime;
    /**
     * Own id used as the sender id and as the key for cache queries. initData sets it to "0" for
     * non-students when mailBox is 18.
     */
    private String mySelfId = "";
    private int mailBox;

    /**
     * Static, so it is shared by every instance of this screen. It is false while the headset
     * receiver reports a nonzero plug state, and the proximity listener ignores sensor events
     * while it is false.
     */
    private static boolean NORMAL_STATE = true;
    private final boolean CAN_RECALL = false;

    /**
     * Link behind the top bar's right button, taken from the chat-list response. The button opens
     * it only when it is non-empty.
     */
    private String rightLinkUrl;

    /**
     * Maps the local chat id of a group or forward item to the comma-joined server chat ids of
     * every copy, so that a group recall can send all of them.
     */
    private SparseArray<String> groupIDList = new SparseArray<>();

    /**
     * Opens the chat with a picture book attached. startLoadAnimation then sends it as a
     * PICTURE_BOOK message without first syncing from the server.
     */
    public static void startSharePicture(Activity activity, LinkItem data, boolean group, PictureBundle picture) {
        Helper.log("startSharePicture getId :" + picture.getId() + ", resID:" + picture.getResID());
        Bundle b = new Bundle();
        b.putParcelable("FriendItem", data);
        b.putBoolean("Group", group);
        b.putParcelable(PICTURE_TAG, picture);

        IntentUtil.start_activity(activity, ChatActivity.class, b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the comment bar holds
        // a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The extras are read before the views are built. friendItem must be present, because
        // initChatLayout and initData dereference it right away.
        mailBox = getIntent().getIntExtra(MAILBOX_PRINCIPAL, -1);
        friendItem = getIntent().getParcelableExtra("FriendItem");
        group = getIntent().getBooleanExtra("Group", false);
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
        setContentView(R.layout.chat_layout);

        // Order matters: initData uses mTopBar, listView and refreshLayout, so those are found
        // first. initSensor registers the headset receiver and EventBus, which onDestroy
        // unregisters.
        initTopBar();
        initListView();
        initChatLayout();
        initSensor();
        initData();
    }


    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.jx_chat_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                Helper.log("rightBtnclick");
                if (!TextUtils.isEmpty(rightLinkUrl)) {
                    WebActivity.openWebPage(ChatActivity.this, rightLinkUrl);
                }
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.jx_chat_listview);
        // 下拉加载历史记录
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-down pages older messages from the local cache only. New server messages arrive
        // through requestChatList.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistoryData();
            }

        });
    }

    private void initChatLayout() {
        commentLayout = (EmojiCommentLayout) findViewById(R.id.chat_comment_layout);
        commentLayout.addEmojiListener(emojiListener);


        // The contact's chat style decides the input. A disabled chat hides the bar, text-only
        // shows it without recorder or function panels, and the full style also adds a recorder
        // capped at the person's record time and three attachment buttons.
        int chatType = friendItem.getChatStyle();
        if (chatType == ChatStyle.CHAT_DISIBLE.value) {
            commentLayout.setVisibility(View.GONE);
        } else if (chatType == ChatStyle.CHAT_JUST_TEXT.value) {
            commentLayout.setVisibility(View.VISIBLE);
        } else if (chatType == ChatStyle.CHAT_ALL.value) {
            commentLayout.setVisibility(View.VISIBLE);
            mRecordcontainer = new Recordcontainer(this, mIRecordListener, getPerson().getRecordMaxTime());
            mRecordcontainer.setPermissionListener(mPermissionListener);
            commentLayout.addRecordLayout(mRecordcontainer);

            List<FunsItem> itemList = new ArrayList<>();
            FunsItem item2 = new FunsItem(R.string.image, R.drawable.comment_image_btn_normal, ChatFileType.CHAT_PHOTO);
            FunsItem item3 = new FunsItem(R.string.video, R.drawable.comment_video_btn_normal, ChatFileType.CHAT_VIDEO);
            FunsItem item4 = new FunsItem(R.string.image_voice, R.drawable.comment_image_voice_btn_normal, ChatFileType.CHAT_SOUND_IMAGE);

            itemList.add(item2);
            itemList.add(item3);
            itemList.add(item4);

            FunctionContainer fuContainer = new FunctionContainer(this, itemList, mIFunctionListener);
            commentLayout.addFunctionLayout(fuContainer);
        }
    }

    private void initGroupView() {
        // A ViewStub can be inflated only once, and this runs only from initData's group branch.
        // group_link_txt exists only after the inflate.
        ViewStub stub = (ViewStub) findViewById(R.id.chat_layout_group_view);
        stub.inflate();
        // The label shows the receiver prefix plus friendItem's user name. The same text is handed
        // to ChatLinkGroupDescActivity as "name_list".
        final String nameList = getString(R.string.chat_receiver) + friendItem.getUserName();
        TextView groupLinkTxt = (TextView) findViewById(R.id.group_link_txt);
        groupLinkTxt.setText(nameList);
        groupLinkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatLinkGroupDescActivity.class);
                intent.putExtra("name_list", nameList);
                startActivity(intent);
            }
        });
    }


    /**
     * Chooses the endpoint for an operation: when mailBox is 18 the mail set is used. GET_LIST is
     * also the fallback for any type other than FORWORD and SEND_MESSAGE.
     */
    private String getUrlTag(URLType type) {
        boolean isMailbox = mailBox == 18;
        if (isMailbox) {
            if (type == URLType.FORWORD) {
                return "https://api.chat-service.example/api/ForwardMailChat.ashx";
            } else if (type == URLType.SEND_MESSAGE) {
                return "https://api.chat-service.example/api/AddMailChat.ashx";
            } else {
                return "https://api.chat-service.example/api/GetMailChatList.ashx";
            }
        } else {
            if (type == URLType.FORWORD) {
                return "https://api.chat-service.example/api/ForwardChat.ashx";
            } else if (type == URLType.SEND_MESSAGE) {
                return "https://api.chat-service.example/api/AddChat_7_0.ashx";
            } else {
                return "https://api.chat-service.example/api/GetChatList_7_0.ashx";
            }
        }
    }

    private void initData() {
        // For example, a student keeps their person id, but any other person type with mailBox 18
        // gets "0". That id is then used for sender ids, the adapter and every cache query.
        String personId = getPerson().getId();
        mySelfId = personId;
        boolean isMailbox = mailBox == 18;
        if (isMailbox) {
            if (getPerson().getPersonType() != PersonType.STUDENT.getValue()) {
                mySelfId = "0";
            }
        }

        audioUtil = new AudioManagerUtil(ChatActivity.this);
        playManager = new ChatPlayManager(mIPlayCallBack);

        //聊天缓存
        chatCache = new ChatCache(this, Helper.formatDatabaseName(mailBox, personId));
        mChatList = new ArrayList<>();
        // 实例化聊天Adapter
        mAdapter = new ChatAdapter(playManager, mChatList, mySelfId, getPerson().getAvatar(), friendItem.getAvatar(), chatCallBack);
        listView.setAdapter(mAdapter);

        // A group send gets a fixed title, no right button, the receiver bar and no
        // pull-to-refresh, so older history can never be paged in.
        if (group) {
            mTopBar.setTitle(getString(R.string.jx_group_send));
            mTopBar.setRightVisible(false);
            initGroupView();
            refreshLayout.setEnabled(false);
        } else {
            mTopBar.setTitle(friendItem.getUserName());
        }
    }

    @Override
    protected void startLoadAnimation() {
        if (!group) {
            if (!refreshLayout.isRefreshing() && mChatList.size() == 0) {
                boolean networkState = Helper.isNetworkOnline(ChatActivity.this);
                loadFirstPageData();
                if (networkState && pictureBundle == null) {
                    refreshLayout.setRefreshing(true);
                    requestChatList();
                }
            }
        }

        // When a picture book is being shared, the refresh was never started above, so the book is
        // sent in this same call. The sent item shows the picture-book label as its content.
        if (pictureBundle != null && !refreshLayout.isRefreshing()) {
            requestAddChatItem(addLocalData(ChatFileType.PICTURE_BOOK.value, 0, "", getString(R.string.jx_chat_picturebook)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys mirror the intent extras, so onRestoreInstanceState reads back exactly what
        // onCreate read.
        super.onSaveInstanceState(outState);
        outState.putBoolean("Group", group);
        outState.putParcelable("FriendItem", friendItem);
        outState.putParcelable(PICTURE_TAG, pictureBundle);
        outState.putInt(MAILBOX_PRINCIPAL, mailBox);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the views were already built from the
        // intent. These lines only replace the fields. group falls back to its current value, and
        // mailBox falls back to -1.
        friendItem = savedInstanceState.getParcelable("FriendItem");
        group = savedInstanceState.getBoolean("Group", group);
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
        mailBox = savedInstanceState.getInt(MAILBOX_PRINCIPAL, -1);
    }

    @Override
    protected void main() {

    }

    /**
     * Loads the next older page of 15 and prepends it. If an auto-play index is live, it is
     * shifted so it stays on the same item: for example, a 15-row page moves index 3 to 18. The
     * selection lands at 16 so the view stays near the old top row.
     */
    private void loadHistoryData() {
        currentPage++;
        lastChatTime = chatCache.queryLastChatTime(mySelfId, friendItem.getUserId());
        ArrayList<ChatItem> list = chatCache.queryChatList(mySelfId, friendItem.getUserId(), currentPage, 15);
        if (list != null && list.size() > 0) {
            if (currentPlayPosition != -1) {
                currentPlayPosition += list.size();
            }
            mChatList.addAll(0, list);
            mAdapter.notifyDataSetChanged();
            listView.setSelection(list.size() + 1);
        } else {
            if (currentPage == 1) {
                Helper.toast(this, getString(R.string.no_content));
            }
            currentPage--;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Resets to page 1, replaces the whole list with that cached page and scrolls to the end. Both
     * startLoadAnimation and the end of the server sync call this, so the cache is the only source
     * of displayed rows.
     */
    private void loadFirstPageData() {
        currentPage = 1;
        mChatList.clear();
        lastChatTime = chatCache.queryLastChatTime(mySelfId, friendItem.getUserId());
        ArrayList<ChatItem> list = chatCache.queryChatList(mySelfId, friendItem.getUserId(), currentPage, 15);
        if (list != null) {
            mChatList.addAll(list);
            mAdapter.notifyDataSetChanged();
            listView.setSelection(mChatList.size());
        }
    }

    /**
     * Asks the server for up to 100 messages, sending the largest cached chat id for this contact
     * as LastId. The parsed list is handled off the main thread by ChatListSuccessTask, which
     * stops the spinner when it finishes.
     */
    private void requestChatList() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("UserId", friendItem.getUserId());
        params.put("CurrentPage", "1");
        params.put("PageSize", "100");
        int requestLastId = chatCache.getChatMaxId(friendItem.getUserId());
        params.put("LastId", "" + requestLastId);
        Helper.log("requestLastId:" + requestLastId);

        PridazaClient.get(this, getUrlTag(URLType.GET_LIST), params, new RequestInterface() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                super.onSuccess(code, jsonObject);
                ChatModel chatModel = ChatParse.getChatList(jsonObject);
                // The right button is set or hidden from the response before the base validation
                // runs, so an invalid response still resets it.
                if (!TextUtils.isEmpty(chatModel.getBtnName())) {
                    mTopBar.setRightBtnText(chatModel.getBtnName());
                    rightLinkUrl = chatModel.getBunUrl();
                    mTopBar.setRightVisible(true);
                } else {
                    mTopBar.setRightBtnText("");
                    rightLinkUrl = null;
                    mTopBar.setRightVisible(false);
                }
                if (ParseJSON.baseModel(ChatActivity.this, chatModel)) {
                    new ChatListSuccessTask(chatModel.getList()).execute();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                refreshLayout.setRefreshing(false);
                Helper.toast(ChatActivity.this, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Uploads one message. friendItem may hold several receivers joined with "-", and the server
     * gets them joined with ",": "12-34" becomes "12,34". The parameters depend on the file type.
     * Text sends Content, file types attach file1 with Lenflag, duration or VideoThumb, and a
     * picture book sends only BookId.
     */
    private void requestAddChatItem(final ChatItem item) {
        final int fileType = item.getFileType();
        // 支持多人发送
        String receiver = friendItem.getUserId().replaceAll("-", ",");
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("UserId", receiver);
        params.put("FileType", String.valueOf(fileType));

        try {
            if (fileType == ChatFileType.CHAT_TEXT.value) {
                params.put("Content", item.getContent());
            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("file1", new File(item.getPath()));
            } else if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("VideoThumb", new File(item.getSmallImage()));
                params.put("Duration", String.valueOf(item.getDuration()));
            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("VideoThumb", new File(item.getSmallImage()));
            } else if (fileType == ChatFileType.PICTURE_BOOK.value) {
                // While a share is pending the bundle's resource id is used. After that field is
                // cleared, a resend falls back to the book id stored on the item.
                params.put("BookId", pictureBundle != null ? pictureBundle.getResID() : String.valueOf(item.getBookId()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            removeCustomDialog();
            if (forwardChatItem != null) {
                forwardSuccess(false);
            }
            return;
        }

        PridazaClient.post(this, getUrlTag(URLType.SEND_MESSAGE), params, new RequestInterface() {
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                if (item.getFileType() == ChatFileType.CHAT_VIDEO.value) {
                    String uploading = String.format(getString(R.string.uploading), progress) + " %";
                    showUploadProgressDialog(uploading, getUrlTag(URLType.SEND_MESSAGE));
                }
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                super.onSuccess(code, jsonObject);
                addChatItemSuccess(item, jsonObject);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                if (forwardChatItem == null) {
                    item.setSendType(ChatState.FAIL.value);
                    updateChatItem(item);
                } else {
                    forwardSuccess(false);
                }
            }

            @Override
            public void onFinish() {
                // Runs after both outcomes, so the custom dialog and the upload dialog are always
                // dismissed.
                super.onFinish();
                removeCustomDialog();
                removeDialog();
            }
        });
    }

    /**
     * Forwards a message that already exists on the server by its chat id, without re-uploading
     * it. Success and failure go through the same handlers as a new send.
     */
    private void requestForwardChatItem(final ChatItem item) {
        String receiver = friendItem.getUserId().replaceAll("-", ",");

        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("UserId", receiver);
        params.put("id", item.getChatID());
        PridazaClient.post(this, getUrlTag(URLType.FORWORD), params, new RequestInterface() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                super.onSuccess(code, jsonObject);
                addChatItemSuccess(item, jsonObject);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                if (forwardChatItem == null) {
                    item.setSendType(ChatState.FAIL.value);
                    updateChatItem(item);
                } else {
                    forwardSuccess(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Common success handler for sends and forwards. The analytics event is recorded before the
     * response is validated. The row's local id is then replaced or kept, one cache row is added
     * per receiver for group sends or forwards, and the result is shown by scrolling or by a
     * forward toast.
     */
    private void addChatItemSuccess(ChatItem item, JSONObject jsonObject) {
        releaseSuccess(this, item.getFileType());
        Helper.log("jsonObject: " + jsonObject.toString());
        BaseList<AddChatItem> model = ChatParse.parseAddChat(jsonObject);

        if (ParseJSON.baseModel(ChatActivity.this, model)) {
            int oldChatID = item.getChatID();
            ArrayList<AddChatItem> list = model.getList();
            if (list.size() > 0) {
                // A group send keeps its local id and only changes state, because each receiver
                // gets its own cache row below. A single send swaps the local id for the first
                // server id: for example, local id -3 becomes server id 5012 in both the list and
                // the cache.
                if (group && forwardChatItem == null) {
                    int result = updateChatState(oldChatID, oldChatID, ChatState.SUCCESS.value);
                    Helper.log("group update: " + item.getReceiverID() + " oldChatId:" + oldChatID + "," + result);
                } else if (forwardChatItem == null) {
                    int result = updateChatState(oldChatID, list.get(0).getChatId(), ChatState.SUCCESS.value);
                    Helper.log("update: " + item.getReceiverID() + " oldChatId:" + oldChatID + "," + result);
                }
                // Clearing the bundle after a non-empty result stops startLoadAnimation from
                // sending the same book again.
                pictureBundle = null;
            }

            String oldReceiverId = item.getReceiverID();
            String oldSneder = item.getSenderID();

            StringBuilder targetChatIds = new StringBuilder();
            // For a group send or a forward, the same item object is re-pointed at each receiver
            // and inserted as a SUCCESS row, and the server ids are collected. For example,
            // receivers with ids 501 and 502 give "501,502," before the trim below.
            for (int i = 0; i < list.size(); i++) {
                AddChatItem addChatItem = list.get(i);
                if (group || forwardChatItem != null) {// 群发
                    item.setSenderID(mySelfId);
                    addGroupSend(item, addChatItem.getUserId(), addChatItem.getChatId());
                    targetChatIds.append(addChatItem.getChatId()).append(",");
                }
            }

            // Drops the trailing comma when more than one id was appended.
            if (list.size() > 1) {
                targetChatIds.deleteCharAt(targetChatIds.length() - 1);
            }

            // addGroupSend overwrote sender, receiver and chat id on the shared object, so they
            // are restored here. The displayed row keeps its local id, which is the key stored in
            // groupIDList.
            item.setSenderID(oldSneder);
            if (group || forwardChatItem != null) {
                item.setReceiverID(oldReceiverId);
                item.setChatID(oldChatID);

                groupIDList.put(oldChatID, targetChatIds.toString());
            }

            if (forwardChatItem == null) {
                refreshAndScrollBottom();
            } else {
                forwardSuccess(true);
            }

        } else {
            // A response that fails validation is treated like a network failure. The pending book
            // is dropped as well, so a resend uses the item's own book id.
            if (forwardChatItem == null) {
                pictureBundle = null;
                item.setSendType(ChatState.FAIL.value);
                updateChatItem(item);
            } else {
                forwardSuccess(false);
            }
        }
    }


    /**
     * A group recall sends the comma-joined server ids saved in groupIDList under the row's local
     * id. A single chat sends the row's own chat id.
     */
    private void recallChatItem(final ChatItem mItem) {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        StringBuilder builder = new StringBuilder();
        if (group) {
            builder.append(groupIDList.get(mItem.getChatID()));
        } else {
            builder.append(mItem.getChatID());
        }
        params.put("ChatID", builder.toString());
        PridazaClient.post(this, "https://api.chat-service.example/api/RecallChatMessage.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                super.onSuccess(code, jsonObject);
                recallChatItemSuccess(mItem, jsonObject);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void recallChatItemSuccess(ChatItem mItem, JSONObject jsonObject) {
        // After validation, the Result array lists the recalled chat ids. The in-memory row
        // becomes a RECALL_MESSAGE with self or other wording, each listed id is rewritten in the
        // cache, and the loop stops at the first entry that is not an object.
        boolean result = ParseJSON.baseModel(ChatActivity.this, ParseJSON.baseValidate(jsonObject));
        if (result) {// 撤回消息成功
            JSONArray array = jsonObject.optJSONArray("Result");
            if (array == null) {
                return;
            }
            int recallItemCount = array.length();

            mItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
            if (mItem.getSenderID().equals(mySelfId)) {
                mItem.setContent(getString(R.string.recall_self_str));
            } else {
                mItem.setContent(String.format(getString(R.string.recall_str),
                        friendItem.getUserName()));
            }
            for (int i = 0; i < recallItemCount; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    return;
                }
                int chatItem = obj.optInt("ChatId");
                Helper.log("chatItem: " + chatItem);

                chatCache.updateFileTypeRecall(chatItem, mItem.getFileType(), mItem.getContent());
            }
            mAdapter.notifyDataSetChanged();


            // The group row in the cache is stored under the local id, which is not in the
            // server's list, so it is updated separately.
            if (group) {
                chatCache.updateFileTypeRecall(mItem.getChatID(), mItem.getFileType(), mItem.getContent());
            }
        }
    }

    /**
     * Maps the file type to an analytics event name. Text, image task and picture book all fall
     * through to the TEXT default.
     */
    private void releaseSuccess(Context context, int fileType) {
        String eventStr = "TEXT";
        if (fileType == ChatFileType.CHAT_SOUND.value) {
            eventStr = "VOICE";
        } else if (fileType == ChatFileType.CHAT_PHOTO.value) {
            eventStr = "PICTURE";
        } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
            eventStr = "VIDEO";
        } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
            eventStr = "VOICE_PICTURE";
        }
        UMengHelper.teacherTalk(context, eventStr);
    }

    /**
     * Overload for types without a thumbnail; it passes an empty small-image path.
     */
    private ChatItem addLocalData(int fileType, int duration, String chatFilePath, String chatFileContent) {
        return addLocalData(fileType, duration, chatFilePath, chatFileContent, "");

    }

    /**
     * Creates the optimistic row. It takes its id from chatCache.getLocalMinChatId; forwardResult
     * and the video delete treat ids below 1 or 0 as not yet on the server. The row starts as
     * PROGRESS, gets its time header, and is saved to the cache, appended to the list and scrolled
     * into view before any upload starts.
     */
    private ChatItem addLocalData(int fileType, int duration, String chatFilePath, String chatFileContent, String smallImage) {
        groupSuccess = true;
        ChatItem item = new ChatItem();
        item.setChatID(chatCache.getLocalMinChatId());
        item.setSenderID(mySelfId);
        item.setReceiverID(friendItem.getUserId());
        item.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        item.setFileType(fileType);
        item.setSendType(ChatState.PROGRESS.value);
        initTimeShow(item);

        item.setBookId(-1);
        if (fileType == ChatFileType.CHAT_TEXT.value) {
            item.setContent(chatFileContent);
        } else if (fileType == ChatFileType.CHAT_SOUND.value) {
            item.setPath(chatFilePath);
            item.setDuration(duration);
            item.setContent(chatFileContent);
        } else if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
            // inJustDecodeBounds reads only the image size, without allocating pixels. If decoding
            // fails, outWidth and outHeight stay at -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(chatFilePath, options);
            item.setImageWidth(options.outWidth);
            item.setImageHeight(options.outHeight);
            item.setPath(chatFilePath);
            item.setSmallImage(chatFilePath);
            item.setContent(chatFileContent);
        } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(smallImage, options);
            item.setImageWidth(options.outWidth);
            item.setImageHeight(options.outHeight);
            item.setSmallImage(smallImage);
            item.setPath(chatFilePath);
            item.setDuration(duration);
            item.setContent(chatFileContent);
        } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(smallImage, options);
            item.setImageWidth(options.outWidth);
            item.setImageHeight(options.outHeight);
            item.setSmallImage(smallImage);
            item.setPath(chatFilePath);
            item.setDuration(duration);
            item.setContent(chatFileContent);
        } else if (fileType == ChatFileType.PICTURE_BOOK.value) {
            // Requires a pending pictureBundle. Integer.valueOf throws NumberFormatException if
            // the resource id is not numeric.
            item.setBookId(Integer.valueOf(pictureBundle.getResID()));
            item.setSmallImage(pictureBundle.getCoverURL());
            item.setContent(pictureBundle.getName());
        }
        chatCache.insertChatItem(item);
        mChatList.add(item);
        refreshAndScrollBottom();
        return item;
    }

    /**
     * Turns the shared item into one receiver's SUCCESS copy and inserts it as a cache row. The
     * caller restores the item's fields afterwards.
     */
    private void addGroupSend(ChatItem mOldItem, String receiverid, int chatId) {
        mOldItem.setReceiverID(receiverid);
        mOldItem.setSendType(ChatState.SUCCESS.value);
        mOldItem.setChatID(chatId);
        System.out.println("addGroupSend chatId:" + chatId + " , receiver:" + receiverid + ", send:" + mOldItem.getSenderID());
        chatCache.insertChatItem(mOldItem);
    }

    /**
     * Finds the first row with the old id, updates its id and state in memory, then updates the
     * cache. The cache result is returned whether or not a row was found in the list.
     */
    int updateChatState(int oldChatID, int chatID, int senderType) {
        int actionPos = -1;
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).getChatID() == oldChatID) {
                actionPos = i;
                break;
            }
        }

        Helper.log("updateChatState_ " + actionPos);
        if (actionPos != -1) {
            ChatItem mItem = mChatList.get(actionPos);
            mItem.setChatID(chatID);
            mItem.setSendType(senderType);
        }
        return chatCache.updateChatItemState(oldChatID, chatID, senderType);
    }

    /**
     * 本条消息是否需要播放
     */
    private boolean canAutoPlay(ChatItem mItem) {
        // Only unread voice messages from the other side qualify, so the auto-play chain skips the
        // user's own recordings and voices already heard.
        return mItem.isUnRead() && mItem.getFileType() == ChatFileType.CHAT_SOUND.value && !mItem.getSenderID().equals(mySelfId);
    }

    private ChatItemView.ChatCallBack chatCallBack = new ChatItemView.ChatCallBack() {

        @Override
        public void onClickUnSendView(ChatItem mItem) {
            afreshSend(mItem);
        }

        @Override
        public void onPhotoDLSuccess(ChatItem mItem) {
            chatCache.updateChatItem(mItem);
        }

        @Override
        public void onClickView(ChatItemView view, int position, ChatItem mItem) {
            // Dispatches a tap by file type. Text and recalled rows have no tap action.
            int fileType = mItem.getFileType();
            if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
                onClickPhoto(mItem);
            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                onClickVoice(view, position, mItem);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                onClickVideo(mItem);
            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                onClickSoundImage(mItem);
            } else if (fileType == ChatFileType.PICTURE_BOOK.value) {
                Helper.log("Item:" + mItem.toString());
                onClickPictureBook(mItem);
            }
        }

        @Override
        public void onAvatorClick(ChatItem item) {
        }

        @Override
        public void onLongClickView(final ChatItem mItem) {
            // Text rows get the text menu and video rows the video menu. Every other type except
            // recalled messages, including photos, voice, image-voice and picture books, gets the
            // shorter menu.
            int fileType = mItem.getFileType();
            if (fileType == ChatFileType.CHAT_TEXT.value) {
                showEditTextDialog(mItem);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                showEditVideoDialog(mItem);
            } else if (fileType != ChatFileType.RECALL_MESSAGE.value) {
                showEditSoundDialog(mItem);
            }
        }

        @Override
        public void onImageVoiceIconClick(ChatItemView view, int position, ChatItem mItem) {
            onClickVoice(view, position, mItem);
        }
    };

    /**
     * 点击绘本
     */
    private void onClickPictureBook(ChatItem mItem) {
        // Looks for the book in three places. First the study database, opened and closed on each
        // tap, then the study book manager in memory, then the chat book manager. If the book is
        // found nowhere, or the study row has no cached content, a download is offered; a download
        // already running only gets a toast.
        long time1 = System.currentTimeMillis();
        String bookId = String.valueOf(mItem.getBookId());

        StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, Helper.formatDatabaseName(mailBox, getPerson().getId()));
        StudyPictureItem item = mStudyPictureCache.getStudyItemBybookID(bookId);
        mStudyPictureCache.close();
        long time2 = System.currentTimeMillis();
        Helper.log("onClickPictureBook1:" + (time2 - time1));
        if (item == null) {
            PictureBook pictureBook = StudyPictureBookManager.getInstance().getPictureBook(bookId);
            if (pictureBook != null) {
                StudyPictureBookManager.getInstance().formatPictureBook(bookId, pictureBook);
                StudyPictureActivity.startStudyPicture(this, pictureBook, bookId, mItem.getSmallImage());
                Helper.log("onClickPictureBook2:" + (System.currentTimeMillis() - time2));
            } else {
                long time3 = System.currentTimeMillis();
                PictureBook chatPictureBook = ChatPictureBookManager.getInstance().getPictureBook(bookId);
                if (chatPictureBook == null) {
                    downloadPictureBook(mItem);
                } else {
                    if (ChatPictureBookManager.getInstance().isDownloading(bookId)) {
                        Helper.toast(this, getString(R.string.downloading));
                    } else {
                        ChatPictureBookManager.getInstance().formatPictureBook(bookId, chatPictureBook);
                        StudyPictureActivity.startStudyPicture(this, chatPictureBook, String.valueOf(mItem.getBookId()), mItem.getSmallImage());
                        Helper.log("onClickPictureBook3:" + (System.currentTimeMillis() - time3));
                    }
                }
            }
        } else {
            Helper.log("onClickPictureBook getId :" + item.getId() + ", resID:" + item.getResId());
            CPictureBook cPic = CachePictureBookManager.getInstance().getPictureBook(item.getId());
            if (cPic == null) {
                downloadPictureBook(mItem);
            } else {
                StudyPictureActivity.startCachePicture(this, String.valueOf(item.getResId()), item.getId(),
                        mItem.getContent(), mItem.getSmallImage(), cPic.getAudioUrl(), cPic.getContent());
            }
        }
    }

    /**
     * Guards against a second download of the same book id while one is running.
     */
    private void downloadPictureBook(ChatItem mItem) {
        String id = String.valueOf(mItem.getBookId());
        if (ChatPictureBookManager.getInstance().isDownloading(id)) {
            Helper.toast(this, "downloading..");
        } else {
            showDownloadView(mItem);
        }
    }

    /**
     * 确认下载绘本
     */
    private void showDownloadView(final ChatItem mItem) {
        DialogUtil.showSimpleDialog(this, getString(R.string.download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPictureBook(mItem);
            }
        });
    }

    /**
     * The download URL carries the key, the book id and "zh" or "en" chosen by Helper.isChinese.
     * The progress dialog is keyed by the book id, so cancelling it cancels this download in the
     * chat book manager.
     */
    private void requestPictureBook(final ChatItem item) {
        final String itemID = String.valueOf(item.getBookId());
        boolean isChina = Helper.isChinese(ChatActivity.this);
        String url = String.format("https://api.chat-service.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), itemID, isChina ? "zh" : "en");
        Helper.log("downloadBook:" + url);
        ChatPictureBookManager.getInstance().startDownload(itemID, url, new IPictureBookDownloadManager.PictureBookDownloadListener() {
            @Override
            public void onStart(String id) {
                String content = String.format("正在下载 %1d %%", 0);
                showDialogView(content, itemID);// 在之前的dialog上调整文字
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String id, String message) {
                removeDialog();
                Helper.toast(ChatActivity.this, message);
            }

            @Override
            public void onSuccess(String id) {
                removeDialog();
                mAdapter.notifyDataSetChanged();
                // The book opens only if the screen is still alive when the download finishes.
                if (!isFinishing()) {
                    PictureBook cPic = ChatPictureBookManager.getInstance().getPictureBook(String.valueOf(item.getBookId()));
                    ChatPictureBookManager.getInstance().formatPictureBook(String.valueOf(item.getBookId()), cPic);
                    StudyPictureActivity.startStudyPicture(ChatActivity.this, cPic, String.valueOf(item.getBookId()), item.getSmallImage());
                }
            }

            @Override
            public void onProgress(String id, float percent) {
                // percent runs from 0 to 1: for example, 0.374 becomes 37 in the dialog title.
                String content = String.format("正在下载 %1d %%", (int) (percent * 100));
                showDialogView(content, itemID);// 在之前的dialog上调整文字
            }

            @Override
            public void onCancel(String id) {
                removeDialog();
            }
        });
    }

    private void onClickSoundImage(ChatItem mItem) {
        if (TextUtils.isEmpty(mItem.getPath())) {
            Helper.toast(this, getString(R.string.file_not_exist));
        } else {
            startImageVoic(mItem);
        }
    }

    private void onClickVideo(ChatItem mItem) {
        if (TextUtils.isEmpty(mItem.getPath())) {
            Helper.toast(this, getString(R.string.video_path_null));
        } else {
            playVideo(mItem);
        }
    }


    /**
     * Builds a gallery of every CHAT_PHOTO row in list order, and opens it at the position of the
     * last photo whose path equals the tapped one. For example, with photos at rows 2, 5 and 9,
     * tapping row 5 opens position 1. Image-task rows are not in the gallery, so they open at 0.
     */
    private void onClickPhoto(ChatItem mItem) {
        ArrayList<BaseImage> itemList = new ArrayList<>(1);
        int indexDeltail = 0;
        int deltaIndex = 0;
        for (int i = 0; i < mChatList.size(); i++) {
            ChatItem mChatItem = mChatList.get(i);
            if (mChatItem.getFileType() == ChatFileType.CHAT_PHOTO.value) {
                BaseImage image = new BaseImage();
                image.setBigImage(mChatItem.getPath());
                image.setSmallImage(mChatItem.getSmallImage());
                itemList.add(image);
                if (mChatItem.getPath().equals(mItem.getPath())) {
                    indexDeltail = deltaIndex;
                }
                deltaIndex++;
            }
        }
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", itemList);
        intent.putExtra("position", indexDeltail);
        startActivity(intent);
    }

    private void onClickVoice(ChatItemView view, int position, ChatItem mItem) {
        Helper.log("---------play position: " + position + " autoPlay: " + canAutoPlay(mItem) + " -getChatID " + mItem.getChatID() + " -----");
        // An unread incoming voice is marked read in memory, in its view and in the cache, and its
        // index starts an auto-play chain. Any other voice sets the index to -1, so playback stops
        // after it.
        if (canAutoPlay(mItem)) {
            currentPlayPosition = position;
            mItem.setUnRead(false);
            if (view != null) {
                view.hideUnRead();
            }
            chatCache.updateChatVoiceUnRead(mItem.getChatID(), false);
        } else {
            currentPlayPosition = -1;
        }
        // This temp-play broadcast pairs with the temp-play-finish broadcast sent from
        // stopAutioPlay. The view may be null when called from the auto-play chain.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        playManager.playAudio((ChatPlayManager.IPlayListener) view, mItem.getPath());
    }

    /**
     * Stops any voice first, then prefers the local copy that downVideo saves at
     * getMediaPathOfVideo's path, falling back to the message's own path.
     */
    private void playVideo(ChatItem mItem) {
        stopAutioPlay();
        String videoPath = Helper.getMediaPathOfVideo(mItem.getPath());
        String curPlayPath = new File(videoPath).exists() ? videoPath : mItem.getPath();
        VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", curPlayPath);
    }

    private void stopAutioPlay() {
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        playManager.stopPlayAudio();
    }

    /**
     * 更新指定行
     */
    private void updateChatItem(ChatItem mItem) {
        // Matches by getId, not by chat id. If no row matches, neither the list nor the cache is
        // changed.
        int actionPos = -1;
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).getId() == mItem.getId()) {
                actionPos = i;
                break;
            }
        }
        if (actionPos != -1) {
            mChatList.set(actionPos, mItem);
            // 更新一条数据
            chatCache.updateChatItem(mItem);
            refreshList();
        }
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    // 滑动到底部
    private void refreshAndScrollBottom() {
        // A position equal to the list size targets the end of the list, so the newest row becomes
        // visible.
        mAdapter.notifyDataSetChanged();
        // 有新数据时，显示最后的一条数据
        listView.setSelection(mChatList.size());
    }

    /**
     * The menu holds copy, then forward unless mailBox is 18, then recall when canRecall allows,
     * then delete and delete all. Taps are matched by label text, not by position, because the set
     * of entries varies.
     */
    private void showEditTextDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<>();
        String recall = getResources().getString(R.string.recall);
        final String delete = getString(R.string.jx_delete);
        final String deleteAll = getString(R.string.jx_delete_all);
        final String forward = getString(R.string.jx_forward_send);
        final String copy = getString(R.string.jx_copy);
        itemList.add(copy);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        // 消息的发送人是自己，并且已发送成功
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }

        itemList.add(delete);
        itemList.add(deleteAll);

        DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(copy)) {// 复制
                    Helper.copyTextToClipboard(ChatActivity.this, mChatItem.getContent());
                } else if (itemList.get(position).equals(forward)) {// 转发数据
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {// 删除数据
                    // Deleting a single row removes it from the cache and from the list by object
                    // identity, with no server call.
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {// 删除所有数据
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {// 撤回数据
                    recallChatItem(mChatItem);
                }
            }
        });
    }

    private void showEditVideoDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<>();
        String recall = getResources().getString(R.string.recall);
        final String delete = getString(R.string.jx_delete);
        final String deleteAll = getString(R.string.jx_delete_all);
        final String forward = getString(R.string.jx_forward_send);
        String save = getResources().getString(R.string.save_video_local);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        // 消息的发送人是自己，并且已发送成功
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }

        itemList.add(delete);
        itemList.add(deleteAll);
        // Saving to local storage is offered only for paths beginning with "http:".
        if (mChatItem.getPath().startsWith("http:")) {
            itemList.add(save);
        }

        DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(forward)) {// 转发数据
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {// 删除数据
                    if (mChatItem.getChatID() < 0) {
                        mChatItem.setPath("");
                        mChatItem.setSmallImage("");
                    }
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {// 删除所有数据
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {// 撤回数据
                    recallChatItem(mChatItem);
                } else if (itemList.get(position).equals(save)) {// 保存到本地
                    downVideo(mChatItem);
                }
            }
        });
    }

    private void showEditSoundDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<>();
        String recall = getResources().getString(R.string.recall);
        final String delete = getString(R.string.jx_delete);
        final String deleteAll = getString(R.string.jx_delete_all);
        final String forward = getString(R.string.jx_forward_send);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        // 消息的发送人是自己，并且已发送成功
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }
        itemList.add(delete);
        itemList.add(deleteAll);

        DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(forward)) {// 转发数据
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {// 删除数据
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {// 删除所有数据
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {// 撤回数据
                    recallChatItem(mChatItem);
                }
            }
        });
    }

    // 撤回功能未开放时始终返回 false
    private boolean canRecall(String mSenderID, int mStatus) {
        return mSenderID.equals(mySelfId) && (mStatus == ChatState.SUCCESS.value) && CAN_RECALL;
    }

    /**
     * Remembers the message and opens the receiver picker with the forward flag, mailBox and
     * title. The chosen target comes back through FORWARD_RESULT.
     */
    private void startForward(ChatItem mChatItem) {
        forwardChatItem = mChatItem;
        Bundle b = new Bundle();
        b.putBoolean("FORWARD", true);
        b.putInt(MAILBOX_PRINCIPAL, mailBox);
        b.putString("Title", getString(R.string.jx_forward_send));
        IntentUtil.start_activity(this, ChatLinkGroupActivity.class, FORWARD_RESULT, b);
    }

    /**
     * 处理选择的转发对象
     */
    private void forwardResult(Intent data) {
        // Reads the target from "ForwardItem" and points friendItem at it after saving the real
        // id. Rows with an id below 1 are re-uploaded through requestAddChatItem; the others are
        // forwarded by id. Either way forwardSuccess runs at the end and restores friendItem.
        LinkItem item = data.getParcelableExtra("ForwardItem");
        if (forwardChatItem != null && item != null) {
            tempFriendId = friendItem.getUserId();
            if (forwardChatItem.getChatID() < 1) {// 未上传到服务器的消息重新发送
                friendItem.setUserId(item.getUserId());
                requestAddChatItem(forwardChatItem);
            } else {
                friendItem.setUserId(item.getUserId());
                requestForwardChatItem(forwardChatItem);
            }
        }
    }

    private void forwardSuccess(boolean result) {
        // Restores the real contact before clearing the forward marker, so later sends go to the
        // open chat again.
        friendItem.setUserId(tempFriendId);
        tempFriendId = null;
        forwardChatItem = null;
        if (result) {
            Helper.toast(this, "已转发");
        } else {
            Helper.toast(this, "转发失败");
        }
    }

    /**
     * 重新发送聊天数据
     */
    private void afreshSend(final ChatItem item) {
        // After confirmation, the row gets the current time and PROGRESS state in the cache, then
        // the same object is sent again. It keeps its local id, so the success update can still
        // find it.
        DialogUtil.showSimpleDialog(this, getString(R.string.jx_chat_send_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                item.setSendType(ChatState.PROGRESS.value);
                chatCache.updateChatItem(item);
                refreshList();
                requestAddChatItem(item);
            }
        });
    }

    private EmojiCommentLayout.IEmojiListener emojiListener = new EmojiCommentLayout.IEmojiListener() {
        @Override
        public void onSendText(String msg) {
            // Empty input is ignored. A text item has no file path, so null is passed for it.
            if (!TextUtils.isEmpty(msg)) {
                ChatItem item = addLocalData(ChatFileType.CHAT_TEXT.value, 0, null, msg);
                requestAddChatItem(item);
            }
        }
    };

    //============Dialog Start=====================
    private CustomProgressDialog mVideoDialog;

    /**
     * One dialog is shared by all progress displays. Only the first call creates it and binds its
     * cancel action to that call's url or id, and later calls just retitle it while it is showing.
     * Cancelling calls both cancel methods with that key, then removeDialog clears the field so
     * the next call creates a new dialog.
     */
    private void showDialogView(String content, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(this, R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(content);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    PridaZaDownload.getInstance().cancel(url);
                    ChatPictureBookManager.getInstance().cancel(url);
                    ChatActivity.this.removeDialog();
                }
            });
            mVideoDialog.show();
        } else {
            if (mVideoDialog.isShowing()) {
                mVideoDialog.setTitle(content);
            }
        }
    }

    /**
     * Same shared dialog as showDialogView, but its cancel action calls only the download
     * manager's cancel with the upload url.
     */
    private void showUploadProgressDialog(String content, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(this, R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(content);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    PridaZaDownload.getInstance().cancel(url);
                    ChatActivity.this.removeDialog();
                }
            });
            mVideoDialog.show();
        } else {
            if (mVideoDialog.isShowing()) {
                mVideoDialog.setTitle(content);
            }
        }
    }

    /**
     * Clearing the field lets the next show call create a new dialog instead of retitling a
     * dismissed one.
     */
    private void removeDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }
    //============Dialog End=====================

    FunctionContainer.IFunctionListener mIFunctionListener = new FunctionContainer.IFunctionListener() {
        @Override
        public void onClickFunction(FunsItem item) {
            // The panel is reset before leaving, so it is closed when the screen comes back.
            commentLayout.reset();
            if (item.getFileType() == ChatFileType.CHAT_PHOTO) {
                seleteFile(SELECT_PICTURE);
            } else if (item.getFileType() == ChatFileType.CHAT_VIDEO) {
                seleteFile(SELECT_VIDEO);
            } else if (item.getFileType() == ChatFileType.CHAT_SOUND_IMAGE) {
                seleteImageVoice();
            } else if (item.getFileType() == ChatFileType.CHAT_IMAGE_TASK) {
                seleteFile(SELECT_PICTURE_HOMEWORK);
            }
        }
    };

    /**
     * 选择音频和视频等相册的数据
     */
    private void seleteFile(int index) {
        // Both photo codes use the photo picker and every other code uses the video picker, so the
        // code chosen here decides how onActivityResult reads the result.
        if (index == SELECT_PICTURE || index == SELECT_PICTURE_HOMEWORK) {
            PictureSelectUtil.selectPhotoResult(this, 20, index);
        } else {
            PictureSelectUtil.selectVideoResult(this, index);
        }
    }

    private void selectFileResult(int requestType, Intent data) {
        // Each picked photo becomes its own message, sent in the order the picker returned the
        // paths. A homework pick marks them CHAT_IMAGE_TASK.
        if (requestType == SELECT_PICTURE || requestType == SELECT_PICTURE_HOMEWORK) {
            List<String> pathList = Matisse.obtainPathResult(data);
            int fileType = ChatFileType.CHAT_PHOTO.value;
            if (requestType == SELECT_PICTURE_HOMEWORK) {
                fileType = ChatFileType.CHAT_IMAGE_TASK.value;
            }
            for (String path : pathList) {
                startPhotoProcess(fileType, path);
            }
        } else if (requestType == SELECT_VIDEO) {
            FileItem item = PictureSelectUtil.onActivityResult(this, data);
            // The video picker may return no usable item, and then nothing is sent.
            if (item == null) {
                return;
            }
            requestAddChatItem(addLocalData(ChatFileType.CHAT_VIDEO.value, item.getDuration(), item.getPath(), getString(R.string.jx_chat_video), item.getThumbnailPath()));
        }
    }

    //============Image Voice Start=====================
    private void startImageVoic(ChatItem item) {
        // Opens an existing image-voice message for viewing. It uses the same request code as
        // composing, so a RESULT_OK from that screen goes through selectImageVoiceResult.
        Bundle b = new Bundle();
        b.putString("image_path", item.getSmallImage());
        b.putString("audio_path", item.getPath());
        b.putInt("audio_duration", item.getDuration());
        b.putInt("fun_type", 32);
        stopAutioPlay();
        IntentUtil.start_activity(this, ChatImageVoiceActivity.class, SELECT_IAMGE_VOICE, b);
    }

    /**
     * 启动图片配音界面
     */
    private void seleteImageVoice() {
        stopAutioPlay();
        Intent intent = new Intent();
        intent.setClass(this, ChatImageVoiceActivity.class);
        startActivityForResult(intent, SELECT_IAMGE_VOICE);
    }

    /**
     * The composer returns the image path, the audio path and the duration, with 0 as the default
     * duration, and these become one CHAT_SOUND_IMAGE message.
     */
    private void selectImageVoiceResult(Intent data) {
        String imagePath = data.getStringExtra("image_path");
        String voicePath = data.getStringExtra("audio_path");
        int voiceDuration = data.getIntExtra("audio_duration", 0);
        requestAddChatItem(addLocalData(ChatFileType.CHAT_SOUND_IMAGE.value, voiceDuration, voicePath, getString(R.string.jx_chat_image_voice), imagePath));
    }

    //============Image Voice End=====================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video and image-voice results always send the temp-play-finish broadcast, whatever
        // the result code. Selections and forwards are handled only on RESULT_OK.
        switch (requestCode) {
            case SELECT_PICTURE:
            case SELECT_PICTURE_HOMEWORK:
            case SELECT_VIDEO:
                if (resultCode == RESULT_OK) {
                    selectFileResult(requestCode, data);
                }
                break;
            case PLAY_VIDEO:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            case SELECT_IAMGE_VOICE:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                if (resultCode == RESULT_OK) {
                    selectImageVoiceResult(data);
                }
                break;
            case FORWARD_RESULT:
                if (resultCode == RESULT_OK) {
                    forwardResult(data);
                }
                break;
            default:
                break;
        }
    }


    private void startPhotoProcess(int fileType, String photoPath) {
        requestAddChatItem(addLocalData(fileType, 0, photoPath, getString(R.string.jx_chat_image)));
    }


    /**
     * Synchronized because ChatListSuccessTask calls this from a background thread while holding
     * the same lock, and lastChatTime is shared. An item within DateFormat.isInRuleTime of the
     * reference hides its header. Otherwise it shows a header and becomes the new reference.
     */
    private synchronized void initTimeShow(ChatItem chatItem) {
        if (TextUtils.isEmpty(lastChatTime)) {// 当前数据为空，则显示时间，并且记录当前的时间
            lastChatTime = chatItem.getDate();
            chatItem.setTimeShow(true);
        } else if (DateFormat.isInRuleTime(chatItem.getDate(), lastChatTime)) {
            chatItem.setTimeShow(false);
        } else {
            lastChatTime = chatItem.getDate();
            chatItem.setTimeShow(true);
        }
    }

    private Recordcontainer.IPermissionListener mPermissionListener = new Recordcontainer.IPermissionListener() {
        @Override
        public void onStartRecord() {
            microphonePermission();
        }
    };

    /**
     * Recording starts only after RECORD_AUDIO is granted. The request's label comes from the
     * recorder library's app_name string.
     */
    private void microphonePermission() {
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                mRecordcontainer.startRecord();
            }
        }).request(this, getString(omrecorder.R.string.app_name), "android.permission.RECORD_AUDIO");
    }

    private Recordcontainer.IRecordListener mIRecordListener = new Recordcontainer.IRecordListener() {
        @Override
        public void onVoiceSuccess(String path, int duration) {
            if (TextUtils.isEmpty(path)) {
                Helper.toast(ChatActivity.this, getString(R.string.record_file_not_exist));
                UMengHelper.onEvent(ChatActivity.this, "record_error_time: " + duration + " path:" + path);
                return;
            }
            File file = new File(path);
            if (file.length() > 0 && file.exists()) {
                ChatItem item = addLocalData(ChatFileType.CHAT_SOUND.value, duration, path, getString(R.string.jx_chat_audio));
                requestAddChatItem(item);
            } else {
                Helper.toast(ChatActivity.this, getString(R.string.record_permission));
            }
        }

        @Override
        public void onVoiceStart() {
            // Starting a recording stops any voice that is playing.
            stopAutioPlay();
        }

        @Override
        public void onVoiceError(String msg) {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            Helper.toast(ChatActivity.this, msg);
        }

        @Override
        public void onVoiceClear() {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };

    /**
     * Continues an auto-play chain when a voice ends. The scan starts at the item that just
     * played, which is now read and skipped, and stops at the next unread incoming voice. For
     * example, after row 4, with text at 5 and an unread voice at 6, row 6 plays with its visible
     * view, or with null if it is off screen.
     */
    private ChatPlayManager.IPlayCallBack mIPlayCallBack = new ChatPlayManager.IPlayCallBack() {
        @Override
        public void onPlayComplete() {
            Helper.log("onPlayComplete:" + isFinishing());
            if (isFinishing()) {
                return;
            }
            stopAutioPlay();
            if (currentPlayPosition == -1 || currentPlayPosition >= mChatList.size()) {
                currentPlayPosition = -1;
                return;
            }

            while (currentPlayPosition < mChatList.size()) {
                ChatItem mChatItem = mChatList.get(currentPlayPosition);
                if (canAutoPlay(mChatItem)) {
                    View view = mAdapter.getViewByPosition(currentPlayPosition, listView);
                    if (view instanceof ChatItemView) {
                        ChatItemView mView = (ChatItemView) view;
                        onClickVoice(mView, currentPlayPosition, mChatItem);
                    } else {
                        onClickVoice(null, currentPlayPosition, mChatItem);
                    }
                    return;
                } else {
                    currentPlayPosition++;
                }
            }
            // Reaching the end of the list without a candidate ends the chain.
            currentPlayPosition = -1;
        }

        @Override
        public void onStopPlay() {

        }

        @Override
        public void onPlayError(String msg) {
            Helper.toast(ChatActivity.this, msg);
        }
    };

    private enum URLType {GET_LIST, SEND_MESSAGE, FORWORD}

    /**
     * On confirmation, all in-progress rows of this chat are stored as FAIL before leaving, so
     * they show as unsent next time. Cancelling keeps the screen open.
     */
    private void unSendMessage(final ArrayList<ChatItem> itemList) {
        DialogUtil.showSureDialog(ChatActivity.this, getString(R.string.jx_unsend_message), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                chatCache.updateChatItemState(itemList, ChatState.FAIL.value);
                finishActivity();
            }

            @Override
            public void onClearClick() {
            }
        });
    }

    /**
     * Returns whether anything was sent and the contact id. super.onBackPressed goes straight to
     * the base class, skipping the pending-message check in this class's override.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("GroupSuccess", groupSuccess);
        intent.putExtra("friendId", friendItem.getUserId());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open function panel. Leaving is blocked behind a dialog while the
        // cache still holds PROGRESS rows for this chat.
        if (commentLayout.isFunShown()) {
            commentLayout.reset();
        } else {
            ArrayList<ChatItem> itemList = chatCache.queryPrgressChatItem(mySelfId, friendItem.getUserId(), ChatState.PROGRESS.value);
            if (itemList != null && itemList.size() > 0) {
                unSendMessage(itemList);
            } else {
                finishActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tied to this activity first, so no callback runs after the cache is
        // closed. The receiver and EventBus unregistrations match registerHeadsetPlug.
        PridazaClient.cancel(this);
        if (group) {// 临时数据，需要删除掉
            chatCache.deleteChatItem(mySelfId, friendItem.getUserId());
        }
        playManager.stopPlayAudio();
        chatCache.close();
        Helper.hideInputMethod(ChatActivity.this);
        unregisterReceiver(headsetReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    //-----Sensor Start

    private Sensor mSensor;
    private SensorManager mSensorManager;
    private Dialog mShadeDialog;


    /**
     * Switches audio output with the proximity sensor. A reading at the sensor's maximum range
     * counts as far: normal audio mode and the shade hidden. A nearer reading while a voice plays
     * switches to the earpiece and shows a blank full-screen dialog over the screen. Events are
     * ignored while a headset is plugged in.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }


        public void onSensorChanged(SensorEvent event) {
            if (!NORMAL_STATE) {
                return;
            }
            if (event.values[0] >= mSensor.getMaximumRange()) {
                audioUtil.defaultAudioMode();
                if (mShadeDialog.isShowing()) {
                    mShadeDialog.dismiss();
                }
            } else {
                if (playManager.isPlaying()) {
                    if (!mShadeDialog.isShowing()) {
                        audioUtil.setEarpieceMode();
                        mShadeDialog.show();
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        // The sensor listener is registered only while the screen is resumed. onPause unregisters
        // it, stops playback and restores normal audio, so leaving the screen never keeps the
        // earpiece mode.
        super.onResume();
        // 靠近手机屏幕自动切换为听筒模式
        mSensorManager.registerListener(mSensorEventListener, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        audioUtil.defaultAudioMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        stopAutioPlay();
        audioUtil.defaultAudioMode();
    }

    private void initSensor() {
        // The shade dialog, sensor manager and proximity sensor are created only once, guarded by
        // the shade dialog being null.
        if (mShadeDialog == null) {
            mShadeDialog = new Dialog(this, R.style.myDialog);
            mShadeDialog.setCanceledOnTouchOutside(false);
            mShadeDialog.setContentView(new View(this));
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        registerHeadsetPlug();
    }

    private void registerHeadsetPlug() {
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once and NORMAL_STATE is set before any sensor event.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a voice plays, the volume keys go to audioUtil and are consumed. Otherwise they
        // keep their default system handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (playManager.isPlaying()) {
                audioUtil.adJustLower();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (playManager.isPlaying()) {
                audioUtil.adJustRaise();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            Helper.log("Receiver.getAction():" + intent.getAction());
            // 检测是否插入耳机
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 when unplugged and 1 when plugged, and it defaults to 0
                // here, so NORMAL_STATE is true only without a headset.
                int state = intent.getIntExtra("state", 0);
                NORMAL_STATE = state == 0;
            }
        }
    };

    //-----Sensor End


    //============ Push Start =====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageChat(PushMessage message) {
        // A push resyncs the chat only when its function id is 3 or 18 and it comes from the
        // contact currently open.
        int funType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        message.getWebpage();
        Helper.log("JPush-onPushMessage ChatActivity-funType:" + funType + "， tabId：" + tabId + "，" + " title:" + title);
        if (3 == funType || 18 == funType) {
            if (message.getUserID().equals(friendItem.getUserId())) {
                requestChatList();
            }
        }
    }
    //============ Push End =====================

    public class DelAsyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Shows the blocking dialog while the conversation is deleted in the background.
         * onPostExecute clears mChatList on the main thread, where the adapter reads it.
         */
        @Override
        protected void onPreExecute() {
            showCustomDialog(getString(R.string.delete_loading));
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Deletes every cached message of this conversation in the background. The list is
            // emptied and refreshed on the main thread, in onPostExecute.
            if (!isCancelled() && !isFinishing()) {
                chatCache.deleteChatItem(mySelfId, friendItem.getUserId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            removeCustomDialog();
            mChatList.clear();
            refreshList();
        }
    }

    /**
     * Processes one server batch off the main thread. It removes recall markers, sets time
     * headers, applies recalls to rows in the batch and to rows already cached, inserts the batch
     * and stores the sync point. The screen then reloads from the cache.
     */
    private class ChatListSuccessTask extends AsyncTask<Integer, Integer, ArrayList<ChatItem>> {

        ArrayList<ChatItem> mModelList;

        public ChatListSuccessTask(ArrayList<ChatItem> modelList) {
            super();
            this.mModelList = modelList;
        }

        @Override
        protected ArrayList<ChatItem> doInBackground(Integer... params) {
            ArrayList<ChatItem> mModelList = this.mModelList;
            ArrayList<ChatItem> recallList = new ArrayList<>();
            // Taken before the recall markers are removed, so the stored sync point includes them.
            // For example, ids 100, 101 and a marker 102 give 102.
            int lastId = mModelList.size() > 0 ? mModelList.get(mModelList.size() - 1).getChatID() : -1;
            // Walks backwards so removing by index does not skip the next element.
            for (int j = mModelList.size() - 1; j >= 0; j--) {
                ChatItem tempItem = mModelList.get(j);
                if (tempItem.getFileType() == ChatFileType.RECALL_MESSAGE.value) {
                    recallList.add(tempItem);
                    mModelList.remove(j);
                }
            }

            // 设置是否显示时间
            synchronized (ChatActivity.this) {
                for (ChatItem mChatItem : mModelList) {
                    initTimeShow(mChatItem);
                }
            }

            // recallItem 是撤回标志
            for (ChatItem recallItem : recallList) {
                // 更新Recall对应信息
                for (int i = mModelList.size() - 1; i >= 0; i--) {
                    ChatItem item = mModelList.get(i);
                    if (item.getChatID() == recallItem.getRecallChatID()) {
                        item.setFileType(ChatFileType.RECALL_MESSAGE.value);
                        if (item.getSenderID().equals(mySelfId)) {
                            item.setContent(getString(R.string.recall_self_str));
                        } else {
                            item.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
                        }
                    }
                }
            }

            if (mModelList.size() > 0)
                chatCache.insertChatList(mModelList);

            // A marker whose target was cached earlier loads, rewrites and saves that row. Targets
            // missing from the cache are skipped.
            if (recallList.size() > 0) {
                for (ChatItem mModel : recallList) {
                    ChatItem tempItem = chatCache.getChatItemById(mModel.getRecallChatID());
                    Helper.log("tempLast for :" + mModel.getRecallChatID() + " tempItem:" + tempItem);
                    if (tempItem == null) {
                        continue;
                    }
                    tempItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
                    if (tempItem.getSenderID().equals(mySelfId)) {
                        tempItem.setContent(getString(R.string.recall_self_str));
                    } else {
                        tempItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
                    }
                    chatCache.updateChatItem(tempItem);
                }
            }
            // The sync point is stored only for a non-empty batch with a positive id. The returned
            // value is only logged.
            if (lastId > 0) {
                int recallItemID = chatCache.updateLastId(friendItem.getUserId(), lastId);
                Helper.log("tempLast size:" + recallList.size() + " recallItemID:" + recallItemID);
            }
            // Returns the same list the local variable pointed at, after the recall markers were
            // removed.
            return this.mModelList;
        }

        @Override
        protected void onPostExecute(final ArrayList<ChatItem> result) {
            Helper.log("AsyncTaskA onPostExecute listView " + listView);
            // The reload comes from page 1 of the cache rather than from the returned list, so
            // server rows appear only after they were inserted. Nothing is reloaded if the screen
            // is finishing.
            refreshLayout.setRefreshing(false);
            if (!isFinishing()) {
                loadFirstPageData();
                mAdapter.notifyDataSetChanged();
                listView.setSelection(mChatList.size());
            }
        }
    }

    /**
     * Saves a remote video to the path given by getMediaPathOfVideo, which playVideo then prefers.
     * If a file already exists there, the user only gets its location.
     */
    private void downVideo(final ChatItem mChatItem) {
        final String dirPath = Helper.getMediaPathOfVideo(mChatItem.getPath());
        if (new File(dirPath).exists()) {// 已经下载
            Helper.toast(ChatActivity.this, getString(R.string.file_save_path) + dirPath);
            return;
        }
        PridaZaDownload.getInstance().download(mChatItem.getPath(), dirPath, new PridaZaDownloadListener() {
            int percent = 0;

            @Override
            public void onStart() {
                super.onStart();
                // 显示进度
                String content = String.format(getString(R.string.download_percent), percent);
                showDialogView(content, mChatItem.getPath());
            }

            @Override
            public void onProgress(float ratio) {
                super.onProgress(ratio);
                // The dialog is retitled only when the whole percent rises. For example, ratios
                // 0.505 and 0.509 both give 50, so only one update is made.
                if ((int) (ratio * 100) > percent) {
                    percent = (int) (ratio * 100);
                    String content = String.format(getString(R.string.download_percent), percent);
                    showDialogView(content, mChatItem.getPath());
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                removeDialog();
                // The media-scan broadcast makes the saved file visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(dirPath));
                intent.setData(uri);
                sendBroadcast(intent);
                Helper.toast(ChatActivity.this, getString(R.string.file_save_path) + result);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                removeDialog();
                Helper.toast(ChatActivity.this, getString(R.string.download_failure));
            }
        });
    }
}
