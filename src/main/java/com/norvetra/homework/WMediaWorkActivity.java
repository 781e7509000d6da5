/*
 * Shows one media homework task and lets a student compose and upload an answer from text, audio,
 * images and video, or lets a teacher browse students grouped by scoring state. A single GET
 * request fills mediaWorkScene, mediaWorkItem, answerWorkItem and classInfo, and resetLayout then
 * picks the empty, student or teacher layout from which of these are null. Recorder and picker
 * callbacks add to imageList, videoList and audioList, which are checked against the scene's
 * maxima, while the upload reads its content back from answerWorkView. A notice receiver pushes
 * new scores into the teacher adapter, and the screen is held bright from onResume until onPause.
 */
package com.norvetra.homework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkListModel;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentClassInfo;
import com.norvetra.homework.model.WStudentList;
import com.norvetra.homework.model.WStudentListAdapter;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.view.NonScrollableExpandableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 拍照作业
 */
public class WMediaWorkActivity extends BaseActivity implements MediaWorkFunLayout.IWFunctionLayoutListener,
        MediaWorkItemView.IMediaWorkViewListener {
    /**
     * Request codes for the pickers, editor and player; onActivityResult dispatches on them. Only
     * a cancelled SELETE_PHOTO_FRIST result closes the screen, and cancels for the other codes are
     * ignored.
     */
    private static final int SELETE_PHOTO_FRIST = 10;//第一次选择照片
    private static final int SELETE_PHOTO = 11;//添加照片——>预览图片
    private static final int EDIT_PHOTO = 12;//预览图片
    private static final int SELETE_VIDEO = 13;//选择视频
    private static final int PLAY_VIDEO = 14;

    private TopBar mTopBar;
    private CustomRefreshLayout refreshLayout;
    private LinearLayout mScrollLayout;
    private MediaWorkItemView mediaWorkView, answerWorkView, homeWorkScoreView;

    private NonScrollableExpandableListView studentListView;
    private MediaWorkFunLayout funLayout;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Taken from the starting intent. A non-empty mediaParams switches both the load and upload
     * endpoints and adds the ID and params fields to each request.
     */
    private String mediaWorkID, title, mediaParams;
    /**
     * Server state that stays null until the first successful load. resetLayout reads the nulls to
     * choose a layout: classInfo set means teacher, scene only means student, neither means not
     * loaded.
     */
    private MediaWorkScene mediaWorkScene;
    private MediaWorkItem mediaWorkItem, answerWorkItem;
    private WStudentClassInfo classInfo; //教师所需要的数据结构
    private WStudentListAdapter studentAdapter;

    /**
     * Picked or recorded media, kept here to count against the scene's limits. The upload itself
     * reads its lists from answerWorkView instead.
     */
    private ArrayList<BaseImage> imageList;
    private List<DynamicVideo> videoList;
    private List<AudioItem> audioList;

    /**
     * Applies score broadcasts to the teacher list. The -1 defaults mark missing extras, and such
     * intents are dropped, as are all intents before a teacher adapter exists (student layout or
     * nothing loaded yet).
     */
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            String action = intent.getAction();
            if (action.equals("norvetra.action.score")) {
                int workID = intent.getIntExtra("work_id", -1);
                int scoreValue = intent.getIntExtra("score_value", -1);
                if (studentAdapter != null && workID != -1 && scoreValue != -1) {
                    studentAdapter.setScoreValue(workID, scoreValue);
                }
            }
        }
    };
    /**
     * Used as the wake lock tag.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_mediawork);
        // Extras are read before initTopBar because the title is set there.
        mediaWorkID = getIntent().getStringExtra("work_id");
        title = getIntent().getStringExtra("work_title");
        mediaParams = getIntent().getStringExtra("media_param");
        initTopBar();

        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        mScrollLayout = (LinearLayout) findViewById(R.id.content_layout);
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        answerWorkView = (MediaWorkItemView) findViewById(R.id.answer_work_view);
        homeWorkScoreView = (MediaWorkItemView) findViewById(R.id.homework_score_view);

        studentListView = (NonScrollableExpandableListView) findViewById(R.id.student_listview);
        // Hides the expand arrows, since initTeacherValue keeps every group expanded and consumes
        // group clicks.
        studentListView.setGroupIndicator(null);
        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
        funLayout.setFunLayoutListener(this);
        mediaWorkView.setOnClickMediaListener(this);
        answerWorkView.setOnClickMediaListener(this);

        imageList = new ArrayList<BaseImage>();
        videoList = new ArrayList<DynamicVideo>();
        audioList = new ArrayList<AudioItem>();
        // All server state is still null here, so this shows the empty state with pull-to-refresh
        // enabled.
        resetLayout();
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMediaWork();
            }

        });
        // Paired with the unregister in onDestroy.
        registerReceiver();
    }

    /**
     * 根据数据来源操作判断展示的界面
     */
    private void resetLayout() {
        // Hidden by default and made visible again only for a student who has already submitted an
        // answer.
        homeWorkScoreView.setVisibility(View.GONE);
        // Nothing loaded yet: only the refresh layout is usable, and a pull triggers
        // requestMediaWork.
        if (mediaWorkScene == null && classInfo == null) {
            refreshLayout.setEnabled(true);
            funLayout.setVisibility(View.GONE);
            mScrollLayout.setVisibility(View.GONE);
        } else {
            // Once content is shown, pulling is disabled and startLoadAnimation also skips, so
            // after one successful load the data is not fetched again. After a failure the state
            // stays null and pulling still works.
            refreshLayout.setEnabled(false);
            mScrollLayout.setVisibility(View.VISIBLE);
            // Student branch. mediaWorkScene is read without a null check, which holds because
            // reaching the else with classInfo null means the scene was non-null.
            if (classInfo == null) {//学生
                studentListView.setVisibility(View.GONE);
                answerWorkView.setVisibility(View.VISIBLE);
                mediaWorkView.configLayout(false, false, mediaWorkScene.getTextMaxLength());
                mediaWorkView.setAudioStyle(MediaWorkItemView.AudioStyle.WHITE);
                mediaWorkView.setInfo(mediaWorkItem);
                if (mediaWorkItem == null) {
                    mediaWorkView.setVisibility(View.GONE);
                }
                // Each function button is enabled only when the scene allows at least one item of
                // that kind, e.g. getVideoMaxNum() of 0 hides video.
                funLayout.configLayout(mediaWorkScene.getAudioDuration(), mediaWorkScene.getAudioMaxNum() > 0, mediaWorkScene.getImageMaxNum() > 0, mediaWorkScene.getVideoMaxNum() > 0);
                // No answer yet means the answer view is editable and the tools show. A stored
                // answer makes it read-only and hides the tools.
                funLayout.setVisibility(answerWorkItem == null ? View.VISIBLE : View.GONE);
                answerWorkView.configLayout(answerWorkItem != null ? false : true, false, mediaWorkScene.getTextMaxLength());
                answerWorkView.setInfo(answerWorkItem);
                if (answerWorkItem == null) {
                    // The send button text is set only while unanswered, and checkEditContent
                    // likewise refuses to submit once answerWorkItem exists.
                    mTopBar.setRightBtnText(getString(R.string.jx_chat_send));
                    answerWorkView.setAvatar(getPerson().getAvatar());
                } else {
                    homeWorkScoreView.setVisibility(View.VISIBLE);
                    resetStar(answerWorkItem.getScore());
                }
            } else {
                //老师
                funLayout.setVisibility(View.GONE);
                answerWorkView.setVisibility(View.GONE);
                studentListView.setVisibility(View.VISIBLE);
                mediaWorkView.setVisibility(View.VISIBLE);
                // Teacher branch: the task is shown read-only with a text limit of 0, and the
                // student groups are built from classInfo.
                mediaWorkView.configLayout(false, false, 0);
                mediaWorkView.setAudioStyle(MediaWorkItemView.AudioStyle.WHITE);
                mediaWorkView.setInfo(mediaWorkItem);
                initTeacherValue(classInfo);
            }
        }
    }

    /**
     * Splits submitted students by score value, where 0 means unscored and anything else means
     * scored, then lists the groups in the order unscored, not submitted, scored. For scores 0, 3,
     * 0 the unscored group gets two students and the scored group gets one. Not-submitted students
     * come straight from getUndoneList.
     */
    private void initTeacherValue(WStudentClassInfo info) {
        ArrayList<WStudentList> studenlist = new ArrayList<WStudentList>();
        ArrayList<WStudent> scoreList = info.getStudentList();
        ArrayList<WStudent> unscoreList = new ArrayList<WStudent>();
        ArrayList<WStudent> doneList = new ArrayList<WStudent>();
        for (WStudent item : scoreList) {
            if (item.getScoreValue() == 0) {
                unscoreList.add(item);
            } else {
                doneList.add(item);
            }
        }
        WStudentList item3 = new WStudentList();
        item3.setStateName(getString(R.string.w_done_score));
        item3.setState(WStudentListAdapter.StudentState.STATE_DONE);
        item3.setStudentList(doneList);

        WStudentList item2 = new WStudentList();
        item2.setStateName(getString(R.string.w_undone_score));
        item2.setState(WStudentListAdapter.StudentState.STATE_UN_SCORE);
        item2.setStudentList(unscoreList);

        WStudentList item1 = new WStudentList();
        item1.setStateName(getString(R.string.w_undone));
        item1.setState(WStudentListAdapter.StudentState.STATE_UN_SUMBIT);
        item1.setStudentList(info.getUndoneList());

        studenlist.add(item2);
        studenlist.add(item1);
        studenlist.add(item3);

        // The adapter also receives the class score from info, and setScoreValue on it is how the
        // notice receiver updates rows.
        studentAdapter = new WStudentListAdapter(this, studenlist, info.getScore());
        studentListView.setAdapter(studentAdapter);
        studentAdapter.setOnStuItemClickListener(new WStudentListAdapter.IOnStudentClickListener() {
            @Override
            public void onClickStu(WStudent stu) {
                // Only students with a positive work id open the single-work screen, so rows
                // without a submission do nothing.
                if (stu.getWorkId() > 0) {
                    Intent intent = new Intent(WMediaWorkActivity.this, WSingleMediaWorkActivity.class);
                    intent.putExtra("work_id", stu.getWorkId());
                    startActivity(intent);
                }
            }
        });
        // Expands every group, and the listener below returns true to consume group clicks so no
        // group can collapse.
        for (int i = 0; i < studenlist.size(); i++) {
            studentListView.expandGroup(i);
        }
        studentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * With a null scoreItem the score view, already made visible by the caller, is left
     * unconfigured.
     */
    private void resetStar(ScoreItem scoreItem) {
        if (scoreItem != null) {
            homeWorkScoreView.configLayout(false, false, 0);
            homeWorkScoreView.setScoreValue(scoreItem);
        }
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        // A null or empty title shows as an empty string.
        mTopBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                // The right button submits the answer, and requestAddMediaWork returns early
                // unless checkEditContent passes.
                requestAddMediaWork();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

        });
    }

    /**
     * Called from BaseActivity. It starts a load only when nothing is loaded and no refresh is
     * already running, so a pull in progress is not doubled.
     */
    @Override
    protected void startLoadAnimation() {
        if (classInfo == null && mediaWorkScene == null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestMediaWork();
        }
    }

    /**
     * The endpoint depends only on whether mediaParams is empty, as does the upload endpoint in
     * getUploadMediaWorkURL.
     */
    private String getMediaWorkURL() {
        return TextUtils.isEmpty(mediaParams) ? "https://api.homework.example/api/viewMediaWork.ashx"
                : "https://api.homework.example/api/viewMediaData.ashx";
    }

    /**
     * Shared by the load and upload requests, so both carry ID and params exactly when mediaParams
     * is non-empty.
     */
    private void initMediaDataParams(PridazaHttpParams params) {
        if (!TextUtils.isEmpty(mediaParams)) {
            params.put("ID", mediaWorkID);
            params.put("params", mediaParams);
        }
    }

    private void requestMediaWork() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", mediaWorkID);
        initMediaDataParams(params);
        // onFinish clears the refresh indicator set by startLoadAnimation or by the pull gesture.
        PridazaClient.get(this, getMediaWorkURL(), params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                mediaWorkHttpSuccess(response);
            }

            @Override
            public void onFailure(String description) {
                super.onFailure(description);
                Helper.toast(WMediaWorkActivity.this, description);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }

        });
    }

    private void mediaWorkHttpSuccess(JSONObject response) {
        MediaWorkListModel model = MediaWorkParse.parseMediaWorkList(response);
        // baseModel gates the update, and when it returns false none of the four fields change and
        // the layout is left as it was.
        if (ParseJSON.baseModel(this, model)) {
            mediaWorkScene = model.getMediaWorkScene();
            mediaWorkItem = model.getMediaWorkItem();
            answerWorkItem = model.getAnswerItem();
            classInfo = model.getClassInfo();
            resetLayout();
        }
    }

    private String getUploadMediaWorkURL() {
        return TextUtils.isEmpty(mediaParams) ? "https://api.homework.example/api/doMediaWork.ashx"
                : "https://api.homework.example/api/uploadMediaData.ashx";
    }

    private void requestAddMediaWork() {
        // Returns silently if the answer was already submitted, nothing is loaded, or the draft
        // has no text or media.
        if (!checkEditContent()) {
            return;
        }
        MediaWorkItem mediaItem = answerWorkView.getItemValue();
        String desc = mediaItem.getDesc();
        String time = mediaItem.getCreateTime();
        List<AudioItem> audios = mediaItem.getAudioList();
        List<BaseImage> images = mediaItem.getImageList();
        List<DynamicVideo> videos = mediaItem.getVideoList();

        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", String.valueOf(mediaWorkID));
        params.put("Desc", desc);
        params.put("Date", time);
        initMediaDataParams(params);
        // Keys are numbered from 1, and the index advances only after a file is attached. For
        // example, if three audios are given and the second throws, the keys sent are AudioFile1
        // and AudioFile2, and AudioNum reports 2.
        int audoIndex = 1;
        for (int i = 0; i < audios.size(); i++) {
            AudioItem audio = audios.get(i);
            try {
                params.put("AudioFile" + audoIndex, new File(audio.getPlayPath()));
                params.put("AudioDuration" + audoIndex, audio.getDuration());
                audoIndex++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("AudioNum", audoIndex - 1);

        // Numbered the same way as audio, but this loop catches every Exception, not only
        // FileNotFoundException.
        int iamgeIndex = 1;
        for (int i = 0; i < images.size(); i++) {
            BaseImage photo = images.get(i);
            try {
                params.put("ImageFile" + iamgeIndex, new File(photo.getBigImage()));
                iamgeIndex++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("ImageNum", iamgeIndex - 1);

        // A video needs three fields under the same number. The index advances only after all
        // three puts succeed.
        int videoIndex = 1;
        for (int i = 0; i < videos.size(); i++) {
            DynamicVideo video = videos.get(i);
            try {
                params.put("VideoThum" + videoIndex, new File(video.getThumbPath()));
                params.put("VideoFile" + videoIndex, new File(video.getPath()));
                params.put("VideoDuration" + videoIndex, video.getDuration());
                videoIndex++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("VideoNum", videoIndex - 1);
        // The dialog starts at 0% and is redrawn on each progress callback. onFinish removes it.
        showCustomDialog(getString(R.string.upload_image_now) + " 0%");
        PridazaClient.post(this, getUploadMediaWorkURL(), params, new RequestInterface() {

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                showCustomDialog(getString(R.string.upload_image_now) + progress + "%");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                addMediaWorkHttpSuccess(response);
            }

            @Override
            public void onFailure(String description) {
                super.onFailure(description);
                Helper.toast(WMediaWorkActivity.this, description);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }

        });
    }

    private void addMediaWorkHttpSuccess(JSONObject response) {
        // On a valid response the caller gets RESULT_OK with the same work_id and media_param it
        // passed in, and the screen closes.
        if (ParseJSON.baseModel(this, ParseJSON.baseValidate(response))) {
            Intent intent = new Intent();
            intent.putExtra("work_id", mediaWorkID);
            intent.putExtra("media_param", mediaParams);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClickImage() {
        // The add-image button uses SELETE_PHOTO, so cancelling the picker keeps the screen open.
        selectPhoto(SELETE_PHOTO);
    }

    @Override
    public boolean onClickRecord() {
        // Recording starts only after RECORD_AUDIO is granted, and the limit is checked inside
        // startRecord at that point.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                startRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
        return false;
    }

    private void startRecord() {
        // Remaining slots are the scene maximum minus the recordings kept. With a maximum of 3 and
        // 3 kept, libNum is 0 and a toast is shown instead.
        int libNum = mediaWorkScene.getAudioMaxNum() - audioList.size();
        if (libNum > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, "\u5df2\u7ecf\u5230\u6700\u5927\u9650\u5236");
        }
    }

    @Override
    public void onRecordSuccess(String audioPath, int duration) {
        File file = new File(audioPath);
        Helper.log("onRecordSuccess:" + file.length() + " " + FileManager.getInstance().formatFileSize(file.length()));
        AudioItem item = new AudioItem();
        item.setDuration(duration);
        item.setPlayPath(audioPath);
        audioList.add(item);
        answerWorkView.addAudioItem(item);
    }

    @Override
    public void onClickVideo() {
        // The same limit check as audio. A maximum of 2 with 2 videos kept gives 0 and blocks the
        // picker.
        int libNum = mediaWorkScene.getVideoMaxNum() - videoList.size();
        if (libNum > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, "\u5df2\u7ecf\u5230\u6700\u5927\u9650\u5236");
        }
    }

    @Override
    public void onAudioItemDelete(AudioItem audio) {
        // Dropping a recording also deletes its file, since recordings live only in local storage.
        audioList.remove(audio);
        FileManager.getInstance().deleteFile(audio.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean isEdit, int index, ArrayList<BaseImage> imageList) {
        if (isEdit) {
            editPhoto(index);
        } else {
            browsePhoto(index, imageList);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo video) {
        // Playback of voice notes is stopped and the temporary-play broadcast sent before the
        // player opens. The matching finish broadcast goes out when PLAY_VIDEO returns.
        stopAutioPlay();
        VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", video.getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo video) {
        // Only the count list changes here, and the video file stays on disk.
        videoList.remove(video);
    }

    //选择照片
    private void selectPhoto(int requestCode) {
        // The remaining image slots are passed to the picker as its maximum. With a maximum of 9
        // and 4 picked, the picker allows 5, and only exactly 0 shows the toast.
        int maxImageLib = mediaWorkScene.getImageMaxNum() - imageList.size();
        if (maxImageLib == 0) {
            Helper.toast(this, "\u5df2\u7ecf\u5230\u6700\u5927\u9650\u5236");
        } else {
            PictureSelectUtil.selectPhotoResult(this, maxImageLib, requestCode);
        }
    }

    //选择照片回调，可能是跳转相机，也可能选择图片回调
    private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
        // A cancel closes the screen only for SELETE_PHOTO_FRIST. For SELETE_PHOTO the current
        // list is kept.
        if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == RESULT_OK) {
            // Each returned path is used for both the small and big image, appended to imageList,
            // and the whole list is pushed to the view again.
            List<String> result = Matisse.obtainPathResult(data);
            for (String path : result) {
                BaseImage itemValue = new BaseImage();
                itemValue.setSmallImage(path);
                itemValue.setBigImage(path);
                imageList.add(itemValue);
            }
            answerWorkView.setImageValues(imageList);
        }

    }

    //选择视频
    private void selectVideo(int requestCode) {
        // The scene's video length limit is passed to the picker.
        PictureSelectUtil.selectVideoResult(this, mediaWorkScene.getVideoDuration(), requestCode);
    }

    //选择视频返回的结果
    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FileItem videoCallBack = PictureSelectUtil.onActivityResult(this, data);
            // A null picker result adds nothing.
            if (videoCallBack == null) {
                return;
            }
            DynamicVideo item = new DynamicVideo();
            // The thumbnail, video path and length come from the picker result and are needed for
            // upload.
            item.setThumbPath(videoCallBack.getThumbnailPath());
            item.setPath(videoCallBack.getPath());
            // The duration is stored as a string because DynamicVideo keeps it that way, and it is
            // sent as such in the upload.
            item.setDuration(String.valueOf(videoCallBack.getDuration()));
            videoList.add(item);
            answerWorkView.addVideoItem(item);
        }
    }

    private void clearResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    //浏览照片,不可操作
    private void browsePhoto(int position, ArrayList<BaseImage> photoList) {
        // Read-only browsing of whatever list the view passes, with no result returned.
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", photoList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    //编辑照片
    private void editPhoto(int position) {
        // Opened for result so that deletions made in the browser come back through
        // editPhotoFinish.
        Intent intent = new Intent(WMediaWorkActivity.this, ImageBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position", position);
        startActivityForResult(intent, EDIT_PHOTO);
    }

    //编辑照片后回调，有可能全部删除
    private void editPhotoFinish(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            imageList.clear();
            ArrayList<BaseImage> imageList = data.getParcelableArrayListExtra("PhotoList");
            this.imageList.addAll(imageList);
            answerWorkView.setImageValues(this.imageList);
        }
    }


    /**
     * 检查数据
     */
    private boolean checkEditContent() {
        // Any one of text, audio, images or video makes the draft worth sending. An answered or
        // unloaded task never counts.
        if (answerWorkItem != null || mediaWorkScene == null) {
            return false;
        }
        MediaWorkItem mediaItem = answerWorkView.getItemValue();
        boolean result = false;
        if (!TextUtils.isEmpty(mediaItem.getDesc())) {
            result = true;
        } else if (mediaItem.getAudioList().size() > 0) {
            result = true;
        } else if (mediaItem.getImageList().size() > 0) {
            result = true;
        } else if (mediaItem.getVideoList().size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Leaving with an unsent draft asks for confirmation. Cancelling the dialog does nothing,
        // so the screen stays open.
        if (checkEditContent()) {
            DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork), new DialogUtil.AlertDialogListener() {

                @Override
                public void onSureClick() {
                    finish();
                }

                @Override
                public void onClearClick() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void stopAutioPlay() {
        // Sends the temporary-play action and stops the shared voice player, which is used before
        // video playback.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        VoicePlayerManager.getInstance().stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result to its handler by request code, and PLAY_VIDEO only sends the finish
        // broadcast.
        switch (requestCode) {
            case SELETE_PHOTO_FRIST:
            case SELETE_PHOTO:
                selectPhotoFinish(requestCode, resultCode, data);
                break;
            case EDIT_PHOTO:
                editPhotoFinish(resultCode, data);
                break;
            case SELETE_VIDEO:
                selectVideoResult(resultCode, data);
                break;
            case PLAY_VIDEO:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void main() {

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("norvetra.action.score");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice still playing and removes the score receiver registered in onCreate.
        VoicePlayerManager.getInstance().stop();
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is held only while the screen is in the foreground, from here until onPause.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        // Created lazily, and because releaseWakeLock clears the field, each resume builds a new
        // lock.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            // Release and clear happen as a pair, so every acquire on resume is matched by exactly
            // one release on pause.
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
