/*
 * Shows one student's multimedia homework and lets the viewer grade it with text, audio, image and
 * video attachments. Pull-to-refresh or startLoadAnimation calls requestMediaWork. A successful
 * parse stores the item and its scene, and resetLayout then switches the screen from the empty,
 * refreshable state to the content. The scene's limits decide whether recording, photo picking and
 * video picking may start. Their results come back through onRecordSuccess and onActivityResult
 * and are pushed into the score view, which is where requestScore later reads every attachment.
 * Scoring controls appear only while the loaded score is 0, and a successful submit sends a score
 * notice and closes the screen.
 */
package com.norvetra.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.MediaWorkSingleModel;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.PictureSelectUtil;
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
 * 多媒体作业内容浏览详情页
 */
public class WSingleMediaWorkActivity extends BaseActivity implements MediaWorkItemView.IMediaWorkViewListener
        , MediaWorkFunLayout.IWFunctionLayoutListener {
    /**
     * Taken from the work_id extra, or -1 if absent; sent with both requests and echoed in the
     * score notice.
     */
    private int workID;
    private CustomRefreshLayout refreshLayout;
    private LinearLayout mScrollLayout;
    private TopBar mTopBar;
    private MediaWorkItemView mediaWorkView;
    /**
     * Null until the first successful load; resetLayout and startLoadAnimation both branch on
     * that.
     */
    private MediaWorkItem mediaWorkItem;
    /**
     * Copied from the loaded item's score; 0 means not yet scored, which is exactly what canScore
     * tests.
     */
    private int currentScore;
    private MediaWorkItemView mediaWorkScoreView;
    private MediaWorkFunLayout funLayout;
    /**
     * Server limits for the grading attachments: text length, audio duration and count, image
     * count, and video count and duration. The record, photo and video gates all read it.
     */
    private MediaWorkScene mMediaWorkScene;
    /**
     * Videos picked on this screen; onClickVideo compares its size with the scene's video limit.
     */
    private List<DynamicVideo> videoList;

    /**
     * Request codes that onActivityResult routes on; both photo codes go to the same handler.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int EDIT_PHOTO = 12;
    private static final int SELETE_VIDEO = 13;
    private static final int PLAY_VIDEO = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_single_mediawork);
        workID = getIntent().getIntExtra("work_id", -1);
        initTopBar();
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        mScrollLayout = (LinearLayout) findViewById(R.id.content_layout);
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        mediaWorkScoreView = (MediaWorkItemView) findViewById(R.id.media_work_score_view);
        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);

        mediaWorkView.setOnClickMediaListener(this);
        mediaWorkScoreView.setOnClickMediaListener(this);

        // With no item yet this hides the content and keeps pull-to-refresh enabled, so the first
        // load comes from a refresh or from startLoadAnimation.
        videoList = new ArrayList<>();
        //用来展示布局
        resetLayout();

        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMediaWork();
            }
        });

    }

    /**
     * 更新mediawork
     */
    private void resetLayout() {
        if (mediaWorkItem == null) {
            refreshLayout.setEnabled(true);
            mScrollLayout.setVisibility(View.GONE);
        } else {
            // Once content exists pulling no longer reloads it; the layout changes again only
            // after another successful load.
            refreshLayout.setEnabled(false);
            mScrollLayout.setVisibility(View.VISIBLE);
            mTopBar.setTitle(getString(R.string.w_see_homework));
            mTopBar.setRightBtnText(getString(R.string.w_score));
            //1、更新内容布局
            mediaWorkView.configLayout(false, false, 0);
            mediaWorkView.setInfo(mediaWorkItem);
            //2、更新评分布局
            ScoreItem scoreItem = mediaWorkItem.getScore();
            // currentScore must be set here before canScore is used below.
            currentScore = scoreItem.getScoreValue();
            // Score editing is enabled only for unscored work; the text cap falls back to 0 when
            // there is no scene.
            mediaWorkScoreView.configLayout(canScore(), false, mMediaWorkScene == null ? 0 : mMediaWorkScene.getTextMaxLength());
            mediaWorkScoreView.setScoreValue(scoreItem);
            //3、更新功能布局
            funLayout.setFunLayoutListener(this);
            if (mMediaWorkScene != null) {
                // Each attachment type is offered only when its scene limit is above zero.
                funLayout.configLayout(mMediaWorkScene.getAudioDuration(), mMediaWorkScene.getAudioMaxNum() > 0
                        , mMediaWorkScene.getImageMaxNum() > 0, mMediaWorkScene.getVideoMaxNum() > 0);
            }

            //检查作业是否已评分
            if (canScore()) {
                //从作业中评分
                funLayout.setVisibility(View.VISIBLE);
                mTopBar.setRightVisible(true);
            } else {
                mTopBar.setRightVisible(false);
                funLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean canScore() {//是否可以评分
        return currentScore == 0;
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                // Reads the score from the loaded item, not from currentScore. A value of 0 leaves
                // without sending anything; any other value is submitted together with the
                // attachments.
                ScoreItem scoreItem = mediaWorkItem.getScore();
                if (scoreItem.getScoreValue() == 0) {
                    onBackPressed();
                } else {
                    requestScore(scoreItem.getScoreValue());

                }
            }
        });
    }

    @Override
    protected void startLoadAnimation() {
        // Starts a load only when there is no content yet and no refresh is already running.
        if (mediaWorkItem == null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestMediaWork();
        }
    }

    @Override
    public void onClickImage() {
        selectPhoto(SELETE_PHOTO);
    }

    @Override
    public boolean onClickRecord() {
        // Recording is delegated to microphonePermission, which only calls startRecord; this
        // method returns false in every case.
        microphonePermission();
        return false;
    }

    @Override
    public void onRecordSuccess(String playPath, int duration) {
        AudioItem audioItem = new AudioItem();
        audioItem.setDuration(duration);
        audioItem.setPlayPath(playPath);
        //add a recordfile
        mediaWorkScoreView.addAudioItem(audioItem);
    }

    @Override
    public void onClickVideo() {
        //add a video
        if (mMediaWorkScene.getVideoMaxNum() - videoList.size() > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    private void startRecord() {
        // A null list counts as zero recordings; with an audio limit of 3 and three items, the
        // toast is shown instead of recording.
        int size = mediaWorkScoreView.getAudioItemList() == null ? 0 : mediaWorkScoreView.getAudioItemList().size();
        if (mMediaWorkScene.getAudioMaxNum() - size > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, "已经到最大限制");
        }
    }

    /**
     * 提交评分
     *
     * @param score 评分值
     */
    private void requestScore(final int score) {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", workID);
        params.put("ScoreValue", score);
        MediaWorkItem workItem = mediaWorkScoreView.getItemValue();
        String desc = workItem.getDesc();
        List<AudioItem> audioList = workItem.getAudioList();
        List<BaseImage> images = workItem.getImageList();
        List<DynamicVideo> videoItems = workItem.getVideoList();
        params.put("Desc", desc);
        // Keys are numbered from 1, and the index advances only after a file is accepted, so
        // skipped files leave no gap. For three audios where the second throws, the first and
        // third go out as AudioFile1 and AudioFile2, and AudioNum is 2.
        int index = 1;
        for (int i = 0; i < audioList.size(); i++) {
            AudioItem audioItem = audioList.get(i);
            try {
                params.put("AudioFile" + index, new File(audioItem.getPlayPath()));
                params.put("AudioDuration" + index, audioItem.getDuration());
                index++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        params.put("AudioNum", index - 1);

        index = 1;
        // Images catch any exception, not only a missing file, and follow the same numbering rule.
        for (int i = 0; i < images.size(); i++) {
            BaseImage image = images.get(i);
            try {
                params.put("ImageFile" + index, new File(image.getBigImage()));
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("ImageNum", index - 1);

        index = 1;
        // A video is counted only when its thumbnail, file and duration are all put without a
        // FileNotFoundException.
        for (int i = 0; i < videoItems.size(); i++) {
            DynamicVideo video = videoItems.get(i);
            try {
                params.put("VideoThum" + index, new File(video.getThumbPath()));
                params.put("VideoFile" + index, new File(video.getPath()));
                params.put("VideoDuration" + index, video.getDuration());
                index++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        params.put("VideoNum", index - 1);

        // The progress dialog is removed again in onFinish.
        showCustomDialog(getString(R.string.w_scoreing));
        PridazaClient.post(this, "https://api.homework.example/api/addMediaWorkScore.ashx"
                , params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Other screens learn which work received which score through the notice center,
                // and this screen closes; on failure it stays open with the error toast.
                Intent intent = new Intent("norvetra.action.score");
                intent.putExtra("work_id", workID);
                intent.putExtra("score_value", score);
                NoticeManageCenter.getInstance().sendNotice(intent);
                WSingleMediaWorkActivity.this.finish();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(WSingleMediaWorkActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    private void requestMediaWork() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        // WorkID is sent as a string here but as an int in the score request.
        params.put("WorkID", String.valueOf(workID));
        PridazaClient.get(this, "https://api.homework.example/api/viewStuMediaWork.ashx"
                , params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                mediaWorkHttpSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(WSingleMediaWorkActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Refreshing stops here whatever the outcome.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void mediaWorkHttpSuccess(JSONObject response) {
        MediaWorkSingleModel singleModel = MediaWorkParse.parseSingleMediaWorkList(response);
        // The layout is rebuilt only when the parsed model passes ParseJSON.baseModel; otherwise
        // the previous item and scene stay.
        if (ParseJSON.baseModel(WSingleMediaWorkActivity.this, singleModel)) {
            mediaWorkItem = singleModel.getMediaWorkItem();
            mMediaWorkScene = singleModel.getMediaWorkScene();
            resetLayout();
        }
    }

    /*---------IMediaWorkViewListener------------*/
    @Override
    public void onAudioItemDelete(AudioItem audioItem) {
        //delete a audio
        FileManager.getInstance().deleteFile(audioItem.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean addLink, int position, ArrayList<BaseImage> itemList) {
        //浏览图片
        browsePhoto(position, itemList);
    }

    @Override
    public void onClickVideoItem(DynamicVideo video) {
        //播放视频
        stopAutioPlay();
        // Other audio is paused first; when playback returns with PLAY_VIDEO, the matching finish
        // broadcast is sent.
        VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", video.getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo video) {

    }

    /**
     * 浏览照片
     *
     * @param position  浏览的位置
     */
    private void browsePhoto(int position, ArrayList<BaseImage> itemList) {
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", itemList);
        intent.putExtra("position", position);
        startActivity(intent);
    }
    /*=====IMediaWorkViewListener======*/


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice clip still playing when the screen is destroyed.
        VoicePlayerManager.getInstance().stop();
    }

    private void stopAutioPlay() {
        // Tells other playback to pause temporarily and stops the voice player; onActivityResult
        // sends the finish broadcast when the video returns.
        Intent intent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY");
        sendBroadcast(intent);
        VoicePlayerManager.getInstance().stop();
    }

    /**
     * 开始录音
     */
    void microphonePermission() {
        // Only calls startRecord; the audio-count check there decides whether recording begins.
        startRecord();
    }

    /**
     * 选择图片
     */
    private void selectPhoto(int requestCode) {
        // Free slots are the scene limit minus the images already present: a limit of 9 with 4
        // images lets the picker return up to 5. Only exactly 0 is refused.
        int maxNum = mMediaWorkScene.getImageMaxNum() - mediaWorkScoreView.getImageList().size();
        if (maxNum == 0) {
            Helper.toast(this, getString(R.string.album_select_limit));
            return;
        }
        PictureSelectUtil.selectPhotoResult(this, maxNum, requestCode);
    }

    private void selectPhotoFinish(int resultCode, int requestCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<BaseImage> imageItems = new ArrayList<>();
            // Existing images are copied first, so new picks are appended rather than replacing
            // them; each picked path serves as both the small and the big image.
            imageItems.addAll(mediaWorkScoreView.getImageList());

            List<String> images = Matisse.obtainPathResult(intent);
            for (String path : images) {
                BaseImage image = new BaseImage();
                image.setSmallImage(path);
                image.setBigImage(path);
                imageItems.add(image);
            }

            mediaWorkScoreView.setImageValues(imageItems);
        }
    }

    /**
     * 选择视频
     */
    private void selectVideo(int requestCode) {
        PictureSelectUtil.selectVideoResult(this, mMediaWorkScene.getVideoDuration(), requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A null item from the picker result is ignored and nothing is added.
            FileItem item = PictureSelectUtil.onActivityResult(this, data);
            if (item == null) {
                return;
            }
            DynamicVideo video = new DynamicVideo();
            video.setThumbPath(item.getThumbnailPath());
            video.setPath(item.getPath());
            // Duration is stored as text; requestScore sends it back as VideoDuration.
            video.setDuration(String.valueOf(item.getDuration()));
            videoList.add(video);
            mediaWorkScoreView.addVideoItem(video);
        }
    }

    /**
     * 编辑图片
     */
    private void editPhoto(int index) {
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        // The browser receives the current images and returns the edited list under PhotoList,
        // which editPhotoFinish sets as the new list.
        intent.putParcelableArrayListExtra("PhotoList", mediaWorkScoreView.getImageList());
        intent.putExtra("position", index);
        startActivityForResult(intent, EDIT_PHOTO);
    }

    private void editPhotoFinish(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            //移除图片
            ArrayList<BaseImage> imageItems = data.getParcelableArrayListExtra("PhotoList");
            mediaWorkScoreView.setImageValues(imageItems);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both photo codes share one handler; results for any other code are ignored.
        switch (requestCode) {
            case SELETE_PHOTO_FRIST://首次选择图片
            case SELETE_PHOTO://添加图片
                selectPhotoFinish(resultCode, requestCode, data);
                break;
            case EDIT_PHOTO:
                //图片删除
                editPhotoFinish(resultCode, data);
                break;
            case SELETE_VIDEO: {
                selectVideoResult(resultCode, data);
                break;
            }
            case PLAY_VIDEO: {
                // Returning from video playback ends the temporary pause that stopAutioPlay
                // started.
                Intent intent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
                sendBroadcast(intent);
                break;
            }
        }
    }

    @Override
    protected void main() {

    }
}
