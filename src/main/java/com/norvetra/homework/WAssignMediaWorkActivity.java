/*
 * Lets a user compose a media homework entry (text, voice recordings, images and videos) and
 * publish it to a server. onCreate reads the item id and type and keeps the editing area hidden.
 * startLoadAnimation then fetches the media configuration. Once that configuration parses
 * successfully, resetLayout enables each function whose per-type maximum is above zero. The
 * function bar and the item view report user actions through the two listener interfaces. Picker
 * and editor results come back through onActivityResult into the activity's own lists, which are
 * used for the per-type limit checks. Publishing validates the content, reads it back from the
 * item view, and posts it as numbered multipart fields under a progress dialog; on success it
 * sends a notice and closes.
 */
package com.norvetra.homework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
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
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 布置融媒体
 */

public class WAssignMediaWorkActivity extends BaseActivity implements MediaWorkFunLayout.IWFunctionLayoutListener,
        MediaWorkItemView.IMediaWorkViewListener {

    /**
     * These keys name the Intent extras and are reused as keys in the saved instance state, so the
     * values survive recreation.
     */
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";

    /**
     * Passed in by openAssignHomework, sent as ItemId and Type when publishing, and echoed in the
     * success notice.
     */
    private String itemID;
    private int itemType;

    /**
     * Held only while the activity is resumed; it is null after release, so the next resume
     * creates a new lock.
     */
    private PowerManager.WakeLock mWakeLock;

    // 从第一个页面选择图片 只用于第一次选择图片 点击返回  返回到上一个页面
    private static final int SELETE_PHOTO_FRIST = 10;
    // 选择图片 点击返回 编辑融媒体
    private static final int SELETE_PHOTO = 11;
    // 编辑图片
    private static final int EDIT_PHOTO = 12;
    // 选择视频  点击左上角叉 取消编辑 不做拍摄处理
    private static final int SELETE_VIDEO = 13;
    // 播放视频 播放完成后做处理
    private static final int PLAY_VIDEO = 14;
    // 图片是否可编辑 否则只浏览
    private boolean editerEnable = true;

    /**
     * 布置融媒体
     *
     * @param itemID    itemID
     * @param itemType  itemType
     */
    public static void openAssignHomework(Context context, String itemID, int itemType) {
        Intent intent = new Intent(context, WAssignMediaWorkActivity.class);
        intent.putExtra(ITEM_ID, itemID);
        intent.putExtra(ITEM_TYPE, itemType);
        context.startActivity(intent);
    }

    private TopBar mTopBar;

    private String TAG = getClass().getSimpleName();

    // 底部功能区域
    private MediaWorkFunLayout funLayout;
    // 多媒体item
    private MediaWorkItemView mediaWorkView;
    // 多媒体配置
    private MediaWorkScene mediaWorkScene;
    // 图片列表
    private ArrayList<BaseImage> imageList;
    // 视频列表
    private List<DynamicVideo> videoList;
    // 音频列表
    private List<AudioItem> audioList;

    /**
     * This base class hook is left empty; all setup happens in onCreate.
     */
    @Override
    protected void main() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_assign_mediawork);
        // 获取传递过来的参数
        itemID = getIntent().getStringExtra(ITEM_ID);
        // itemType falls back to 0 when the extra is absent.
        itemType = getIntent().getIntExtra(ITEM_TYPE, 0);

        initTopBar();
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
        funLayout.setFunLayoutListener(this);
        mediaWorkView.setOnClickMediaListener(this);

        // These lists record what the user added on this screen and drive the remaining-slot
        // checks against mediaWorkScene. Publishing reads its lists from mediaWorkView instead.
        imageList = new ArrayList<>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();

        // With no scene loaded yet, this hides the function bar and content, so nothing can be
        // added before the limits are known.
        resetLayout();
    }

    @Override
    protected void startLoadAnimation() {
        // The configuration is requested only while mediaWorkScene is null. A failed request
        // leaves it null, so a later call asks again.
        if (mediaWorkScene == null){
            requestMediaScene();
        }
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setTitle(getString(R.string.w_assign_homework));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                // Goes through the overridden onBackPressed, so the discard confirmation also
                // applies to the top bar button.
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                // 发布
                requestAddMediaWork();
            }
        });
    }

    /**
     * Called once from onCreate and again after the scene loads. Each function is enabled only
     * when its maximum is positive; for example, an image maximum of 0 passes false and disables
     * image picking.
     */
    private void resetLayout() {
        View content = findViewById(R.id.content_layout);
        if (mediaWorkScene == null) {
            funLayout.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        } else {
            // The send label appears only once a configuration exists; before that,
            // checkEditContent blocks publishing anyway.
            mTopBar.setRightBtnText(getString(R.string.jx_chat_send));
            funLayout.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);

            funLayout.configLayout(
                    mediaWorkScene.getAudioDuration(),
                    mediaWorkScene.getAudioMaxNum() > 0,
                    mediaWorkScene.getImageMaxNum() > 0,
                    mediaWorkScene.getVideoMaxNum() > 0);

            // editerEnable is true here, so tapping an image opens the editor rather than the
            // read-only browser.
            mediaWorkView.configLayout(editerEnable, true, mediaWorkScene.getTextMaxLength());
            mediaWorkView.setAvatar(getPerson().getAvatar());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ITEM_ID, itemID);
        outState.putInt(ITEM_TYPE, itemType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        itemID = savedInstanceState.getString(ITEM_ID);
        itemType = savedInstanceState.getInt(ITEM_TYPE, 0);
    }

    /**
     * 融媒体配置信息
     */
    private void requestMediaScene() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());

        PridazaClient.get(this, "https://api.homework.example/api/getMediaWorkScene.ashx", params,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        mediaSceneHttpSuccess(response);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // On failure the scene stays null and the editing area stays hidden.
                        Helper.toast(WAssignMediaWorkActivity.this, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void mediaSceneHttpSuccess(JSONObject response) {
        mediaWorkScene = MediaWorkParse.parseWorkScene(response);
        // The layout is shown only when ParseJSON.baseModel accepts the parsed scene.
        if (ParseJSON.baseModel(this, mediaWorkScene)){
            resetLayout();
        }
    }

    /**
     * 布置融媒体
     */
    private void requestAddMediaWork() {
        // 验证参数
        if (!checkEditContent()) {
            // Returns when nothing has been entered or when the scene has not loaded, so
            // publishing sends no request in those cases.
            return;
        }
        // 用户编辑的内容
        MediaWorkItem workItem = mediaWorkView.getItemValue();
        // These locals shadow the fields; the upload uses whatever the item view currently holds.
        String desc = workItem.getDesc();
        String date = workItem.getCreateTime();
        List<AudioItem> audioList = workItem.getAudioList();
        List<BaseImage> imageList = workItem.getImageList();
        List<DynamicVideo> videoList = workItem.getVideoList();

        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", getKey());
        params.put("ItemId", itemID);
        params.put("Type", itemType);
        params.put("Desc", desc);
        params.put("Date", date);
        // 音频 每种文件单独从1编号 只有成功添加的文件才占用编号
        // Example: three recordings where the second file is missing are sent as AudioFile1 and
        // AudioFile2, with no gap in the keys.
        int num = 1;
        for (int i = 0; i < audioList.size(); i++) {
            AudioItem audioItem = audioList.get(i);
            try {
                params.put("AudioFile" + num, new File(audioItem.getPlayPath()));
                params.put("AudioDuration" + num, audioItem.getDuration());
                num ++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        // The count is the last number used. For example, two audio files added leave num at 3, so
        // AudioNum is 2; an empty list sends 0.
        params.put("AudioNum", num - 1);
        // 图片
        num = 1;
        // Images follow the same numbering, but any exception skips the image, so a failed file
        // does not take a number.
        for (int i = 0; i < imageList.size(); i++) {
            BaseImage image = imageList.get(i);
            try {
                params.put("ImageFile" + num, new File(image.getBigImage()));
                num ++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("ImageNum", num - 1);
        // 视频
        num = 1;
        for (int i = 0; i < videoList.size(); i++) {
            DynamicVideo video = videoList.get(i);
            try {
                // A video takes a number only after its thumbnail, file and duration have all been
                // put.
                params.put("VideoThum" + num, new File(video.getThumbPath()));
                params.put("VideoFile" + num, new File(video.getPath()));
                params.put("VideoDuration" + num, video.getDuration());
                num ++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("VideoNum", num - 1);

        // The dialog opens at 0%, is rewritten on each progress callback, and is removed in
        // onFinish.
        showCustomDialog(getString(R.string.upload_image_now) + " 0%");
        PridazaClient.post(this, "https://api.homework.example/api/AssignMediaWork.ashx", params,
                new RequestInterface() {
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
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        Helper.toast(WAssignMediaWorkActivity.this, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the dialog never
                        // outlives the request.
                        removeCustomDialog();
                    }
                });
    }

    private void addMediaWorkHttpSuccess(JSONObject response) {
        // Only a validated response sends the create-homework notice, carrying the item type and
        // id, and then closes the page. A rejected response leaves the user's content in place.
        if (ParseJSON.baseModel(this, ParseJSON.baseValidate(response))){
            Intent intent = new Intent("norvetra.action.create_homework_success");
            intent.putExtra("homework_item_type", itemType);
            intent.putExtra("homework_item_id", itemID);
            NoticeManageCenter.getInstance().sendNotice(intent);
            finish();
        }
    }

    @Override
    public void onClickImage() {
        // 图片选择
        selectPhoto(SELETE_PHOTO);
    }

    @Override
    public boolean onClickRecord() {
        // The permission request is asynchronous. Recording starts from the accept callback only,
        // and the method returns false regardless of the outcome.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                startRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
        return false;
    }

    private void startRecord() {
        // Remaining slots are the maximum minus the recordings so far. For example, with a maximum
        // of 3 and 3 recorded, 0 remains and the limit toast is shown.
        if (mediaWorkScene.getAudioMaxNum() - audioList.size() > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    /**
     * Called by the function bar when a recording completes. The item goes into both the
     * limit-tracking list and the view.
     */
    @Override
    public void onRecordSuccess(String path, int second) {
        AudioItem item = new AudioItem();
        item.setDuration(second);
        item.setPlayPath(path);
        audioList.add(item);
        mediaWorkView.addAudioItem(item);
    }

    @Override
    public void onClickVideo() {
        // 视频选择
        if (mediaWorkScene.getVideoMaxNum() - videoList.size() > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    @Override
    public void onAudioItemDelete(AudioItem item) {
        // Deleting a recording also removes its file from storage. Deleting a video, by contrast,
        // only drops the list entry.
        audioList.remove(item);

        // 删除文件
        FileManager.getInstance().deleteFile(item.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean isBrowse, int position, ArrayList<BaseImage> list) {
        if (editerEnable) {
            // The editor always receives the full imageList; the list argument is used only for
            // browsing.
            editPhoto(position);
        } else {
            browsePhoto(position, list);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo video) {
        // 播放视频
        stopAutioPlay();

        VideoPlayActivity.startPlayVideo(this, "", video.getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo video) {
        videoList.remove(video);
    }

    /**
     * 图片选择
     */
    private void selectPhoto(int requestCode) {
        // The remainder becomes the picker's selection cap. For example, a maximum of 9 with 4
        // already chosen lets the user pick 5 more.
        int num = mediaWorkScene.getImageMaxNum() - imageList.size();
        if (num == 0) {
            Helper.toast(this, getString(R.string.album_select_limit));
            return;
        }
        PictureSelectUtil.selectPhotoResult(this, num, requestCode);
    }

    private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
        // A cancel closes the whole page only for the first-selection request code; cancelling
        // SELETE_PHOTO just returns to editing.
        if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == RESULT_OK) {
            // Each picked path serves as both the small and the big image. New images are
            // appended, and then the whole list is pushed to the view.
            List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < paths.size(); i++) {
                BaseImage image = new BaseImage();
                image.setSmallImage(paths.get(i));
                image.setBigImage(paths.get(i));
                imageList.add(image);
            }

            mediaWorkView.setImageValues(imageList);
        }
    }

    /**
     * 视频选择
     */
    private void selectVideo(int requestCode) {
        // The scene's video duration is handed to the picker as its duration setting.
        PictureSelectUtil.selectVideoResult(this, mediaWorkScene.getVideoDuration(), requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FileItem fileItem = PictureSelectUtil.onActivityResult(this, data);
            // A result that yields no file item is ignored, so nothing is added.
            if (fileItem == null) {
                return;
            }
            DynamicVideo video = new DynamicVideo();
            video.setThumbPath(fileItem.getThumbnailPath());
            video.setPath(fileItem.getPath());
            // DynamicVideo stores the duration as text, so the numeric value is converted here and
            // sent as that string.
            video.setDuration(String.valueOf(fileItem.getDuration()));
            videoList.add(video);

            mediaWorkView.addVideoItem(video);
        }
    }

    /**
     * 取消并关闭页面
     */
    private void clearResult() {
        // Tells the caller the page was cancelled before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 图片浏览
     */
    private void browsePhoto(int position, ArrayList<BaseImage> images) {
        Intent intent2 = new Intent(this, ChatBrowseActivity.class);
        intent2.putParcelableArrayListExtra("PhotoList", images);
        intent2.putExtra("position", position);
        startActivity(intent2);
    }

    /**
     * 图片编辑
     */
    private void editPhoto(int position) {
        Intent intent2 = new Intent(this, ImageBrowseActivity.class);
        intent2.putParcelableArrayListExtra("PhotoList", imageList);
        intent2.putExtra("position", position);
        // EDIT_PHOTO routes the editor's result to editPhotoFinish.
        startActivityForResult(intent2, EDIT_PHOTO);
    }

    private void editPhotoFinish(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The list is replaced wholesale by the one the editor returns, so removals made in
            // the editor take effect.
            imageList.clear();
            ArrayList<BaseImage> images = data.getParcelableArrayListExtra("PhotoList");
            imageList.addAll(images);

            mediaWorkView.setImageValues(imageList);
        }
    }

    @Override
    protected boolean onDialogBackPressed() {
        // Backing out of the progress dialog cancels this activity's requests, which aborts an
        // upload in progress.
        PridazaClient.cancel(this);
        return super.onDialogBackPressed();
    }

    /**
     * 检查用户是否输入
     * @return true 存在用户输入
     */
    private boolean checkEditContent() {
        // A missing scene counts as no input, so back exits at once and publishing is blocked.
        if (mediaWorkScene == null) {
            return false;
        }
        boolean isEdit = false;
        MediaWorkItem workItem = mediaWorkView.getItemValue();
        // 文本是否输入
        String desc = workItem.getDesc();
        // Any one of non-empty text, a recording, an image or a video counts as input.
        isEdit = !TextUtils.isEmpty(desc) || workItem.getAudioList().size() > 0 || workItem.getImageList().size() > 0 || workItem.getVideoList().size() > 0;
        return isEdit;
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only when something would be lost. Confirming finishes without
        // saving; the other button leaves the user on the page.
        if (checkEditContent()) {
            DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork),
                    new DialogUtil.AlertDialogListener() {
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

    /**
     * 停止语音和音乐的播放
     */
    private void stopAutioPlay() {
        // 通知正在播放的后台音乐停止
        Intent stopIntent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY");
        sendBroadcast(stopIntent);
        // 正在播放的语音消息停止
        VoicePlayerManager.getInstance().stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both photo request codes share one handler, which tells them apart by requestCode.
        switch (requestCode) {
            case SELETE_PHOTO_FRIST:
            case SELETE_PHOTO:
                selectPhotoFinish(requestCode, resultCode, data);
                break;
            case EDIT_PHOTO: // 图片编辑
                editPhotoFinish(resultCode, data);
                break;
            case SELETE_VIDEO: // 视频
                selectVideoResult(resultCode, data);
                break;
            case PLAY_VIDEO: // 视频播放
                // 播放完成 发送播放结束广播
                Intent stopIntent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
                sendBroadcast(stopIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests and any voice playback are stopped when the page is destroyed.
        PridazaClient.cancel(this);
        VoicePlayerManager.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, the screen stays on only while this page is in the
        // foreground.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    /**
     * 获取WakeLock 保持屏幕常亮
     */
    private void acquireWakeLock() {
        // The lock is created lazily; since releaseWakeLock nulls it, each resume builds and
        // acquires a fresh one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    /**
     * 释放WakeLock
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
