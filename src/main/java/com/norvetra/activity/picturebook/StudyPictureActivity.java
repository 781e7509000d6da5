/*
 * Shows a picture book as swipeable pages synced to one narration audio file, with a per-page
 * countdown, a mode for recording the user's own narration over the pages, and sharing. Launchers
 * pack the book into a PictureBundle extra, onCreate builds the pages, and LoadAudioTask measures
 * the audio before auto play can start. During playback each PictureItem's getDuration value is
 * that page's start offset in the audio: startTimer counts down to the next page's start, the
 * chronometer's finish callback turns the page or waits for a swipe, and onPageSelected seeks the
 * shared SongPlayer to the new page. In REDORD mode the same page turns add or update time labels
 * in recordContentList, which the recorder's success callback packs into mRecordPictureBook.
 * Sharing either reuses a known share URL or asks the server about the book and uploads its
 * description, audio and, when needed, its images before opening the share dialog.
 */
package com.norvetra.activity.picturebook;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.picturebook.view.PicBookTabView;
import com.norvetra.activity.picturebook.view.PictureBookHelper;
import com.norvetra.activity.study.Chronometer;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.event.PushNoticeEvent;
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
import com.pridaza.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Receives back and share button clicks, page changes from mPager, and the play, record, share and
 * auto-page controls from PicBookTabView.
 */
public class StudyPictureActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, PicBookTabView.IPictureTabViewListener {

    /**
     * Key for the PictureBundle in the launch intent, the saved instance state and the result
     * intent; the launchers write the same literal directly.
     */
    private static final String PICTURE_TAG = "PictureItem";

    /**
     * Request code passed when startCachePicture opens this screen, and the only code
     * onActivityResult acts on.
     */
    private static final int PREVIEW_UPLOAD = 101;
    private String TAG = "StudyPictureActivity";

    private PicBookTabView tabView;
    private TextView titlePointView;
    private TextView titleView;
    private TextView textViewTime;
    private TextView descView;
    private ViewPager mPager;

    private String filepath;

    private PictureBundle pictureBundle;
    private List<PictureItem> imageContent;

    /**
     * Counts down the time left on the current page; its listener is attached in initData, and
     * startTimer restarts it on every page change.
     */
    private Chronometer mChronometer = new Chronometer();
    /**
     * 录音时用到的变量
     **/
    private AudioRecord audioRecord;

    /**
     * 播放音乐时用到的变量
     **/
    private SongPlayer songPlayer;
    private SongPlayCallBack mSongPlayCallBack;

    /**
     * Full audio length as MediaPlayer reports it (milliseconds); stays 0 until LoadAudioTask
     * finishes, and startTimer uses it for the last page's countdown.
     */
    private int audioDuration = 0;

    /** 录音 **/
    private ArrayList<PictureItem> recordContentList;
    /**
     * Null until a recording succeeds, and reset to null on recorder error or when the user
     * deletes the take; checkPictureBook uploads its audio and labels instead of the book's own
     * while it is non-null.
     */
    private CPictureBook mRecordPictureBook;// 录音之后保存的对象

    /** 是否是网络资源  **/
    private boolean isOnlineRes = false;

    /**
     * 时钟监听
     */
    Chronometer.OnChronometerListener mOnChronometerListener = new Chronometer.OnChronometerListener() {

        // Each tick passes the chronometer's elapsed value and the second value it was started
        // with to showTimeView, which turns them into whole seconds left.
        @Override
        public void onChronometerTick(int currentSecond, int SongPauseT) {
            showTimeView(currentSecond, SongPauseT);
        }

        @Override
        public void onChronometerFinish(int currentSecond, int SongPauseT) {
            // Runs when the current page's countdown ends; what happens next depends on whether
            // this is the last page, the tab mode and the auto-page switch.
            int currentItemPos = mPager.getCurrentItem();
            // On the last page there is no next page to turn to, so the countdown's end finishes
            // recording or playback.
            if (currentItemPos == imageContent.size() - 1) {
                if (tabView.getModelType() == REDORD){
                    //录音
                    if (tabView.isAutoPlay()){
                        // With auto paging, a recording stops by itself at the end of the last
                        // page; otherwise the user must press the stop control.
                        stopRecord();
                    }else{
                        textViewTime.setText("按'||'键停止");
                    }
                }else{
                    //播放模式
                    playEnd(getString(R.string.study_play_sccess));
                }

            } else {
                // Auto paging moves to the next page; setCurrentItem fires onPageSelected, which
                // also records the page time in REDORD mode.
                if (tabView.isAutoPlay()) {
                    int currentItem = currentItemPos + 1;
                    mPager.setCurrentItem(currentItem);
                    // Restarts the countdown for the new page, from that page's start to the
                    // following page's start.
                    startTimer();;
                }else{
                    textViewTime.setText(R.string.hand_page_up);
                    // In manual mode the narration is paused so it does not run into the next
                    // page's audio before the user swipes.
                    if (tabView.getModelType() == PLAY){
                        songPlayer.pause();
                    }
                }
            }
        }
    };

