/*
 * Displays a picture book as swipeable pages synced to one audio track, and can record the user
 * reading it, save the recording locally and share it. onCreate builds the views and the player
 * callback, and main() measures the audio length in the background before playback may start. Each
 * mode (hear, read-after, read, record) is driven by a Chronometer countdown per page. Its length
 * comes from the start offsets stored in each PictureItem's duration, and when it finishes the
 * pager moves on if auto paging is on. currentState, tempState, audioDuration, recordContentList
 * and mRecordPictureBook are shared by the click handlers, the page listener, the countdown and
 * the recorder callbacks. Sharing first uploads the book description, audio and, if needed, every
 * page image, then opens the share dialog.
 */
package com.norvetra.activity.picturebook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.study.Chronometer;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.view.FlowIndicator;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both the click listener for the five menu buttons and the ViewPager page listener, so
 * a page change from a swipe, from the countdown or from code all pass through onPageSelected
 * unless the listener is detached first.
 */
public class StudyPictureActivity2 extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private String TAG = "StudyPictureActivity";
    /**
     * Request code used when opening a preview of a fresh recording; onActivityResult matches it
     * to copy back the share URL the preview returns.
     */
    private static final int PREVIEW_UPLOAD = 101;
    /**
     * Key under which the PictureBundle travels in the launch Bundle, the result Intent and the
     * saved instance state.
     */
    private static final String PICTURE_TAG = "PictureItem";
    private ViewPager mPager;
    private FlowIndicator pointView;
    // 按钮
    private ImageView btnHear;// 听
    private ImageView btnReadafter;// 跟读
    private ImageView btnRecord;// 录音
    private ImageView btnRead;// 课文朗读
    private ImageView btnAuto;// 自动翻页
    //文字描述
    private TextView descView;
    // Menu状态
    private TextView textViewTime;
    private TextView textViewHear;// 听
    private TextView textViewReadafter;// 跟读
    private TextView textViewRecord;// 录音
    private TextView textViewRead;// 文字
    private TextView textViewAuto;// 文字

    // view
    private TopBar mTopBar;
    private TableLayout mentLayout;

    /**
     * NORMAL means idle; the other values name the active mode, and resetMenu toggles between
     * NORMAL and one of them.
     */
    private enum PlayType {
        HEAR, READ_AFTER, RECORD, READ, NORMAL;
    }

    // StudyPlayType
    private PlayType currentState = PlayType.NORMAL;
    /**
     * Remembers the last mode the user picked, even after it was toggled off, so a second tap on
     * the same mode resumes from the current page instead of restarting at page one.
     */
    private PlayType tempState = PlayType.NORMAL;

    private Chronometer mChronometer = new Chronometer();
    // 播放音频文件
    private String filepath;
    // 音频长度
    private int audioDuration = 0;
    /**
     * When false, a finished countdown pauses playback and waits for a manual swipe instead of
     * turning the page.
     */
    private boolean autoPlay = true;

    // 页面数据
    private List<PictureItem> imageContent;
    /**
     * Page labels collected while recording, one per page reached, each holding the recording time
     * in seconds when that page was shown.
     */
    private ArrayList<PictureItem> recordContentList;
    private PictureBundle pictureBundle;
    /**
     * Set by the recorder's success callback and cleared when a new recording starts, on error or
     * on delete; the save, preview and upload paths read it.
     */
    private CPictureBook mRecordPictureBook;
    //录音
    private AudioRecord audioRecord;
    PowerManager.WakeLock wakeLock = null;

    private final int RECORD_WAIT_TIME = 3;
    /**
     * Multiplier for the read-after countdown: a page whose audio lasts 8000 ms gets 16000 ms,
     * enough to hear it once and repeat it once.
     */
    private final int READ_AFTER_WAIT_TIME = 2;

    /**
     * Builds a PictureBundle from a downloaded PictureBook and starts this activity without
     * expecting a result; the passed name is used only when the book has no name of its own.
     */
    public static void startStudyPicture(Activity activity, PictureBook pictureBook, String url,
                                         String name, String coverUrl,
                                         boolean enterRecord, boolean enterAutoPlay) {
        PictureBundle pictureBundle = new PictureBundle();
        pictureBundle.setAudioUrl(pictureBook.getAudioUrl());
        pictureBundle.setResID(url);
        pictureBundle.setName(pictureBook.getName());
        pictureBundle.setEnterAutoPlay(enterAutoPlay);
        pictureBundle.setVer(pictureBook.getVer());
        pictureBundle.setContent(pictureBook.getContent());
        pictureBundle.setShareUrl(pictureBook.getShareUrl());
        pictureBundle.setCoverURL(coverUrl);
        pictureBundle.setShowRecord(enterRecord);
        // 名称为空时使用传入的name
        if (TextUtils.isEmpty(pictureBundle.getName())) {
            pictureBundle.setName(name);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, pictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity2.class, bundle);
    }

    /**
     * Opens a second copy of this screen on the just-recorded audio and labels, with id "-1", for
     * playback before saving or sharing.
     */
    private void startPreviewPicture(Activity activity, String url, String name, String coverUrl, String audioUrl, List<PictureItem> content) {
        startCachePicture(activity, url, "-1", name, coverUrl, audioUrl, content);
    }

    /**
     * Launches with auto play on and recording off, waiting for a result under PREVIEW_UPLOAD so a
     * share URL produced there can come back here.
     */
    public static void startCachePicture(Activity activity, String url, String id, String name, String coverUrl, String audioUrl, List<PictureItem> content) {
        PictureBundle pictureBundle = new PictureBundle();
        pictureBundle.setId(id);
        pictureBundle.setResID(url);
        pictureBundle.setName(name);
        pictureBundle.setEnterAutoPlay(true);
        pictureBundle.setAudioUrl(audioUrl);
        pictureBundle.setContent(content);
        pictureBundle.setCoverURL(coverUrl);
        pictureBundle.setShowRecord(false);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, pictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity2.class, PREVIEW_UPLOAD, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_layout2);
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        // The bundle is required; every later step reads the name, audio path and page list from
        // it.
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
        filepath = pictureBundle.getAudioUrl();
        songPlayer = SongPlayer.getInstance();
        recordContentList = new ArrayList<PictureItem>();
        // imageContent drives the pager, the indicator and every countdown, so all page indexes
        // below are indexes into this list.
        imageContent = pictureBundle.getContent();

        initTopbar();
        initViewPager();
        initButtonView();

        initListener();
    }

    /**
     * Measuring the audio length runs on a background task; audioDuration is still its old value
     * when the time is logged below, and is set only in LoadAudioTask.onPostExecute.
     */
    @Override
    protected void main() {
        try {
            Helper.log("StudyPicture filePath:" + filepath);
            long startTime = System.currentTimeMillis();
            // An empty audio path skips the task entirely, so audioDuration stays 0 and auto play
            // never starts; the user only sees a toast.
            if (TextUtils.isEmpty(filepath)) {
                throw new FileNotFoundException("File Not Found");
            }
            new LoadAudioTask(this, filepath).execute();
            long time = (System.currentTimeMillis() - startTime);
            Helper.log("StudyPicture time " + time + ", audioDuration:" + audioDuration);
        } catch (Exception e) {
            Helper.toast(this, "语音文件不存在");
        }
    }

    /**
     * Re-registers the player callback each time the screen returns, because SongPlayer is
     * obtained as a shared instance rather than owned by this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initListener();
    }

    private void initTopbar() {
        mTopBar = (TopBar) findViewById(R.id.study_draw_topbar);
        mTopBar.setTitle(pictureBundle.getName());
        Helper.log(TAG, "===>Topbar:" + pictureBundle.isShowRecord() + ", " + pictureBundle.getShareUrl());
        // The share button is hidden only when there is no share URL and the screen is in
        // recording-capable mode; any known share URL, or a non-recording screen, shows it.
        if (TextUtils.isEmpty(pictureBundle.getShareUrl())) {
            if (pictureBundle.isShowRecord()) {
                mTopBar.setRightVisible(false);
            } else {
                mTopBar.setRightVisible(true);
            }
        } else {
            mTopBar.setRightVisible(true);
        }
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                startShareAction();
            }
        });
    }

    /**
     * Creates one full-size ImageView per page, loaded with Glide from each item's photo, and
     * sizes the dot indicator to the same count.
     */
    private void initViewPager() {
        mentLayout = (TableLayout) findViewById(R.id.study_draw_menu);
        descView = (TextView) findViewById(R.id.desc_view);
        mPager = (ViewPager) findViewById(R.id.picture_pager);
        pointView = (FlowIndicator) findViewById(R.id.picture_point);
        pointView.setCount(imageContent.size());
        ArrayList<View> viewList = new ArrayList<View>();
        for (int i = 0; i < imageContent.size(); i++) {
            PictureItem pictureItem = imageContent.get(i);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Helper.log("photo:" + pictureItem.getPhoto());
            Glide.with(this).load(pictureItem.getPhoto()).into(imageView);
            viewList.add(imageView);
        }
        // Registered before the adapter and setCurrentItem(0), so initPoint(0) is called directly
        // below to fill the indicator and caption for the first page.
        mPager.addOnPageChangeListener(this);
        // A tap on any page toggles the top bar and menu through hideMenu.
        mPager.setAdapter(new MyPagerAdapter(viewList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        }));
        mPager.setCurrentItem(0);
        initPoint(0);
    }

    /**
     * Binds the menu buttons and their labels, wires the countdown listener, and decides which
     * buttons this screen offers.
     */
    private void initButtonView() {
        textViewTime = (TextView) findViewById(R.id.picture_time_text);
        textViewHear = (TextView) findViewById(R.id.study_hear_text);
        textViewReadafter = (TextView) findViewById(R.id.study_read_after_text);
        textViewRecord = (TextView) findViewById(R.id.study_record_text);
        textViewRead = (TextView) findViewById(R.id.study_read_text);
        textViewAuto = (TextView) findViewById(R.id.study_auto_text);

        btnHear = (ImageView) findViewById(R.id.study_hear_btn);
        btnReadafter = (ImageView) findViewById(R.id.study_read_after_btn);
        btnRecord = (ImageView) findViewById(R.id.study_record_btn);
        btnRead = (ImageView) findViewById(R.id.study_read_btn);
        btnAuto = (ImageView) findViewById(R.id.study_auto_btn);

        btnHear.setOnClickListener(this);
        btnReadafter.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnAuto.setOnClickListener(this);

        mChronometer.onChronometerListener(mOnChronometerListener);

        // The recorder is only obtained on recording-capable screens; otherwise read-after, record
        // and read are hidden, leaving hear and auto paging, and audioRecord stays null.
        int state = View.VISIBLE;
        if (pictureBundle.isShowRecord()) {
            audioRecord = AudioRecord.getInstance();
        } else {
            state = View.INVISIBLE;
        }
        initButtonState(state);
    }

    /**
     * INVISIBLE rather than GONE keeps the table cells in place, so the remaining buttons do not
     * shift.
     */
    private void initButtonState(int state) {
        btnReadafter.setVisibility(state);
        btnRecord.setVisibility(state);
        btnRead.setVisibility(state);

        textViewReadafter.setVisibility(state);
        textViewRecord.setVisibility(state);
        textViewRead.setVisibility(state);
    }

    /**
     * Creates the player callback once and reuses it; setPlayCallBack is called on every
     * invocation, from onCreate and from each onResume.
     */
    private void initListener() {


        if (mSongPlayCallBack == null) {
            mSongPlayCallBack = new SongPlayCallBack() {
                @Override
                public void setProgress(int currentTime, int duration) {
                    Helper.log(TAG, "autoPlayCheck:" + songPlayer.getPosition() + ", " + currentTime);
                    // Looks one page ahead: the next page's duration is the audio position where
                    // it begins, which is the end of the current page's audio.
                    int tempItem = mPager.getCurrentItem();
                    if (tempItem == imageContent.size() - 1) {
                        return;
                    }
                    PictureItem pictureItem = imageContent.get(tempItem + 1);
                    Helper.log(TAG, "PlayPause--- " + currentTime + ", " + pictureItem.getDuration());
                    // Example: on page 1 with page 2 starting at 20000, progress at 19500 returns
                    // here, and at 20000 the read-after pause below fires.
                    if (currentTime < pictureItem.getDuration()) {
                        return;
                    }
                    // In read-after mode the audio stops at the page boundary while the doubled
                    // countdown keeps running, leaving silence for the learner to repeat;
                    // onChronometerFinish resumes playback on the next page. Other modes let the
                    // audio run on.
                    if (currentState == PlayType.READ_AFTER) {
                        Helper.log(TAG, "PlayPause---");
                        songPlayer.pause();
                    }

                }

                // Both error and completion end the session through playEnd, which resets the
                // menu, stops the timer and player, and shows a message.
                @Override
                public void onError() {
                    super.onError();
                    playEnd("PlayError");
                    Helper.toast(StudyPictureActivity2.this, "PlayError");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    Helper.log(TAG, "PlayPausenComplete---");
                    playEnd(getString(R.string.study_play_sccess));
                }
            };
        }
        songPlayer.setPlayCallBack(mSongPlayCallBack);
    }

    /**
     * The hear, read-after and read cases share one pattern: resetMenu toggles the mode, and if
     * the result is NORMAL the tap meant stop; otherwise playback resumes or restarts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_hear_btn:
                resetMenu(PlayType.HEAR);
                // resetMenu has already flipped the state, so NORMAL here means the user tapped
                // the active mode's pause button.
                if (currentState == PlayType.NORMAL) {// 全部停止
                    pause();
                } else {
                    // Resume from the current page only when the player is paused and the previous
                    // mode was also hear; after any other mode, start again from page one.
                    if (songPlayer.isPause() && tempState == PlayType.HEAR) {//暂停 再点听
                        initPlayRest();
                    } else {
                        initPlay();
                    }
                }
                tempState = PlayType.HEAR;
                break;
            case R.id.study_read_after_btn:
                resetMenu(PlayType.READ_AFTER);//设置 进来的状态显示
                if (currentState == PlayType.NORMAL) {// 全部停止
                    pause();
                } else {
                    if (songPlayer.isPause() && tempState == PlayType.READ_AFTER) {//暂停 再点跟读
                        initPlayRest();
                    } else {// 点击跟读
                        initPlay();
                    }
                }
                tempState = PlayType.READ_AFTER;
                break;

            case R.id.study_record_btn:
                checkRecordPermission();
                break;

            // Read mode plays no audio, so stopping it only stops the countdown, and resuming does
            // not check the player's paused state.
            case R.id.study_read_btn:
                resetMenu(PlayType.READ);// 设置 进来的状态显示
                if (currentState == PlayType.NORMAL) {// 全部停止
                    mChronometer.stop();
                } else {
                    if (tempState == PlayType.READ) {//暂停 再点朗读
                        initPlayRest();
                    } else {// 点击朗读
                        initPlay();
                    }
                }
                tempState = PlayType.READ;
                break;
            // Turning auto paging back on calls resumePlay first, which may advance a page that
            // was left waiting after its countdown ran out.
            case R.id.study_auto_btn:
                if (autoPlay) {// 关闭自动翻页
                    autoPlay = false;
                    Helper.toast(this, R.string.hand_page_up);
                    textViewAuto.setText(R.string.hand_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_hand_normal);
                } else {
                    resumePlay();
                    autoPlay = true;
                    Helper.toast(this, R.string.auto_page_up);
                    textViewAuto.setText(R.string.auto_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_auto_normal);
                }
                break;
        }
    }

    /**
     * 录音权限
     */
    private void checkRecordPermission() {
        // Recording starts only after the RECORD_AUDIO runtime permission is granted; a refusal
        // leaves the state unchanged.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                onClickRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    // 录音事件
    private void onClickRecord() {
        // Set before branching so a later hear or read-after tap never counts as resuming its own
        // mode.
        tempState = PlayType.RECORD;
        // Idle means start a new recording; any active mode, including a recording in progress,
        // routes to cancelRecord.
        if (currentState == PlayType.NORMAL) {
            resetMenu(PlayType.RECORD);// 设置 进来的状态显示
            record();
        } else {
            cancelRecord();
        }
    }

    // 从第一页开始播放
    private void initPlay() {
        // The page listener is detached during the jump to page 0 so onPageSelected does not also
        // seek the player or restart the timer; the indicator and caption are updated by hand
        // instead.
        mPager.removeOnPageChangeListener(this);
        initPoint(0);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);

        startTimer();
        // Read mode only pages on the timer. The other modes stop the player and restart the track
        // from the beginning, which matches page 0.
        if (currentState != PlayType.READ) {
            songPlayer.stop();
            songPlayer.setAudioPath(filepath);
            songPlayer.play();
        }
    }

    /**
     * Resumes from the start of the current page: the timer restarts for this page and the player
     * seeks to the page's start offset.
     */
    private void initPlayRest() {
        // Removing before adding keeps exactly one registration of this listener on the pager.
        mPager.removeOnPageChangeListener(this);
        mPager.addOnPageChangeListener(this);

        startTimer();
        if (currentState != PlayType.READ) {
            int currentItem = mPager.getCurrentItem();
            // A page's duration is its start offset in the track, so seeking to it replays the
            // page from its first word.
            int currentLong = imageContent.get(currentItem).getDuration();
            songPlayer.setAudioPath(filepath);
            songPlayer.seekTo(currentLong);
            songPlayer.play();
        }
    }

    /**
     * The countdown for a page runs from the page's start offset to the next page's start offset;
     * on the last page it ends at audioDuration.
     */
    private void startTimer() {
        int allTime, cutTime, startTime;
        int currentItem = mPager.getCurrentItem();
        // Example: page start 30000 on the last page with audioDuration 42000 gives 12000; on an
        // earlier page starting at 12000 with the next at 20000 it gives 8000.
        if (currentItem == imageContent.size() - 1) {// 最后一页
            allTime = imageContent.get(currentItem).getDuration();
            cutTime = audioDuration - allTime;
        } else {// 不是最后一页，按照当前一页和下一页 时间来算
            allTime = imageContent.get(currentItem).getDuration();
            startTime = imageContent.get(currentItem + 1).getDuration();
            cutTime = startTime - allTime;
        }

        Helper.log(TAG, "倒计时 Start ：" + cutTime + ", autoPlay:" + autoPlay + " , fun: " + currentState.toString());
        // Read-after doubles the countdown, so an 8000 ms page waits 16000 ms before turning.
        if (currentState == PlayType.READ_AFTER) {// 跟读需要两倍的时间，一遍听，一遍读
            mChronometer.start(cutTime * READ_AFTER_WAIT_TIME, allTime);
        } else {
            mChronometer.start(cutTime, allTime);
        }
    }

    /**
     * Used when auto paging is switched back on: if a play mode is active, the player is not
     * playing and this is not the last page, move to the next page, whose onPageSelected handling
     * restarts timer and audio.
     */
    private void resumePlay() {
        if (currentState == PlayType.HEAR || currentState == PlayType.READ || currentState == PlayType.READ_AFTER) {
            boolean noLast = mPager.getCurrentItem() < imageContent.size() - 1;
            if (!songPlayer.getPlayerState() && noLast) {
                int currentItemPos = mPager.getCurrentItem();
                Helper.log(TAG, "currentItemPos:" + currentItemPos);
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Each recording starts with an empty label list and no recorded book, so stale labels or a
     * previous result never mix into the new one; -1 is passed straight to the recorder.
     */
    private void record() {
        recordContentList.clear();
        mRecordPictureBook = null;
        audioRecord.start(audioRecordCallBack, -1);
    }

    /**
     * Recorder events drive the recording session: start labels the first page, page changes add
     * labels, and success turns the file plus labels into a CPictureBook.
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        @Override
        public void success(String path, int current) {
            // The recorded book reuses the original resource id and name but has an empty share
            // URL, since it has not been uploaded yet.
            mRecordPictureBook = new CPictureBook();
            mRecordPictureBook.setName(pictureBundle.getName());
            mRecordPictureBook.setAudioUrl(path);
            mRecordPictureBook.setResID(pictureBundle.getResID());
            mRecordPictureBook.setShareUrl("");
            mRecordPictureBook.setContent(recordContentList);

            MediaPlayer player = MediaPlayer.create(StudyPictureActivity2.this, Uri.parse(path));
            // The recording's length is only logged. audioDuration keeps the original audio's
            // length, which startTimer uses on the last page.
            int recordDuration = 0;
            if (player != null) {
                recordDuration = player.getDuration();
                player.release();
            }
            Helper.log("Record success time stopRecord:" + current + ", recordDuration: " + recordDuration + ", " + path);
            recordSuccess();
        }

        @Override
        public void start() {
            // Recording must begin on page 0. If already there, the timer starts and page 0 gets a
            // label at time 0 here.
            int currentItem = mPager.getCurrentItem();
            if (currentItem == 0) {
                startTimer();
                PictureItem pictureItem = imageContent.get(mPager.getCurrentItem());
                PictureItem pItemLabel = getRecordLabel(pictureItem.getPhoto(), pictureItem.getText(), 0);
                recordContentList.add(pItemLabel);
            } else {
                // Otherwise jumping to page 0 goes through onPageSelected, which, in RECORD state
                // with an empty list, adds the page 0 label and restarts the timer.
                mPager.setCurrentItem(0);
            }
        }

        @Override
        public void progress(int current) {
            Helper.log("Record progress:" + current);
        }

        @Override
        public void micSize(int volume) {

        }

        @Override
        public void error(String error) {
            Helper.toast(StudyPictureActivity2.this, error);
            mRecordPictureBook = null;
        }

        // Shown when the recorder itself reports the microphone unavailable; the message is filled
        // with the app name and the permission name.
        @Override
        public void permissionError() {
            String content = String.format(getString(R.string.permission_tips),
                    getString(omrecorder.R.string.app_name),
                    getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(StudyPictureActivity2.this, content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void onFinish() {
            Helper.log("Record onFinish");
        }
    };

    /**
     * 用于弹框显示，是否保存录音
     */
    private void showSaveRecordDialog() {
        // The dialog cannot be dismissed by back or outside taps, so the user must choose play,
        // delete or save.
        final Dialog mDialog = new Dialog(this, R.style.myDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.study_picture_save, null);
        // 播放按钮
        view.findViewById(R.id.pic_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play opens the preview without dismissing this dialog, so the choice is still
                // pending when the preview returns.
                startPreviewPicture(StudyPictureActivity2.this,
                        mRecordPictureBook.getResID(), mRecordPictureBook.getName(),
                        pictureBundle.getCoverURL(), mRecordPictureBook.getAudioUrl(),
                        mRecordPictureBook.getContent());
            }
        });
        // 删除按钮
        view.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Deleting removes the recorded audio file and drops the in-memory book; the
                // labels remain until the next record() clears them.
                if (mRecordPictureBook == null) {
                    Helper.toast(StudyPictureActivity2.this, "PictureBook NULL");
                    return;
                }
                FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
                mRecordPictureBook = null;
            }
        });
        // 保存按钮
        view.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                savePictureItem();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width minus 50 dp of margin; height follows the content.
        lp.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * 缓存保存
     */
    private void savePictureItem() {

        // The cache is per user, keyed by the logged-in person's id, and must be closed on every
        // path, which the code does after the insert attempt.
        StudyPictureCache cache = new StudyPictureCache(this, getPerson().getId());
        // The smallest dynamic id from the cache becomes both the new item's id and the file key
        // for the serialized book, linking the row to the file.
        int minDynamicId = cache.getMinDynamicId();

        StudyPictureItem sItem = new StudyPictureItem();
        // getResID must hold a decimal integer, as Integer.valueOf throws NumberFormatException
        // otherwise.
        sItem.setResId(Integer.valueOf(mRecordPictureBook.getResID()));
        sItem.setId(String.valueOf(minDynamicId));
        sItem.setFileType(StudyItemType.PICTURE_BOOK);
        sItem.setImageUrl(pictureBundle.getCoverURL());
        sItem.setTitle(mRecordPictureBook.getName());
        sItem.setTime(Helper.getCurrentTime("yy-MM-dd HH:mm"));
        // 序列化文件
        boolean isSuccess = CachePictureBookManager.getInstance().savePictureBook(String.valueOf(minDynamicId), mRecordPictureBook);
        // The database row is written only after the book file is saved, so a failed serialization
        // leaves no row pointing at a missing file.
        if (isSuccess) {
            cache.insert(sItem);
            cache.updateCacheBookId(minDynamicId, Integer.valueOf(mRecordPictureBook.getResID()), mRecordPictureBook.getShareUrl());
        }
        cache.close();
        Helper.toast(StudyPictureActivity2.this, isSuccess ? getString(R.string.study_save_already) : getString(R.string.study_save_error));
    }

    /**
     * stop 录音。
     */
    private void stopRecord() {
        // Forcing currentState to RECORD before resetMenu makes the toggle always land on NORMAL,
        // whatever state the session was in when it stopped.
        Helper.log("stopRecord:===");
        audioRecord.stop();
        mChronometer.stop();
        // 成功之后需要把按钮置为初始状态
        currentState = PlayType.RECORD;
        resetMenu(PlayType.RECORD);
    }

    /**
     * Stops the recorder and timer, returns the menu to idle, then asks whether to keep the
     * recording.
     */
    private void recordSuccess() {
        stopRecord();
        showSaveRecordDialog();
    }

    /**
     * 未录制完毕
     */
    private void cancelRecord() {
        // Stopping on the last page finishes the recording normally; on earlier pages the user
        // must confirm, because the recording is discarded.
        if (mPager.getCurrentItem() == imageContent.size() - 1) {
            stopRecord();
        } else {
            DialogUtil.showSureDialog(this, getString(R.string.clear_record),
                    new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onSureClick() {
                            // Confirming cancels rather than stops the recorder and toggles RECORD
                            // back to NORMAL; declining leaves the recording running.
                            mChronometer.stop();
                            audioRecord.cancel();
                            resetMenu(PlayType.RECORD);
                        }

                        @Override
                        public void onClearClick() {
                        }
                    });
        }
    }

    /**
     * 播放完成
     */
    private void playEnd(String string) {
        // Called on completion, on player error and on the last countdown in a play mode.
        resetMenu(PlayType.NORMAL);
        stopPlay();
        DialogUtil.showSimpleSureDialog(this, string, getString(R.string.sure_str), null);
    }

    /**
     * Pausing keeps the player's position, which is what lets a second tap on the same mode resume
     * through initPlayRest.
     */
    private void pause() {
        Helper.log(TAG, "PlayPause---pause");
        mChronometer.stop();
        songPlayer.pause();
    }

    private SongPlayer songPlayer;

    private SongPlayCallBack mSongPlayCallBack;

    /**
     * Stop is used when leaving the screen or ending a session; unlike pause it does not keep the
     * position for resuming.
     */
    private void stopPlay() {
        Helper.log(TAG, "PlayPause---stopPlay");
        // 倒计时
        mChronometer.stop();
        songPlayer.stop();
    }

    //	关于计时器的功能函数
    Chronometer.OnChronometerListener mOnChronometerListener = new Chronometer.OnChronometerListener() {
        // Each tick shows elapsed time in whole seconds via showTimeView.
        @Override
        public void onChronometerTick(int millisUntilFinished, int total) {
            showTimeView(millisUntilFinished, total);
        }

        @Override
        public void onChronometerFinish(int currentItem, int picTime) {
            // The finish handler decides what happens at the end of each page's countdown: end the
            // session on the last page, or move on or wait on earlier pages.
            int tempItem = mPager.getCurrentItem();
            // On the last page a recording is finished normally, while hear, read and read-after
            // end through playEnd.
            if (tempItem == imageContent.size() - 1) {
                if (currentState == PlayType.RECORD) {// 录音
                    stopRecord();
                } else {// 读后或者听。
                    Helper.log(TAG, "PlayPlaystopRecord---" + tempItem);
                    playEnd(getString(R.string.study_play_sccess));
                }
            } else {
                // With auto paging on the page moves forward; onPageSelected sees the countdown
                // near zero and skips its own restart, so the timer is restarted here instead.
                if (autoPlay) {
                    mPager.setCurrentItem(tempItem + 1);
                    // Read-after paused the audio at the page boundary in setProgress, so it is
                    // resumed here for the new page.
                    if (currentState == PlayType.READ_AFTER) {// 如果是跟读置为播放。
                        Helper.log(TAG, "PlayPlay---");
                        songPlayer.play();
                    }
                    startTimer();// 开始下一页倒计时。
                } else {
                    // Manual paging: the audio pauses and the time label asks for a swipe, which
                    // restarts the timer through onPageSelected.
                    textViewTime.setText(R.string.hand_page_up);
                    songPlayer.pause();
                }
            }
        }
    };

    /**
     * Shows (audioTime - cuttAudioTime) / 1000 as whole seconds; integer division truncates before
     * Math.round, so 7999 ms shows as 7.
     */
    private void showTimeView(int cuttAudioTime, int audioTime) {
        int showTime = Math.round((audioTime - cuttAudioTime) / 1000);
        upldateTimeView(showTime);
    }

    /**
     * 更新时间。
     */
    private void upldateTimeView(int currentTime) {
        String remain = String.format(getResources().getString(R.string.picture_surplus_time), currentTime);
        textViewTime.setText(remain);
    }

    //printLog 打印的日志
    private void printLog(int current) {
        // Logging aid: computes whole seconds from a given position to the next page's start, or
        // to the track's end on the last page.
        int tempItem = mPager.getCurrentItem();
        Helper.log(TAG, "pageCurrentPOS :---------tempItem  " + tempItem + ", getCurrentPos: " + pointView.getCurrentPos());
        if (tempItem == imageContent.size() - 1) {
            int audioLong = songPlayer.getDuration();
            int cutTime = Math.round((audioLong - current) / 1000);
            Helper.log(TAG, "倒计时B ：" + cutTime + " S  current:" + current + " songTime:" + songPlayer.getPosition() + ", count:" + audioLong);
        } else {
            PictureItem pictureItem = imageContent.get(tempItem + 1);
            int audioLong = pictureItem.getDuration();
            int cutTime = Math.round((audioLong - current) / 1000);
            Helper.log(TAG, "倒计时A ：" + cutTime + " S  current:" + current + " songTime:" + songPlayer.getPosition() + ", nextTime:" + audioLong);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs for every page change, user swipes and programmatic moves alike, unless the listener
     * was detached first as in initPlay.
     */
    @Override
    public void onPageSelected(int position) {
        Helper.log("pageCurrentSize " + position);
        initPoint(position);
        PictureItem pictureItem = imageContent.get(position);
        Helper.log(TAG, "onPageSelectPlay-ItemTime:" + pictureItem.getTime() + " ItemSecond:" + mChronometer.getSurplusTime());
        // When idle only the indicator and caption change.
        if (currentState == PlayType.NORMAL) {// 停止
            return;
        }

        int seeBookTime = pictureItem.getDuration();
        int pictureTime = mChronometer.getPictureTime();
        int surplusTime = mChronometer.getSurplusTime();
        // True when the chronometer has under 200 left, auto paging is on, and the new page starts
        // no earlier than the chronometer's picture time; then onChronometerFinish moved the page
        // itself and restarts the timer, so the restart and seek here are skipped.
        boolean isGoNexPage = seeBookTime >= pictureTime && surplusTime < 200 && autoPlay;
        boolean autoPlayCheck = !isGoNexPage;
        if (autoPlayCheck)
            startTimer();// 切换页面时重新启动倒计时

        // For hear and read-after after a manual swipe, the audio jumps to the new page's start
        // offset and resumes if it was not playing.
        if (autoPlayCheck && (currentState == PlayType.HEAR) || (autoPlayCheck && currentState == PlayType.READ_AFTER)) {// 播放
            songPlayer.seekTo(seeBookTime);
            if (!songPlayer.getPlayerState()) {
                songPlayer.play();
            }
        }
        if (currentState == PlayType.RECORD) {
            // The list grows by one label each time recording first reaches a new page; revisiting
            // an already labelled page overwrites its time with the recorder's current position in
            // seconds.
            if (position == recordContentList.size()) {
                PictureItem pItemLabel = getRecordLabel(pictureItem.getPhoto(), pictureItem.getText(), audioRecord.getCurrentTime() / 1000);
                recordContentList.add(pItemLabel);
            } else {
                recordContentList.get(position).setTime(audioRecord.getCurrentTime() / 1000);
            }
        }
    }

    /**
     * Builds a page label for a recording: the page's photo and text with the recording time in
     * seconds at which the page appeared.
     */
    private PictureItem getRecordLabel(String photo, String text, int currentTime) {
        Helper.log(TAG, "getRecordLabel:" + currentTime);
        PictureItem pItemLabel = new PictureItem();
        pItemLabel.setPhoto(photo);
        pItemLabel.setText(text);
        pItemLabel.setTime(currentTime);
        return pItemLabel;
    }

    /**
     * Syncs the dot indicator and the caption with the page; an empty or null caption hides the
     * caption view with GONE.
     */
    private void initPoint(int position) {
        pointView.setSeletion(position);
        PictureItem pictureItem = imageContent.get(position);
        String desc = pictureItem.getText();
        if (!TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * reset 所有menu状态
     *
     * @param playType
     */

    private void resetMenu(PlayType playType) {
        // resetMenu is a toggle: from NORMAL it enters playType, shows the time label, gives the
        // matching button a pause icon and disables the others; from any active mode it returns to
        // NORMAL with every button enabled and its default icon.
        boolean isNormal = currentState == PlayType.NORMAL;
        // Example: HEAR while NORMAL gives HEAR; any call while in HEAR gives NORMAL, regardless
        // of the playType passed.
        currentState = isNormal ? playType : PlayType.NORMAL;
        textViewTime.setText("");
        textViewTime.setVisibility(isNormal ? View.VISIBLE : View.INVISIBLE);

        // Each of the four blocks follows the same rule, and each label's color follows its
        // button's enabled state: black when enabled, translucent black when disabled.
        if (playType == PlayType.HEAR && isNormal) {
            Helper.toast(this, R.string.start_play);
            btnHear.setEnabled(true);
            btnHear.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnHear.setEnabled(!isNormal);
            btnHear.setImageResource(R.drawable.study_draw_hear_bg);
        }
        textViewHear.setTextColor(btnHear.isEnabled() ? getResources().getColor(com.eduhdsdk.R.color.black)
                : getResources().getColor(R.color.black_transparent));

        if (playType == PlayType.READ_AFTER && isNormal) {
            Helper.toast(this, R.string.start_after_read);
            btnReadafter.setEnabled(true);
            btnReadafter.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnReadafter.setEnabled(!isNormal);
            btnReadafter.setImageResource(R.drawable.study_draw_read_after_bg);
        }
        textViewReadafter.setTextColor(btnReadafter.isEnabled() ? getResources().getColor(com.eduhdsdk.R.color.black)
                : getResources().getColor(R.color.black_transparent));

        if (playType == PlayType.RECORD && isNormal) {
            Helper.toast(this, R.string.start_record);
            btnRecord.setEnabled(true);
            btnRecord.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRecord.setEnabled(!isNormal);
            btnRecord.setImageResource(R.drawable.study_draw_record_bg);
        }
        textViewRecord.setTextColor(btnRecord.isEnabled() ? getResources().getColor(com.eduhdsdk.R.color.black)
                : getResources().getColor(R.color.black_transparent));

        if (playType == PlayType.READ && isNormal) {
            Helper.toast(this, R.string.start_read);
            btnRead.setEnabled(true);
            btnRead.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRead.setEnabled(!isNormal);
            btnRead.setImageResource(R.drawable.study_draw_read_bg);
        }
        textViewRead.setTextColor(btnRead.isEnabled() ? getResources().getColor(com.eduhdsdk.R.color.black)
                : getResources().getColor(R.color.black_transparent));
    }

    /**
     * The bundle is saved and restored so the screen keeps its book data, including a share URL
     * set after upload, across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PICTURE_TAG, pictureBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
    }

    /**
     * Measures the audio length off the main thread while a loading dialog is shown, then starts
     * hear mode automatically if the bundle asks for auto play.
     */
    class LoadAudioTask extends AsyncTask<String, String, Integer> {

        private Context context;
        private String mFilePath;

        LoadAudioTask(Context mContext, String filePath) {
            this.context = mContext;
            this.mFilePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // MediaPlayer.create returns null when the source cannot be prepared, which is
            // reported as a duration of 0.
            MediaPlayer player = MediaPlayer.create(context, Uri.parse(this.mFilePath));
            if (null == player) {
                return 0;
            }
            int audioDuration = player.getDuration();

            player.release();

            return audioDuration;
        }

        @Override
        protected void onPostExecute(Integer duration) {
            super.onPostExecute(duration);
            // A result that arrives after the activity began finishing is ignored.
            if (isFinishing()) {
                return;
            }
            removeCustomDialog();
            audioDuration = duration;
            // A zero length means the file is missing or unreadable; every page countdown depends
            // on audioDuration, so the screen closes instead of running with it.
            if (duration == 0) {
                Helper.toast(StudyPictureActivity2.this, "FileNotFind, Pls Re-Download！");
                finish();
                return;
            }

            // Auto play simulates a tap on the hear button: from NORMAL with no earlier mode, that
            // enters hear mode and plays from page one.
            if (pictureBundle.isEnterAutoPlay()) {
                onClick(btnHear);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeCustomDialog();
        }
    }

    /**
     * Low memory stops the timer and player and cancels any recording; audioRecord is null on
     * screens without recording.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopPlay();
        if (null != audioRecord)
            audioRecord.cancel();
    }

    /**
     * A preview of a recording returns a bundle whose share URL, if any, is copied onto the
     * unsaved recorded book.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only on success with data, and only when a recorded book still
        // exists.
        if (requestCode == PREVIEW_UPLOAD && resultCode == RESULT_OK && data != null) {
            PictureBundle pictureBundle = data.getParcelableExtra(PICTURE_TAG);
            if(null != mRecordPictureBook){
                mRecordPictureBook.setShareUrl(pictureBundle.getShareUrl());
            }
        }

    }

    /**
     * Leaving is refused during a recording. Otherwise a known share URL is returned to the caller
     * as the result before the timer and player are stopped.
     */
    @Override
    public void onBackPressed() {
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
        } else {
            if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
                Intent intent = new Intent();
                intent.putExtra(PICTURE_TAG, pictureBundle);
                setResult(RESULT_OK, intent);
            }
            stopPlay();
            finish();
        }
    }

    /**
     * The recorder is only cancelled on recording screens, then a broadcast is sent as the
     * counterpart of the one sent in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        if (null != audioRecord && pictureBundle.isShowRecord())
            audioRecord.cancel();
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
    }

    /**
     * Sharing is refused during a recording because it stops playback and may upload the recorded
     * audio.
     */
    private void startShareAction() {
        // 处于录音状态，不给执行
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
            return;
        }

        // A recording screen that already has a share URL shares it directly; every other case
        // checks the local cache by the bundle's id.
        if (!TextUtils.isEmpty(pictureBundle.getShareUrl()) && pictureBundle.isShowRecord()) {// 预览
            showShareDialog(pictureBundle.getShareUrl());
        } else {
            // getId must parse as an integer for this lookup, as Integer.valueOf throws
            // NumberFormatException otherwise.
            StudyPictureCache mDynamicDBCache = new StudyPictureCache(StudyPictureActivity2.this, getPerson().getId());
            String shareUrl = mDynamicDBCache.queryShareUrlById(Integer.valueOf(pictureBundle.getId()));
            StudyPictureItem mItem = mDynamicDBCache.getStudyItem(pictureBundle.getId());
            mDynamicDBCache.close();
            // With no cached share URL or no cached item, the user is asked to upload first;
            // otherwise the cached URL is shared.
            if (TextUtils.isEmpty(shareUrl) || mItem == null) {
                showShareAlertDialog();
            } else {
                showShareDialog(shareUrl);
            }
        }

    }

    /**
     * 分享时停止播放按钮状态,停止当前播放
     */
    private void stopSharePlay() {
        // Returns the menu to idle and stops the timer and player before an upload or a share
        // leaves this screen.
        resetMenu(PlayType.NORMAL);
        stopPlay();
    }


    /**
     * Confirming stops playback and starts the upload chain: checkPictureBook, then
     * pictureBookCheckAndUpload, which ends by showing the share dialog.
     */
    private void showShareAlertDialog() {
        DialogUtil.showSureDialog(StudyPictureActivity2.this, getResources().getString(R.string.picturebook_share_alert_str),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        stopSharePlay();
                        checkPictureBook();
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
    }

    /**
     * Picks a share image, falling back to the configured logo image and then to the app logo path
     * whenever the candidate is not an image URL.
     */
    private void showShareDialog(String shareUrl) {
        ShareUtil mShareUtil = new ShareUtil(this);
        String shareImageUrl = "";
        if (!mShareUtil.isImageUrl(shareImageUrl)) {
            shareImageUrl = AppConfigUtil.getLogoImage(this);
            if (!mShareUtil.isImageUrl(shareImageUrl)) {
                shareImageUrl = AppConfigUtil.getAppLogoPath(this);
            }
        }
        String bookName = pictureBundle.getName();
        // The share payload order is image, title (book name, or the app name when empty), a
        // description formatted with the user's nickname, then the share URL.
        String[] shareContent = {shareImageUrl, TextUtils.isEmpty(bookName) ? AppConfigUtil.getAppName(this) : bookName,
                String.format(getString(R.string.pop_share_picture), getPerson().getNickName()), shareUrl};

        // Choosing any platform stops playback and hands the bundle to the chat screen's
        // share-picture flow.
        mShareUtil.sharePictureBook(getString(R.string.share_str), shareContent, new ShareDialog.OnShareClickListener() {
            @Override
            public void onItemClick(PlatformModel mPlatformModel) {
                stopSharePlay();
                ChatLinkGroupActivity.startSharePicture(StudyPictureActivity2.this, pictureBundle);
            }
        });
    }

    /**
     * Asks the server about this book by key, resource id and language (zh for a Chinese locale,
     * else en), then builds the upload parameters from the reply; the loading dialog stays up
     * until the upload's onFinish or a failure below.
     */
    private void checkPictureBook() {
        showCustomDialog();
        PridazaHttpParams parms = new PridazaHttpParams();
        // The query takes three positional arguments: key, resource id and language code.
        String url = String.format("https://api.storybook.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s",
                getKey(), pictureBundle.getResID(), Helper.isChinese(this) ? "zh" : "en");
        PridazaClient.get(this, url, parms, new RequestInterface() {


            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 1 :" + jsonObject.toString());
                PridazaHttpParams parms = new PridazaHttpParams();
                parms.put("key", getKey());

                // The upload uses the recording's audio and labels when a recording exists,
                // otherwise the original audio and page list.
                String audioPath = filepath;
                if (mRecordPictureBook != null)
                    audioPath = mRecordPictureBook.getAudioUrl();

                //json
                PictureBook book = new PictureBook();
                // Content is first the original pages and is replaced by the recorded labels when
                // a recorded book exists, so BookDesc carries the label times of the recording.
                book.setName(pictureBundle.getName());
                book.setContent(pictureBundle.getContent());
                if (mRecordPictureBook != null)
                    book.setContent(recordContentList);
                PictureJSON pictureJSON = new PictureJSON();

                String bookDesContent = pictureJSON.parseToString(book);
                Helper.log("BookDesc:" + bookDesContent);
                parms.put("BookDesc", bookDesContent);
                // The audio is copied to a temporary path before upload; a missing source file
                // cancels the share with a toast and removes the dialog.
                try {
                    File audioFile = new File(audioPath);
                    String tempVoicePath = Helper.getTempVoicePath();
                    File file = new File(tempVoicePath);
                    FileManager.getInstance().fileChannelCopy(audioFile, file);
                    parms.put("BookAudioFile", file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    removeCustomDialog();
                    Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                    return;
                }
                // If the server already has the book at the same version, only its BookId is sent;
                // on a different version or an unknown book every page image is attached.
                if (jsonObject.optInt("ResultCode") == 1) {
                    JSONObject resultJson = jsonObject.optJSONObject("Result");
                    String ver = resultJson.optString("Ver");
                    // getVer must be non-null here, since equals is called on it.
                    if (pictureBundle.getVer().equals(ver)) {// 版本号相同情况下
                        parms.put("BookId", pictureBundle.getResID());
                    } else {
                        try {
                            loadBookImageParams(parms, pictureBundle.getContent());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            removeCustomDialog();
                            Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                            return;
                        }
                    }
                } else {
                    try {
                        loadBookImageParams(parms, pictureBundle.getContent());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        removeCustomDialog();
                        Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                        return;
                    }
                }

                // Reached only when all required files were copied; any FileNotFoundException
                // above returns early.
                pictureBookCheckAndUpload(parms);

            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                // On a failed query the loading dialog is removed and nothing is uploaded.
                removeCustomDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 封装 文件备份，再上传
     */
    private void loadBookImageParams(PridazaHttpParams parms, List<PictureItem> pictureContent) throws FileNotFoundException {
        // Sends PicNum and PicFile1 to PicFileN, numbered from 1; each page photo is treated as a
        // local file path and copied to a fresh temporary path first.
        int size = pictureContent.size();
        parms.put("PicNum", size);
        for (int i = 0; i < size; i++) {
            PictureItem pItem = pictureContent.get(i);
            // A page photo missing on disk throws FileNotFoundException from the copy, which the
            // caller turns into a toast and stops the upload.
            File circleFile = new File(pItem.getPhoto());
            String tempImagePath = Helper.getTempImagePath();
            File file = new File(tempImagePath);
            FileManager.getInstance().fileChannelCopy(circleFile, file);
            parms.put("PicFile" + (i + 1), file);

        }
    }

    /**
     * Posts the multipart upload; on a valid reply with a BookId the cache row, the bundle and the
     * share dialog all get the new id and URL.
     */
    private void pictureBookCheckAndUpload(PridazaHttpParams parms) {
        PridazaClient.post(this, "https://api.storybook.example/api/UploadPictureBook.ashx", parms, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 2 :" + jsonObject.toString());
                // baseModel decides from the standard result fields whether the reply counts as
                // success before Result is read.
                BaseModel mModel = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(StudyPictureActivity2.this, mModel)) {
                    JSONObject resultJson = jsonObject.optJSONObject("Result");
                    int bookId = resultJson.optInt("BookId", -1);
                    String bookURL = resultJson.optString("BookURL");
                    // A missing BookId reads as -1, and then nothing is updated or shared.
                    if (bookId != -1) {
                        StudyPictureCache mDynamicDBCache = new StudyPictureCache(StudyPictureActivity2.this, getPerson().getId());
                        mDynamicDBCache.updateCacheBookId(Integer.valueOf(pictureBundle.getId()), bookId, bookURL);
                        mDynamicDBCache.close();
                        // Updating the bundle lets a later share tap use the URL directly, and
                        // lets onBackPressed return it to the caller.
                        pictureBundle.setResID(String.valueOf(bookId));
                        pictureBundle.setShareUrl(bookURL);
                        showShareDialog(bookURL);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }

            @Override
            public void onFinish() {
                // The loading dialog shown in checkPictureBook is always removed here, whether the
                // upload succeeded or failed.
                removeCustomDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Toggles the chrome on a page tap: the top bar becomes GONE, while the menu becomes INVISIBLE
     * and so keeps its layout space.
     */
    private void hideMenu() {
        boolean isShow = mentLayout.isShown();
        mTopBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mentLayout.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }
}
