/*
 * Full-screen video player built on TVideoView. The static starters pack one or more VideoItems,
 * plus optional loop and position extras, into the intent. onCreate checks the list, picks one
 * entry, sets up the view and starts playback. Pause, resume and destroy are forwarded to the
 * view. Window full-screen flags follow the device orientation, and the view's direction and back
 * callbacks rotate between portrait and landscape. The back key leaves the screen only from
 * portrait.
 */
package com.norvetra.activity.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.eduhdsdk.R;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.view.videoplay.TVideoView;

import java.util.ArrayList;

/**
 * Plays the entry of the "VideoList" extra at the "position" extra (the first entry when no
 * position is given). Background music is paused and resumed around
 * the activity's lifetime through broadcasts.
 */
public class VideoPlayActivity extends BaseActivity implements TVideoView.IVideoPlayListener{

    private String TAG ="VideoPlayActivity";
    private TVideoView videoView;
    private ArrayList<VideoItem> videoList;
    private VideoItem videoItem;
    /**
     * Read from the LoopPlay extra; when true, reaching the end replays the same item instead of
     * finishing.
     */
    private boolean mLoopPlay;

    /**
     * 播放视频
     */
    public static void startPlayVideo(Context context, String title, String url,boolean loopPlay){
        // The single URL is wrapped in a one-element list without a position, so onCreate plays
        // index 0.
        Intent intent =new Intent(context,VideoPlayActivity.class);
        ArrayList<VideoItem> videoItems =new ArrayList<>();
        videoItems.add(new VideoItem(title,url));
        intent.putParcelableArrayListExtra("VideoList", videoItems);
        intent.putExtra("LoopPlay",loopPlay);
        context.startActivity(intent);
    }

    /**
     * 播放视频
     */
    public static void startPlayVideo(Context context, String title, String url){
       // Plays once, then finishes.
       startPlayVideo(context,title,url,false);
    }

    /**
     *播放视频
     */
    public static void startPlayVideo(Context context, int position, ArrayList<VideoItem> arrayList){
        // position must be a valid index into arrayList. LoopPlay is absent, so looping is off.
        Intent intent =new Intent(context,VideoPlayActivity.class);
        intent.putExtra("position",position);
        intent.putParcelableArrayListExtra("VideoList",arrayList);
        context.startActivity(intent);
    }

    /**
     * 播放视频
     */
    public static void startPlayVideo(Activity context,int requestCode, String title, String url){
        // Launched for a result under requestCode. Looping is off, because LoopPlay is not set.
        Intent intent =new Intent(context,VideoPlayActivity.class);
        ArrayList<VideoItem> videoItems =new ArrayList<>();
        videoItems.add(new VideoItem(title,url));
        intent.putParcelableArrayListExtra("VideoList", videoItems);
        context.startActivityForResult(intent,requestCode);
    }

   @SuppressLint("NewApi")
   @Override protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       // On API 21 and above the status bar is drawn black. Any exception is caught, so a failure
       // here does not stop playback from starting.
       try{
           if(Build.VERSION.SDK_INT>=21){
               Window window = getWindow();
               window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
               window.setStatusBarColor(getResources().getColor(R.color.black));
           }
       }catch (Exception e){
           e.printStackTrace();
       }
       // Window flags are set for the current orientation before the layout is attached.
       initStateBar();
       // The broadcast is sent before the list is checked. The early-finish path still reaches
       // onDestroy, which sends the matching finish broadcast.
       sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));

       videoList = getIntent().getParcelableArrayListExtra("VideoList");
       mLoopPlay=getIntent().getBooleanExtra("LoopPlay",false);
       // A missing or empty list shows a toast and ends the activity without creating the video
       // view.
       if (videoList==null || videoList.size()==0){
           Helper.toast(this,getString(com.pridaza.chs.R.string.video_address_null));
           finish();
           return;
       }


       // Only the entry at "position" is played. The other list entries are not advanced to.
       videoItem =videoList.get(getIntent().getIntExtra("position",0));
       setContentView(com.pridaza.chs.R.layout.videoplay_layout);
       videoView = (TVideoView) findViewById(com.pridaza.chs.R.id.video_view);
       // The listener is registered before play, so back, finish and rotation callbacks come back
       // to this activity.
       videoView.setVideoListener(this);
       videoView.setTitle(videoItem.getTitle());
       videoView.play(videoItem.getVideoUrl());

    }

    private void initStateBar(){
        // Landscape adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and portrait removes both. Any
        // other orientation value leaves the flags unchanged.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // ANDing with the complement clears only the full-screen bit and keeps every other
            // flag already set.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void main() {
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys are the lowercase ones written by onSaveInstanceState, not the VideoList
        // intent extra.
        videoList = savedInstanceState.getParcelableArrayList("videoList");
        videoItem = savedInstanceState.getParcelable("videoItem");
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("videoList",videoList);
        outState.putParcelable("videoItem",videoItem);
    }

    @Override
    public void onBackPressedVideo() {
        onBackPressed();
    }

    @Override
    public void onPlayFinishVideo() {
        // Looping resets the title and plays the same videoItem URL again; otherwise the activity
        // finishes.
        if(mLoopPlay){
            videoView.setTitle(videoItem.getTitle());
            videoView.play(videoItem.getVideoUrl());
        }else{
            finish();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window flags are reapplied so full-screen mode tracks the new orientation.
        initStateBar();
    }

    @Override
    public void onDirectionChange() {
        int orientation = getResources().getConfiguration().orientation;
            Helper.log(TAG, "orientation:" + orientation);
        // Requests the opposite orientation, for example landscape becomes portrait. The flags
        // then update through onConfigurationChanged.
        if (isLandscape()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override public void onBackPressed() {
        // In landscape, back first rotates to portrait; a second press in portrait finishes.
        if (isLandscape()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            finish();
        }

    }

    private boolean isLandscape(){
        int orientation = getResources().getConfiguration().orientation;
        Helper.log(TAG, "orientation:" + orientation);
        if (orientation== Configuration.ORIENTATION_LANDSCAPE){
            return true;
        }else {
            return false;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and resumed together with the activity.
        videoView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override protected void onDestroy() {
        // videoView is null when onCreate finished early because there was no video
        if (videoView != null) {
            videoView.onDestroy();
        }
        // The finish broadcast is sent on every destroy, including the early exit when the list
        // was empty.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        super.onDestroy();
    }

}