    /**
     * Callbacks from the shared AudioRecord instance; record() passes this object to
     * audioRecord.start.
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        @Override
        public void success(String filePath, int spendTime) {
            // Builds the recorded book from the current bundle's name, ids and cover, but with the
            // recorded file as audio and the page labels gathered during recording as content.
            mRecordPictureBook = new CPictureBook();
            mRecordPictureBook.setName(pictureBundle.getName());
            mRecordPictureBook.setAudioUrl(filePath);
            String resID = pictureBundle.getResID();
            mRecordPictureBook.setResID(resID);
            mRecordPictureBook.setShareUrl("");
            mRecordPictureBook.setContent(recordContentList);
            mRecordPictureBook.setImgUrl(pictureBundle.getImgUrl());

            // 录音文件duration
            // this code use to getDuration
            MediaPlayer mediaPlayer = MediaPlayer.create(StudyPictureActivity.this, Uri.parse(filePath));
            // The length read back from the recorded file is only logged; page timing for the take
            // comes from the labels' times.
            int recordDuration = 0;
            if (mediaPlayer != null) {
                recordDuration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }

            Helper.log("Record success time stopRecord:" + spendTime + ", recordDuration: " + recordDuration + ", " + filePath);

            // recordSuccess stops the timer and recorder and then offers the take in a dialog.
            recordSuccess();
        }

        @Override
        public void start() {

            // A recording always covers the book from the first page, so the pager is reset before
            // the countdown starts.
            if (mPager.getCurrentItem() != 0)
                mPager.setCurrentItem(0);

            startTimer();
            int currentItemPos = mPager.getCurrentItem();
            PictureItem item = imageContent.get(currentItemPos);
            // The first page always starts at second 0 of the recording; a take starts with no labels.
            PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), 0);
            // Clearing after setCurrentItem discards any label that onPageSelected wrote while
            // moving to page 0, so the list starts with exactly one entry for page 0.
            recordContentList.clear();
            recordContentList.add(recordItem);
        }

        @Override
        public void progress(int time) {
            Helper.log("Record progress:" + time);
        }

        @Override
        public void error(String error) {
            // A failed recording leaves no take behind, so a later share falls back to the book's
            // own audio and content.
            Helper.toast(StudyPictureActivity.this, error);
            //录音失败 清空录音对象
            mRecordPictureBook = null;
        }

        @Override
        public void permissionError() {
            // Builds the permission hint from the recorder library's app name and the
            // record-permission text; the dialog's button does nothing beyond closing.
            String tips = String.format(getString(R.string.permission_tips),
                    getString(omrecorder.R.string.app_name),
                    getString(R.string.permission_record));

            DialogUtil.showSimpleDialog(StudyPictureActivity.this, tips, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void micSize(int value) {
        }

        @Override
        public void onFinish() {
            Helper.log("Record onFinish");
        }
    };

    /**
     * Opens the book without recording controls and with auto play on entry, marked as an online
     * resource.
     */
    public static void startStudyPicture(Activity activity,
                                         PictureBook pictureBook, String cacheId, String coverUrl) {
        // 自动播放
        startStudyPicture(activity, pictureBook, cacheId, coverUrl, false,true);
    }

    // 可录音，不自动播放
    public static void startStudyPictureFormStudy(Activity activity,PictureBook pictureBook,
                                                  String resourceId, String coverUrl) {
        startStudyPicture(activity, pictureBook, resourceId, coverUrl, true,true);
    }

    // 本地资源，自动播放
    public static void startStudyPictureFormCache(Activity activity,PictureBook pictureBook,
                                                  String resourceId, String coverUrl) {
        startStudyPicture(activity, pictureBook, resourceId, coverUrl, false,false);
    }

    /**
     * Shared by the three public launchers; enterAutoPlay is always the opposite of showRecord, so
     * a screen with recording controls waits for the user to press play.
     */
    private static void startStudyPicture(Activity activity,
                                          PictureBook pictureBook, String resourceIdOrId, String coverUrl,
                                          boolean showRecord, boolean isOnline) {
        PictureBundle bundle = new PictureBundle();
        bundle.setAudioUrl(pictureBook.getAudioUrl());
        bundle.setResID(resourceIdOrId);
        bundle.setName(pictureBook.getName());
        bundle.setEnterAutoPlay(!showRecord);
        bundle.setShowRecord(showRecord);
        bundle.setVer(pictureBook.getVer());
        bundle.setContent(pictureBook.getContent());
        bundle.setShareUrl(pictureBook.getShareUrl());
        bundle.setVideoURL(pictureBook.getVideoUrl());
        bundle.setImgUrl(pictureBook.getImgUrl());
        bundle.setCoverURL(coverUrl);
        Bundle extras = new Bundle();
        // onCreate reads the bundle back under PICTURE_TAG and the online flag under this same key
        // name, defaulting to false.
        extras.putParcelable("PictureItem", bundle);
        extras.putBoolean("isOnlineRes", isOnline);
        IntentUtil.start_activity(activity, StudyPictureActivity.class, extras);
    }

    /**
     * Opens a cached book with an id, auto play and no recording controls; no online flag is put,
     * so onCreate treats it as a local resource.
     */
    public static void startCachePicture(Activity activity,String resID,
                                         String id,String name,
                                         String cover,String url,
                                         List<PictureItem> itemList) {
        PictureBundle bundle = new PictureBundle();
        bundle.setId(id);
        bundle.setResID(resID);
        bundle.setName(name);
        bundle.setEnterAutoPlay(true);
        bundle.setAudioUrl(url);
        bundle.setContent(itemList);
        bundle.setCoverURL(cover);
        bundle.setShowRecord(false);
        Bundle extras = new Bundle();
        extras.putParcelable("PictureItem", bundle);
        // Passing PREVIEW_UPLOAD lets onActivityResult recognise results from the screen opened
        // here.
        IntentUtil.start_activity(activity, StudyPictureActivity.class, PREVIEW_UPLOAD ,extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_layout);
        // 只要是进到学习页面就把音乐停掉
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        // The bundle and audio path must be read before initLayout and initData, which both depend
        // on them.
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
        isOnlineRes = getIntent().getBooleanExtra("isOnlineRes", false);
        filepath = pictureBundle.getAudioUrl();

        // SongPlayer is obtained through getInstance, so this screen's callback is set on it in
        // initListener rather than owned locally.
        songPlayer = SongPlayer.getInstance();
        recordContentList = new ArrayList<>();
        imageContent = pictureBundle.getContent();
        // Views must be bound before initData fills them and wires the pager.
        initLayout();
        initData();
        // Registration is undone in onDestroy; it lets onPlayPictureFinish receive PushNoticeEvent
        // posts.
        EventBus.getDefault().register(this);
        setDarkStatusColor(ContextCompat.getColor(StudyPictureActivity.this, R.color.picture_title));

    }

