/*
 * Runs the in-app media picker flow and returns the chosen media to its caller. Intent extras set
 * the pick count, the recording limit and the select type. The activity then shows a
 * FolderListFragment and, when a real folder is tapped, a FileItemFragment, both reporting back
 * through the OnClickFolderListener and OnClickMediaListener callbacks. Photos are compressed with
 * ScalePhoto and videos with VideoCompressionUtil, after which setImageSelectResult or
 * setVideoSelectResult sets RESULT_OK and finishes. tempPath links a camera launch to its
 * onActivityResult, so it is written before each capture and kept in the saved instance state.
 */
package com.norvetra.util.imageselect;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.view.CustomProgressDialog;
import com.pridaza.chs.R;
import com.netcompss.loader.VideoCompressionUtil;

import java.io.File;
import java.util.ArrayList;

public class SelectPhotoActivity extends BaseFragmentActivity implements OnClickFolderListener,OnClickMediaListener {

    /**
     * Limit in whole minutes, checked in selectVideoFinish; a duration that reaches it is
     * rejected.
     */
    private int SELECT_VIDEO_MAX_LENGTH = 5;
    public static final String SELECT_VIDEO = "select_video";
    public static final String SELECT_IMAGES = "select_images";
    public static final String MAX_NUMBER = "MaxNumber";
    public static final String VIDEO_MAX_DURATION = "video_max_duration";
    public static final String SELECT_TYPE = "select_type";
    private static final int PHOTO_CAPTURE_CODE  = 101;
    private static final int VIDEO_CAPTURE_CODE  = 102;
    private VideoCompressionUtil compressionUtil;
    /**
     * Recording limit in seconds, read from VIDEO_MAX_DURATION and passed on as
     * EXTRA_DURATION_LIMIT.
     */
    private int videoMaxDraution = 2*60;
    /**
     * Output file of the pending camera capture, set in openCamera or openVideo and read back in
     * onActivityResult.
     */
    private String  tempPath;
    private int  maxNumber;
    private int selectType = SelectType.IMAGE.value;
    /**
     * Progress dialog of the running video compression. It is null when none is shown, and
     * startCompressVideo checks that to decide whether to create one.
     */
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.image_select_activity);
        // Missing extras fall back to one item, 120 seconds of recording and image mode.
        maxNumber = getIntent().getIntExtra(MAX_NUMBER, 1);
        videoMaxDraution = getIntent().getIntExtra(VIDEO_MAX_DURATION, 2*60);
        selectType = getIntent().getIntExtra(SELECT_TYPE, SelectType.IMAGE.value);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void checkStoragePermission() {
        // No check is done here; the folder list is shown directly.
        startFragment();
    }


    private void startFragment(){
        FolderListFragment imageFileFragment = FolderListFragment.getInstance(selectType,this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content,imageFileFragment);
        // This back stack entry makes the folder list count as one entry, so onBackPressed pops
        // only when a file list sits above it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void selectImageFinish(final ArrayList<FileItem> FileItems) {
            FileManager fileManager = FileManager.getInstance();
            // photoSize is the number of compress results to wait for. The result is set once that
            // many onSuccess calls have arrived, for example after the third one for three picks.
            final int photoSize = FileItems.size();
            final ArrayList<FileItem> photoList = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            // This loop only logs file sizes and collects the paths handed to ScalePhoto.
            for(FileItem item:FileItems){
                Helper.log("selectImage :" + item.getPath() + "  " +fileManager.formatFileSize(new File(item.getPath()).length()));
                paths.add(item.getPath());
            }

            final CustomProgressDialog mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("正在处理...");
            mProgressDialog.show();

            ScalePhoto.toCompress(this,paths,new ScalePhoto.ICompressListener(){
                @Override
                public void onStart() {
                    Helper.log("selectImage onStart");
                }

                @Override
                public void onSuccess(File file) {
                    FileItem fileItem = new FileItem();
                    fileItem.setPath(file.getPath());
                    photoList.add(fileItem);
                    if(photoList.size() == photoSize){
                        mProgressDialog.dismiss();
                        for(FileItem item:photoList){
                            Helper.log("selectImage onSuccess:" + item.getPath() + "  " + FileManager.getInstance().formatFileSize(new File(item.getPath()).length()));
                        }
                        setImageSelectResult(photoList);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Helper.log("selectImage onError");
                    // On error the dialog closes but no result is set, so the activity stays open
                    // on the picker.
                    mProgressDialog.dismiss();
                }


            });
    }

    @Override
    public void selectVideoFinish(FileItem fileItem) {
        // changeMinute treats the value as milliseconds: 300000 gives 5 and is rejected, while
        // 299999 gives 4 and goes on to compression.
        if(changeMinute(fileItem.getDuration()) >= SELECT_VIDEO_MAX_LENGTH){
            Helper.toast(this,getString(R.string.video_duration_over));
            return;
        }
        fileItem.setThumbnailPath(MediaUtil.getVideoThumbnail(this,fileItem.getPath(),fileItem.getId()));
        startCompressVideo(fileItem);
    }

    @Override
    public void onClickFolder(FolderInfo folder) {
        // The capture entries added by FolderListFragment open the camera. Any other folder opens
        // its file list with maxNumber as the pick limit.
        if(folder.getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH){
            startImageCapture();
        }else if(folder.getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO){
            startVideoCapture();
        }else{
            FileItemFragment imageFileFragment = FileItemFragment.getInstance(folder,maxNumber,this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            transaction.replace(R.id.content, imageFileFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private int changeMinute(int mis){
        return mis / 1000 / 60;
    }

    private void startImageCapture(){
        // openCamera runs only from the accept callback, after CAMERA permission is granted.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                openCamera();
            }
        }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA);
    }

    private void startVideoCapture(){
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                    openVideo();
            }
        }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA);
    }

    private void openCamera() {
        // tempPath is set before launching so onActivityResult knows which file the camera wrote.
        tempPath = Helper.getTempImagePath();
        File mPhotoFile = new File(tempPath);

        Uri mCurPhotoUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            mCurPhotoUri = FileProvider.getUriForFile(this, getPackageName()+".provider", mPhotoFile);
        } else {
            mCurPhotoUri = Uri.fromFile(mPhotoFile);
        }

        Intent getImageByCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCurPhotoUri);
        startActivityForResult(getImageByCamera, PHOTO_CAPTURE_CODE);
    }

    private void openVideo() {
        // Paired with the finish broadcast that onActivityResult sends for every video capture
        // result, cancelled ones included.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        tempPath = Helper.getTempVideoPath();
        File mPhotoFile = new File(tempPath);
        Uri mCurPhotoUri;
        if (Build.VERSION.SDK_INT >= 24) {
            mCurPhotoUri = FileProvider.getUriForFile(this, getPackageName()+".provider", mPhotoFile);
        } else {
            mCurPhotoUri = Uri.fromFile(mPhotoFile);
        }
        Intent getImageByCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxDraution);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCurPhotoUri);
        startActivityForResult(getImageByCamera, VIDEO_CAPTURE_CODE);
        // The limit is shown in whole minutes by integer division, so 120 seconds shows 2 and 90
        // shows 1.
        Helper.toast(this,String.format(getString(R.string.record_video_maxtime),videoMaxDraution/60));
    }

    /**
     * 跳过压缩，直接返回录制的视频
     */
    private void skipVideoCompress(FileItem fileItem){
        Helper.log("video path:" + Helper.getTempVideoPath().toString());
        // The recorded file is returned as is, with only its thumbnail resolved.
        fileItem.setThumbnailPath(MediaUtil.getVideoThumbnail(this,fileItem.getPath(),fileItem.getId()));
        setVideoSelectResult(fileItem);
    }

    /**
     * synchronized stops two calls on this activity from racing on mProgressDialog and
     * compressionUtil. An existing dialog is reused instead of a second one being opened.
     */
    private synchronized void startCompressVideo(final FileItem fileItem){
        if(mProgressDialog == null ){
            mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog stops the compression, and clearing the field lets the
                    // next call build a fresh dialog.
                    compressionUtil.exit(SelectPhotoActivity.this);
                    mProgressDialog = null;
                }
            });
            mProgressDialog.setTitle(String.format(getString(R.string.compressing),0));
            mProgressDialog.show();
        }
        // Compressed output goes to a temp video path; the FileItem keeps its original path until
        // onSuccess.
        String tempVideoPath = Helper.getTempVideoPath();
        Helper.log("video path:" + tempVideoPath.toString());
        fileItem.setThumbnailPath(MediaUtil.getVideoThumbnail(this,fileItem.getPath(),fileItem.getId()));
        compressionUtil = new VideoCompressionUtil(this, fileItem.getPath(), tempVideoPath, new VideoCompressionUtil.VideoCompressionListener() {
            @Override
            public void onProgress(int progress) {
                if ( mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.setTitle(String.format(getString(R.string.compressing),progress));
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String out, String outPath) {
                if ( mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // From here the result points at the compressed file.
                fileItem.setPath(outPath);
                setVideoSelectResult(fileItem);
            }
            @Override
            public void onFailed() {
                Helper.log( " Compression Error");
                if ( mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // On failure the uncompressed original is returned, so the caller still gets a
                // video.
                setVideoSelectResult(fileItem);
            }
        });
        compressionUtil.compress();
    }

    private void onSelectResult(String address) {
        // Compresses the single captured photo, whose compressed path serves as both path and
        // thumbnail. An error only logs, which leaves the activity open.
        ScalePhoto.toCompress(this,address,new ScalePhoto.ICompressListener(){
            @Override
            public void onStart() {
                Helper.log("selectImage onStart");
            }

            @Override
            public void onSuccess(File file) {
                ArrayList<FileItem> fileItems = new ArrayList<>();
                FileItem fileItem = new FileItem();
                fileItem.setPath(file.getPath());
                fileItem.setThumbnailPath(file.getPath());
                fileItems.add(fileItem);
                setImageSelectResult(fileItems);
            }

            @Override
            public void onError(Throwable e) {
                Helper.log("selectImage onError");
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                onSelectResult(tempPath);
            }
        }else if( requestCode == VIDEO_CAPTURE_CODE){
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            if (resultCode == RESULT_OK) {
                FileItem fileItem = new FileItem();
                fileItem.setPath(tempPath);
                // Recordings on this one device model skip compression and are returned directly;
                // all others go through startCompressVideo.
                if(Build.MODEL.equals("LON-AL00")){
                    skipVideoCompress(fileItem);
                }else{
                    startCompressVideo(fileItem);
                }
            }
        }
    }

    @Override
    public void onClickFileItem(FileItem fileItem,ArrayList<FileItem> selectItems) {

    }

    private void setVideoSelectResult(FileItem fileItem){
        Intent intent = new Intent();
        // The caller reads a video under SELECT_VIDEO and images under SELECT_IMAGES.
        intent.putExtra(SELECT_VIDEO, fileItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setImageSelectResult(ArrayList<FileItem> fileItems){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(SELECT_IMAGES, fileItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // maxNumber, selectType and the pending capture path are carried across recreation.
        outState.putInt(MAX_NUMBER, maxNumber);
        outState.putString("temp_path", tempPath);
        outState.putInt(SELECT_TYPE,selectType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys fall back to the same defaults as onCreate.
        maxNumber = savedInstanceState.getInt(MAX_NUMBER, 1);
        selectType = savedInstanceState.getInt(SELECT_TYPE,SelectType.IMAGE.value);
        tempPath = savedInstanceState.getString("temp_path");
    }



    @Override
    public void onBackPressed() {
        // More than one entry means a file list sits on top of the folder list. Popping then
        // returns to the folders, for example a count of 2 becomes 1, while at a count of 1 the
        // activity finishes with RESULT_CANCELED.
        if(getSupportFragmentManager().getBackStackEntryCount()>1){
            getSupportFragmentManager().popBackStack();
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