    /**
     * Starts measuring the audio; an empty path throws at once and the catch turns it into a toast
     * instead of starting the task.
     */
    @Override
    protected void main() {
        try {
            Helper.log("StudyPicture filePath:" + filepath);
            // 得到打开时的系统当前时间
            long startTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(filepath))
                throw new FileNotFoundException("File Not Found");

            // execute returns at once, so the duration logged below is still the value from before
            // the task finishes.
            new LoadAudioTask(this, filepath).execute();
            long endTime = System.currentTimeMillis();
            Helper.log("StudyPicture time " + (endTime - startTime) + ", audioDuration:" + audioDuration);
            // 计算两个系统时间的差值
        } catch (Exception e) {
            Helper.toast(this, "语音文件不存在");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initListener();
    }

    /**
     * Measures the audio length off the main thread while a progress dialog is shown, then decides
     * whether playback can begin.
     */
    class LoadAudioTask extends AsyncTask<String, String, Integer> {
        private String mFilePath;
        private Context context;

        LoadAudioTask(Context context, String filePath) {
            this.context = context;
            mFilePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // This first player only logs the prepared length; an IOException is printed and the
            // player is released in any case.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(mFilePath);
                mediaPlayer.prepare();
                long duration = mediaPlayer.getDuration();
                Helper.log("StudyPicture onPostExecute duration " + duration);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
            }
            // The value returned comes from this second player; if create yields null the task
            // reports 0, which onPostExecute treats as a missing file.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mFilePath));
            if (mp == null)
                return 0;
            int length = mp.getDuration();
            mp.release();
            return length;
        }

        @Override
        protected void onPostExecute(Integer o) {
            super.onPostExecute(o);

            // If the screen is already closing, the result is dropped and no player or view is
            // touched.
            if (isFinishing())
                return;

            removeCustomDialog();
            // audioDuration must be set before initPlay runs, because startTimer reads it when the
            // book has only one page.
            audioDuration = o;
            Helper.log("StudyPicture onPostExecute audioDuration " + audioDuration);

            // A length of 0 means the file could not be opened, so the screen shows a toast asking
            // to download again and closes.
            if (o == 0) {
                Helper.toast(StudyPictureActivity.this, "FileNotFind, Pls Re-Download！");
                finish();
                return;
            }

            // Only bundles with enterAutoPlay set start on their own; the tab is switched to PLAY
            // first so the timer and page callbacks act in play mode.
            if (pictureBundle.isEnterAutoPlay()) {
                tabView.setSelectItem(PLAY);
                initPlay();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling the task still removes the progress dialog shown in onPreExecute.
            removeCustomDialog();
        }
    }

    /**
     * 初始化View
     */
    private void initLayout() {
        // Both top buttons route to onClick, and the tab view reports its controls through
        // onClickTabView and onClickTabAutoView.
        findViewById(R.id.pic_book_back_btn).setOnClickListener(this);
        findViewById(R.id.pic_book_share_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.pic_book_title_tv);
        titlePointView = (TextView) findViewById(R.id.pic_book_page_point_tv);
        tabView = (PicBookTabView) findViewById(R.id.study_draw_menu);
        tabView.setOnClickTabViewListener(this);
        descView = (TextView) findViewById(R.id.desc_view);
        mPager = (ViewPager) findViewById(R.id.viewpager_pic_book);
        textViewTime = (TextView) findViewById(R.id.picture_time_text);
    }


    /**
     * 初始化数据
     */
    private void initData() {

        // Fills the title, sets up the recording controls, builds one ImageView per page, and
        // attaches the chronometer and player callbacks.
        titleView.setText(pictureBundle.getName());

        Helper.log(TAG, "===>Topbar:" + pictureBundle.isShowRecord() + ", " + pictureBundle.getShareUrl());

        // The share button appears only for books with recording controls that already have a
        // share URL; otherwise sharing goes through the tab view.
        if (pictureBundle.isShowRecord()) {
            tabView.setRecordModel(true);
            if(!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
                findViewById(R.id.pic_book_share_btn).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.pic_book_share_btn).setVisibility(View.GONE);
            }
        } else {
            tabView.setRecordModel(false);
            findViewById(R.id.pic_book_share_btn).setVisibility(View.GONE);
        }

        // For example, on a 1080 px wide screen at density 3 the margin is 150 px, the width 930
        // px and the height 930 / 1.604, about 579 px.
        int margin = Helper.dip2px(this, 50);
        int defaultRadius = Helper.dip2px(this, 3);
        int mPictureWidth = DeviceUtil.getDisplayWidth(this) - margin;
        int mPictureHeight = (int) (mPictureWidth / 1.604f); // 同比例

        // Each picture is drawn with 3 dp rounded corners, showing a card placeholder while
        // loading and a failure image on error.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(defaultRadius));
        options.placeholder(R.drawable.pic_book_card)
                .error(R.drawable.picture_fail);
        ArrayList<View> viewList = new ArrayList<View>();

        // Pages map one to one with imageContent, so a pager position is also an index into
        // imageContent and into the recorded labels.
        for (int i = 0; i < imageContent.size(); i++) {

            PictureItem picture = imageContent.get(i);

            ImageView imageView = new ImageView(this);

            Helper.log("photo:" + picture.getPhoto());
            Glide.with(this)
                    .load(picture.getPhoto())
                    .apply(options)
                    .into(imageView);

            viewList.add(imageView);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPictureWidth, mPictureHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // The pager listener is added before the adapter so page changes reach onPageSelected from
        // the start.
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(new MyPagerAdapter(viewList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }));

        // initPoint is called directly so the counter and caption show page 1 without relying on a
        // page-selected callback.
        mPager.setCurrentItem(0);
        initPoint(0);

        // Ticks and page-end events from here drive both the countdown text and automatic page
        // turns.
        mChronometer.onChronometerListener(mOnChronometerListener);

        // The recorder is fetched only for books with recording controls; onLowMemory and
        // onDestroy check it for null before using it.
        if (pictureBundle.isShowRecord()) {
            audioRecord = com.norvetra.util.audiopaly.AudioRecord.getInstance();
            tabView.setRecordModel(true);
        } else {
            tabView.setRecordModel(false);
        }

        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        // The callback is created once and set on the player again on each onResume, so the player
        // reports to this screen whenever it returns to the foreground.
        if (mSongPlayCallBack == null) {
            mSongPlayCallBack = new SongPlayCallBack() {
                @Override
                public void setProgress(int currentPos , int nDuration) {
                    Helper.log(TAG ,"autoPlayCheck:"+songPlayer.getPosition()+", "+ currentPos);

                    // Page turning during playback is driven by mOnChronometerListener; this hook
                    // only logs the position against the next page's start.
                    int currentItem = mPager.getCurrentItem();
                    if (currentItem == imageContent.size() - 1){
                        return;
                    }
                    // 判断 下一页的音频播放
                    currentItem = currentItem + 1;
                    PictureItem item = imageContent.get(currentItem);
                    Helper.log(TAG,"PlayPause--- " +currentPos +", " + item.getDuration());
                    if (currentPos < item.getDuration())
                        return;
                }

                @Override
                public void onPause() {
                    // When the player pauses, the tab view is reset so its controls match the
                    // stopped audio.
                    super.onPause();
                    tabView.resetState();
                }

                @Override
                public void onError() {
                    super.onError();
                    // A playback error ends the session as a finish would, with the error text as
                    // the message.
                    playEnd("PlayError");
                    Helper.toast(StudyPictureActivity.this, "PlayError");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    Helper.log(TAG,"PlayPausenComplete---" );
                    playEnd(getString(R.string.study_play_sccess));
                }
            };
        }

        songPlayer.setPlayCallBack(mSongPlayCallBack);
    }

    @Override
    public void onClick(View v) {
        // The back button follows the same checks as the system back key in onBackPressed.
        if (v.getId() == R.id.pic_book_back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.pic_book_share_btn) {
            startShareAction(v);
        }
    }

    /**
     * Mode ids compared with tabView.getModelType() and passed to setSelectItem; PAUSE makes
     * onPageSelected ignore page changes.
     */
    private static final int PLAY = 1;
    private static final int REDORD = 2;
    private static final int SHRAE = 3;
    private static final int PAUSE = 4;

    @Override
    public void onClickTabView(int tabType, boolean check) {
        // check reports the new state of the pressed tab: true starts an action, false stops it.
        switch (tabType) {
            case PLAY:
                Helper.log("onClickTabView PLAY:" + check);
                // A paused player resumes from the start of the current page; otherwise checking
                // play restarts the book from page 1.
                if (check && songPlayer.isPause()) {
                    initPlayRest();
                } else if (check) {
                    initPlay();
                } else {
                    pause();
                }
                break;
            case REDORD:
                // Music that is playing is paused before the permission check so recording does
                // not pick up the narration.
                if (songPlayer.getPlayerState()){
                    pause();
                }

                Helper.log("onClickTabView PLAY:" + check);

                // 录音 和 停止录音
                checkRecordPermission(check);
                break;
            case SHRAE:
                startShareAction(null);
                break;
        }
    }

    @Override
    public void onClickTabAutoView(boolean isAutoPlay) {
        // Turning auto paging back on may advance a page that was waiting for a manual swipe;
        // turning it off only shows a hint.
        if (isAutoPlay) {
            resumePlay();
            Helper.toast(this, R.string.auto_page_up);
        } else {
            Helper.toast(this, R.string.hand_page_up);
        }
    }

    /**
     * Fades the view in or out over 100 ms; the visibility is set only when the fade ends, and
     * INVISIBLE keeps its space in the layout.
     */
    private void startMenuAnim(final View unableView, final boolean show) {
        float start = 0;
        float end = 1;
        if (!show) {
            start = 1;
            end = 0;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(unableView, "alpha", start, end);
        animator.setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                unableView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * The record action runs only after RECORD_AUDIO is granted; isSelected is kept so the same
     * tab state is applied then.
     */
    private void checkRecordPermission(final boolean isSelected) {
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                onClickRecord(isSelected);
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * true starts a new take; false asks whether to stop or throw away the current one.
     */
    private void onClickRecord(boolean start) {
        if (start) {
            record();
        } else {
            cancelRecord();
        }
    }

    // 播放音乐
    private void initPlay() {
        // The listener is removed while jumping to page 1 so onPageSelected does not start a
        // second timer or seek the player during the reset.
        mPager.removeOnPageChangeListener(this);
        initPoint(0);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);

        // 倒计时
        startTimer();
        // The player is stopped and given the path again so playback always begins from the start
        // of the file.
        songPlayer.stop();
        songPlayer.setAudioPath(filepath);
        songPlayer.play();
    }

    /**
     * 暂停播放后 继续播放
     */
    private void initPlayRest() {
        // Removing and re-adding the listener leaves it registered exactly once before playback
        // resumes.
        mPager.removeOnPageChangeListener(this);
        mPager.addOnPageChangeListener(this);

        startTimer();
        int currentItem = mPager.getCurrentItem();
        int duration = imageContent.get(currentItem).getDuration();
        songPlayer.setAudioPath(filepath);
        // Resumes from the start of the current page, not from where the audio paused, so page and
        // audio stay in step.
        songPlayer.seekTo(duration);
        songPlayer.play();
    }

    //开始定时器
    private void startTimer() {
        // Starts the chronometer with the time left on the current page and that page's start
        // offset.
        int mClockTime = 0;
        int mPictureTime = 0;

        int currentItem = mPager.getCurrentItem();

        //最后一张图 倒计时是  audioDuration - 当前页开始时间
        if (currentItem == imageContent.size() - 1) {
            // For example, with page starts 0, 8000 and 15000 and audioDuration 20000, the last
            // page counts 20000 - 15000 = 5000.
            mPictureTime = imageContent.get(currentItem).getDuration();
            mClockTime = audioDuration - mPictureTime;
        } else {
            // 倒计时是 下一页开始时间 - 当前页开始时间
            mPictureTime = imageContent.get(currentItem).getDuration();
            // On page 0 of the same book the countdown is 8000 - 0 = 8000; this needs the next
            // page to exist, hence the last-page branch above.
            PictureItem pictureItem = imageContent.get(currentItem + 1);
            mClockTime = pictureItem.getDuration() - mPictureTime;
        }

        Helper.log(TAG, "倒计时 audioDuration：" + audioDuration + " currentSumTime:" + mPictureTime + " timeDuration:" + (mClockTime) + ", autoPlay:" + tabView.isAutoPlay());
        textViewTime.setVisibility(View.VISIBLE);
        // The countdown text is made visible here; stopRecord, stopPlay and the discard dialog
        // hide it again.
        mChronometer.start(mClockTime, mPictureTime);
    }

    /**
     * Only in PLAY mode and only when the player is idle on a page before the last, the pager
     * moves one page on, and onPageSelected then seeks and plays from there.
     */
    private void resumePlay() {
        boolean isAutoPlay = (tabView.getModelType() == PLAY);
        if (isAutoPlay) {
            //再次开启 就不用从头
            boolean middlePos = mPager.getCurrentItem() < imageContent.size() - 1;
            if (!songPlayer.getPlayerState() && middlePos) {
                int currentItemPos = mPager.getCurrentItem();
                Helper.log(TAG, "currentItemPos:" + currentItemPos);
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    }

    //录音逻辑
    private void record() {
        // The tab is marked REDORD before the recorder starts, so page changes from now on are
        // handled as recording page turns.
        textViewTime.setVisibility(View.VISIBLE);
        tabView.setSelectItem(REDORD);
        audioRecord.start(audioRecordCallBack, -1);
    }

    // 录音成功
    private void recordSuccess() {

        // The recorder and timer are stopped before the dialog so nothing keeps counting while the
        // user decides.
        stopRecord();
        new PictureBookHelper(this, getPerson().getId()).showRecordDialog(pictureBundle.getCoverURL(), mRecordPictureBook,
                new PictureBookHelper.IPictureBookRecordListener() {
                    @Override
                    public void onClickDelBook() {
                        // Deleting the take clears the labels and the recorded book, so a later
                        // share uses the book's own audio and content.
                        recordContentList.clear();
                        mRecordPictureBook = null;
                    }
                });
    }

    // 录音截至
    private void stopRecord() {
        // Ends the take, stops the countdown, hides its text and puts the tab into PAUSE.
        Helper.log("stopRecord:===");
        audioRecord.stop();
        mChronometer.stop();
        textViewTime.setVisibility(View.INVISIBLE);
        tabView.setSelectItem(PAUSE);
    }

    //录音结束
    private void cancelRecord() {
        // On the last page the take is complete, so it is stopped without asking.
        int currentItemPos = mPager.getCurrentItem();
        if (currentItemPos == imageContent.size() - 1) {
            stopRecord();
            return;
        }

        new PictureBookHelper(this, getPerson().getId()).exitRecordDialog(new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                // Confirming keeps the tab in REDORD so recording goes on.
                tabView.setSelectItem(REDORD);
            }

            @Override
            public void onClearClick() {
                // Clearing stops the timer, discards the take through audioRecord.cancel and
                // resets the tab.
                textViewTime.setVisibility(View.INVISIBLE);
                mChronometer.stop();
                audioRecord.cancel();
                tabView.resetState();
            }
        });
    }

    //接收音乐或者绘本播放结束后的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPictureFinish(PushNoticeEvent event) {
        // Only events with actionType 5 open the finish dialog; other PushNoticeEvent posts are
        // ignored here.
        if (event.actionType == 5) {
            Helper.log("----->onPushEventAccount onPlayPictureFinish");
            PictureBookHelper.showPlayFinish(this, pictureBundle.getName(), pictureBundle.getCoverURL(), getString(R.string.study_play_sccess));
        }
    }


    //音乐或者绘本播放结束后
    private void playEnd(String msg) {
        // PAUSE is set first so any page change caused while stopping is ignored by
        // onPageSelected.
        tabView.setSelectItem(PAUSE);
        stopPlay();
        PictureBookHelper.showPlayFinish(this, pictureBundle.getName(), pictureBundle.getCoverURL(), msg);
    }

    /**
     * Keeps the countdown text on screen; stopPlay hides it.
     */
    private void pause() {
        Helper.log(TAG, "PlayPause---pause");
        mChronometer.stop();
        songPlayer.pause();
    }

    /**
     * Shared by playback end, back, share, low memory and destroy, so it must be harmless when
     * nothing is playing.
     */
    private void stopPlay() {
        Helper.log(TAG, "PlayPause---stopPlay");
        mChronometer.stop();
        songPlayer.stop();
        textViewTime.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示 绘本时间播放的时间信息
     *
     * @param currentSecond 已经播放的时间
     */
    private void showTimeView(int currentSecond, int timeDuration) {
        // The difference is divided as integers before rounding, so 12500 - 3000 = 9500 gives 9,
        // not 10.
        int countDown = Math.round((timeDuration - currentSecond) / 1000);
        upldateTimeView(countDown);
    }

    private void upldateTimeView(int time) {
        // The formatted text comes from the picture_surplus_time string with the whole seconds
        // left.
        String timeViewStr = String.format(getResources().getString(R.string.picture_surplus_time), time);
        textViewTime.setText(timeViewStr);
    }

    /**
     * Logs the seconds left on the current page: against the player's length on the last page,
     * otherwise against the next page's start.
     */
    private void printLog(int currentSecond){
        int currentItemPos = mPager.getCurrentItem();
        Helper.log(TAG,"pageCurrentPOS :---------tempItem  "+ currentItemPos);
        //最后一张图 倒计时是  audioDuration - songTime
        if (currentItemPos == imageContent.size() - 1) {
            int songDuration = songPlayer.getDuration();
            int countDown = Math.round((songDuration - currentSecond) / 1000);
            Helper.log(TAG,"倒计时B ：" + countDown + " S  current:"+ currentSecond + " songTime:" + songPlayer.getPosition() +", count:" + songDuration);
        }else{
            int nextTime = imageContent.get(currentItemPos+1).getDuration();
            int countDown = Math.round((nextTime - currentSecond) / 1000);
            Helper.log(TAG,"倒计时A ：" + countDown + " S  current:"+ currentSecond + " songTime:" + songPlayer.getPosition() + ", nextTime:" + nextTime);
        }
    }

    // 翻页
    @Override
    public void onPageSelected(int position) {

        // Updates the counter and caption on every change, even when paused.
        Helper.log("pageCurrentSize " + position);
        initPoint(position);
        PictureItem pictureItem = imageContent.get(position);
        if (tabView.getModelType() == PAUSE)//暂停状态就不管了
            return;

        // The new page's start offset; it is the seek target in PLAY mode.
        int currentSecond = pictureItem.getDuration();
        int mPictureTime = mChronometer.getPictureTime();
        int surplusSecond = mChronometer.getSurplusTime();

        Helper.log(TAG, "onPageSelectPlay-currentSecond:" + currentSecond + " mPictureTimeTime:" + mPictureTime);
        // The timer restarts when the new page starts earlier than the chronometer's picture time,
        // when getSurplusTime returns at least 200, or when auto paging is off.
        boolean canStart = currentSecond < mPictureTime;
        canStart = canStart || surplusSecond >= 200;
        canStart = canStart || !tabView.isAutoPlay();

        if (canStart)
            startTimer();
        // In PLAY mode the audio jumps to the new page's start, and an idle player is started
        // again.
        if (canStart && tabView.getModelType() == PLAY) {
            songPlayer.seekTo(currentSecond);
            if (!songPlayer.getPlayerState()) {
                songPlayer.play();
            }
        }

        if (tabView.getModelType() == REDORD) {
            //处理录音状态下的时间
            int currentTime = audioRecord.getCurrentTime() / 1000;
            // A page equal to the list size is the next page not yet labelled, so a label is
            // added; earlier pages only get a new time. For example, with one label, turning to
            // page 1 adds one, and going back to page 0 updates the first.
            if (position == recordContentList.size()) {
                Helper.log(TAG, "getRecordTime1:" + currentTime);

                PictureItem recordLabel = getRecordLabel(pictureItem.getPhoto(), pictureItem.getText(), currentTime);
                recordContentList.add(recordLabel);

            } else {
                Helper.log(TAG, "getRecordTime2:" + currentTime);
                recordContentList.get(position).setTime(currentTime);
            }
        }
    }

    /**
     * 更换画本数据初始化界面信息内容
     */
    private void initPoint(int position) {
        // Shows the position as 1-based "n/total" and shows the caption only when the page has
        // text.
        titlePointView.setText((position + 1) + "/" + imageContent.size());

        PictureItem pictureItem = imageContent.get(position);
        if (!TextUtils.isEmpty(pictureItem.getText())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(pictureItem.getText());
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is saved under the same key it arrived with.
        outState.putParcelable(PICTURE_TAG,pictureBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so it replaces only pictureBundle; imageContent and filepath keep
        // the values read from the intent.
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
    }

    /**
     * Recording labels carry their position in time through setTime, in whole seconds of the
     * recording.
     */
    private PictureItem getRecordLabel(String photo, String text, int time) {
        PictureItem recordLabel = new PictureItem();
        recordLabel.setPhoto(photo);
        recordLabel.setText(text);
        recordLabel.setTime(time);
        return recordLabel;
    }

    /**
     * Stops playback and resets the tab so sharing does not run over the narration.
     */
    private void stopSharePlay(){
        tabView.resetState();
        stopPlay();
    }

    /**
     * Builds the share payload and opens the share dialog; the url is the book's share link.
     */
    private void showShareDialog(String url) {
        ShareUtil shareUtil = new ShareUtil(this);
        String cover ="";
        // The cover is the configured logo image when isImageUrl accepts it, otherwise the app's
        // logo path.
        if (!shareUtil.isImageUrl(cover)){
            String imgUrl = AppConfigUtil.getLogoImage(this);
            if (shareUtil.isImageUrl(imgUrl)){
                cover = imgUrl;
            } else {
                cover = AppConfigUtil.getAppLogoPath(this);
            }
        }
        String title = pictureBundle.getName();
        // An empty book name falls back to the app name.
        if(TextUtils.isEmpty(title)){
            title = AppConfigUtil.getAppName(this);
        }
        String text = String.format(getString(R.string.pop_share_picture), getPerson().getNickName());
        // The order cover, title, text, url is the order sharePictureBook receives.
        String [] param = new String[]{cover, title, text, url};
        shareUtil.sharePictureBook(getString(R.string.share_str), param, new ShareDialog.OnShareClickListener() {
            @Override
            public void onItemClick(PlatformModel model) {
                // Choosing a platform stops playback and opens the chat screen with the current
                // bundle.
                stopSharePlay();
                ChatLinkGroupActivity.startSharePicture(StudyPictureActivity.this,pictureBundle);
            }
        });
    }
    /**
     * 点击分享按钮事件，
     */
    public void startShareAction(View v) {

        // Sharing is blocked while the tab is in REDORD mode, as is leaving the screen.
        if (tabView.getModelType() == REDORD){
            Helper.toast(this, "请停止录音后，再试一次");
            return;
        }

        // 本地和云端资源
        if (!TextUtils.isEmpty(pictureBundle.getShareUrl()) && pictureBundle.isShowRecord()){
            // A book with recording controls that already has a share URL is shared directly,
            // without a server round trip.
            showShareDialog(pictureBundle.getShareUrl());

        }else if(!TextUtils.isEmpty(pictureBundle.getId()) && !isOnlineRes){
            StudyPictureCache pictureCache = new StudyPictureCache(this, getPerson().getId());
            // The bundle id must be numeric text; Integer.valueOf throws NumberFormatException
            // otherwise.
            String shareUrl = pictureCache.queryShareUrlById(Integer.valueOf(pictureBundle.getId()));
            StudyPictureItem item = pictureCache.getStudyItem(pictureBundle.getId());
            pictureCache.close();

            // The cached link is used only when both it and the cached item exist; otherwise the
            // book is checked with the server.
            if(!TextUtils.isEmpty(shareUrl) && item != null){
                stopSharePlay();
                showShareDialog(shareUrl);
            }else{
                stopSharePlay();
                checkPictureBook();
            }
        }else{
            // Any other case is checked with the server, which may upload the book before sharing.
            stopSharePlay();
            checkPictureBook();
        }
    }

    /**
     * 分享前检查
     * 上传参数：PicNum，PicFile1，BookDesc，BookAudioFile
     * <p>
     * 1、如果服务器上绘本版本没有改变，则只需要传绘本id，不上传图片
     * 2、如果绘本版本改变了或者服务器上不存在，则需要将图片与绘本内容一起给服务器
     */
    private void checkPictureBook() {

        // The dialog stays up until a branch removes it: error paths and the online branch here,
        // upload paths in pictureBookCheckAndUpload's onFinish.
        showCustomDialog();
        final PridazaHttpParams params = new PridazaHttpParams();
        boolean isChinese = Helper.isChinese(this);

        // Looks up the book by resource id, with the language chosen from the device setting.
        PridazaClient.get(this, String.format("https://api.service.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), pictureBundle.getResID(), isChinese ? "zh" : "en"), params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 1 :" + jsonObject.toString());

                // 1：此资源在服务器端已存在，点击以下调用分享接口，生成分享链接，供用户分享出去
                // 0：此资源在服务器端不存在，点击以下按钮，继续提交
                PridazaHttpParams param = new PridazaHttpParams();
                // The upload parameters are built for every answer, including the online branch
                // that ends up not uploading.
                param.put("key", getKey());
                String audioPath = filepath;
                // A recorded take replaces the book's audio, and below its labels replace the page
                // content in BookDesc.
                if (mRecordPictureBook != null) {
                    audioPath = mRecordPictureBook.getAudioUrl();
                }

                PictureBook pictureBook = new PictureBook();
                pictureBook.setName(pictureBundle.getName());
                pictureBook.setContent(pictureBundle.getContent());
                if (mRecordPictureBook != null) {
                    pictureBook.setContent(recordContentList);
                }

                PictureJSON json = new PictureJSON();
                String bookDesc = json.parseToString(pictureBook);
                Helper.log("BookDesc:" + bookDesc);

                param.put("BookDesc", bookDesc);

                try {
                    // The audio is copied to a temporary voice path and that copy is uploaded; a
                    // missing file ends the share with a toast.
                    File file = new File(audioPath);
                    String cacheAudioPath = Helper.getTempVoicePath();
                    File imageTempFile = new File(cacheAudioPath);
                    FileManager.getInstance().fileChannelCopy(file, imageTempFile);
                    param.put("BookAudioFile", imageTempFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    removeCustomDialog();
                    Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                    return;
                }

                // optInt returns 0 when ResultCode is missing, so only an explicit 1 counts as
                // known to the server.
                if ("1".equals(String.valueOf(jsonObject.optInt("ResultCode")))) {
                    // 判断版本
                    JSONObject result = jsonObject.optJSONObject("Result");
                    String ver = result.optString("Ver");

                    // For online resources the server's ShareUrl is stored on the bundle and
                    // shared without uploading.
                    if (isOnlineRes){
                        removeCustomDialog();
                        pictureBundle.setResID(String.valueOf(pictureBundle.getResID()));
                        pictureBundle.setShareUrl(result.optString("ShareUrl"));
                        showShareDialog(result.optString("ShareUrl"));

                    }else if (pictureBundle.getVer().equals(ver)) {
                        // A matching version sends only BookId with the description and audio,
                        // without images.
                        param.put("BookId", pictureBundle.getResID());
                        // 版本一样
                        pictureBookCheckAndUpload(param);
                    } else {
                        // 版本不一样
                        try {
                            // PicNum，PicFile1
                            loadBookImageParams(param, pictureBundle.getContent());
                            // A changed version uploads all page images along with the description
                            // and audio.
                            pictureBookCheckAndUpload(param);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            removeCustomDialog();
                            Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                        }
                    }
                } else {
                    try {
                        // 资源不存在，连同图片一起上传
                        loadBookImageParams(param, pictureBundle.getContent());
                        // A book unknown to the server is uploaded with all its images.
                        pictureBookCheckAndUpload(param);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        removeCustomDialog();
                        Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // On failure only the dialog is removed; no message is shown.
                removeCustomDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Puts PicNum and one file per page under 1-based keys: three pages give PicNum 3 and PicFile1
     * to PicFile3.
     */
    private void loadBookImageParams(PridazaHttpParams param, List<PictureItem> content) throws FileNotFoundException {
        int picNum = content.size();
        param.put("PicNum", picNum);
        for (int i = 0; i < picNum; i++) {
            PictureItem item = content.get(i);
            String imageUrl = item.getPhoto();
            // Each photo is treated as a local file path and copied to a temporary image path
            // before upload.
            File file = new File(imageUrl);
            String cacheImagePath = Helper.getTempImagePath();
            File imageTempFile = new File(cacheImagePath);
            FileManager.getInstance().fileChannelCopy(file, imageTempFile);
            param.put("PicFile" + (i + 1), imageTempFile);
        }
    }

    /**
     * Posts the prepared parameters; on success it stores the new book id and link and opens the
     * share dialog.
     */
    private void pictureBookCheckAndUpload(final PridazaHttpParams param) {
        PridazaClient.post(this, "https://api.service.example/api/UploadPictureBook.ashx", param, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                super.onSuccess(statusCode, object);
                Helper.log("jsonObject 2 :" + object.toString());
                // baseValidate and baseModel decide whether the reply counts as a success before
                // Result is read.
                BaseModel model = ParseJSON.baseValidate(object);
                if (ParseJSON.baseModel(StudyPictureActivity.this, model)) {
                    JSONObject jsonObject = object.optJSONObject("Result");
                    int fileId = jsonObject.optInt("BookId", -1);
                    String bookUrl = jsonObject.optString("BookURL");
                    // A missing BookId reads as -1, in which case nothing is stored and no dialog
                    // opens.
                    if (fileId != -1) {

                        //上传成功，更新绘本id和分享链接
                        if (!TextUtils.isEmpty(pictureBundle.getId())) {
                            // Cached books also get the new book id and link saved in the local
                            // cache.
                            StudyPictureCache pictureCache = new StudyPictureCache(StudyPictureActivity.this, getPerson().getId());
                            pictureCache.updateCacheBookId(Integer.valueOf(pictureBundle.getId()), fileId, bookUrl);
                            pictureCache.close();
                        }

                        // Storing the link on the bundle lets onBackPressed return it to the
                        // caller.
                        pictureBundle.setResID(String.valueOf(fileId));
                        pictureBundle.setShareUrl(bookUrl);
                        showShareDialog(bookUrl);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // The dialog from checkPictureBook is removed here whether the upload succeeded or
                // failed.
                removeCustomDialog();
                super.onFinish();
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the player and discards any running recording.
        stopPlay();
        if (audioRecord != null) {
            audioRecord.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned bundle's share URL is copied only onto a take that still exists.
        if (PREVIEW_UPLOAD == requestCode && resultCode == RESULT_OK && data != null) {
            PictureBundle extra = data.getParcelableExtra(PICTURE_TAG);
            if (mRecordPictureBook != null){
                mRecordPictureBook.setShareUrl(extra.getShareUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving is refused while the tab is in REDORD mode, so the recording must be stopped
        // first.
        if (tabView.getModelType() == REDORD){
            Helper.toast(this, "请停止录音后，再试一次");
            return;
        }

        // The bundle is returned as RESULT_OK only when it has a share URL; otherwise the caller
        // gets no result data.
        if (!TextUtils.isEmpty(pictureBundle.getShareUrl())){
            Intent intent = new Intent();
            intent.putExtra(PICTURE_TAG,pictureBundle);
            setResult(RESULT_OK,intent);
        }
        // Playback is stopped before finishing so the shared player does not keep running.
        stopPlay();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops and a take of a record-enabled book is discarded when the screen goes
        // away.
        stopPlay();
        if (audioRecord != null && pictureBundle.isShowRecord()) {
            audioRecord.cancel();
        }
        // Undoes the EventBus registration from onCreate and sends the broadcast paired with the
        // one sent there.
        EventBus.getDefault().unregister(this);
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
    }

}
