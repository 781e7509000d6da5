/*
 * Plays one or more videos in a player view, taking a list of VideoItem entries, a start index and
 * a loop flag from the launching Intent. It sends a MUSIC_TEMP_PLAY broadcast on create and
 * MUSIC_TEMP_PLAY_FINISH on destroy. onCreate wires the views, the media controller and an episode
 * list, then calls playVideo to load the item at currentVideoPos. Picking an episode, finishing in
 * loop mode, or restoring state each go back through playVideo, which also tells the list adapter
 * which row to highlight. The controller's show and hide callbacks drive the top bar and the two
 * buttons, and the paused position is saved in the instance state and sought back to in onResume.
 */
package com.norvetra.activity.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eduhdsdk.R;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微课视频播放
 */
public class VideoPlayActivity2 extends BaseActivity implements PLOnErrorListener, PLOnPreparedListener, PLOnCompletionListener, PLOnInfoListener {
	
    private String TAG = "VideoPlayActivity";

    private LinearLayout loadLayout; // 加载状态布局

    private TextView loadStateView; // 加载状态提示

    private PLVideoView videoView; // 播放器view

    private MediaController mMediaController;

    private ArrayList<VideoItem> videoList;

    private boolean mLoopPlay; // 是否循环播放

    /**
     * -1 means there is nothing to restore; onResume seeks only when this is zero or more and then
     * resets it.
     */
    private long mPositionWhenPaused = -1; // 播放器暂停或者home时的位置

    private final String PAUSE_POSITION = "pause_position";

    private RelativeLayout mTopBarLayout;

    private TextView videoTitleText;

    private ImageView orientationVideo; // 横竖屏切换按钮

    private ImageView selectPart; // 选集按钮

    private LinearLayout videoPartLayout; // 选集布局

    private RecyclerView recyclerView;


    /**
     * Index into videoList of the item now playing; it starts from the position extra (default 0)
     * and changes on episode clicks and state restore.
     */
    private int currentVideoPos;

    RecyclerGridViewAdapter adapter;


    /**
     * Single-video launch without looping; delegates to the four-argument overload with loop
     * false.
     */
    public static void startPlayVideo(Context context, String videoUrl, String title) {
        startPlayVideo(context, videoUrl, title, false);
    }

    /**
     * Wraps the one URL and title in a one-element list so the activity always reads the same
     * VideoList extra; no position is set, so playback starts at index 0.
     */
    public static void startPlayVideo(Context context, String videoUrl, String title, boolean loop) {
        Intent intent = new Intent(context, VideoPlayActivity2.class);
        ArrayList<VideoItem> videoItem = new ArrayList<>();
        videoItem.add(new VideoItem(title, videoUrl));
        intent.putParcelableArrayListExtra("VideoList", videoItem);
        intent.putExtra("LoopPlay", loop);
        context.startActivity(intent);
    }


    /**
     * position must be a valid index of videoItems, since playVideo calls get with it; LoopPlay is
     * not set, so onCreate reads false and the activity finishes when that video ends.
     */
    public static void startPlayVideo(Context context, int position, ArrayList<VideoItem> videoItems) {
        Intent intent = new Intent(context, VideoPlayActivity2.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("VideoList", videoItems);
        context.startActivity(intent);
    }

    /**
     * Same single-item list as the other launch, but started with startActivityForResult so the
     * caller is called back with requestCode; LoopPlay is not set, so looping is off.
     */
    public static void startPlayVideo(Activity activity, int requestCode, String videoUrl, String title) {
        Intent intent = new Intent(activity, VideoPlayActivity2.class);
        ArrayList<VideoItem> videoItem = new ArrayList<>();
        videoItem.add(new VideoItem(title, videoUrl));
        intent.putParcelableArrayListExtra("VideoList", videoItem);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void main() {
    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			// Status bar colouring needs API 21; the try block prints any failure here instead of
			// letting it stop the activity.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = VideoPlayActivity2.this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.black));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        
        currentVideoPos = getIntent().getIntExtra("position", 0);
        
        videoList = getIntent().getParcelableArrayListExtra("VideoList");
        mLoopPlay = getIntent().getBooleanExtra("LoopPlay", false);
        
        // An absent or empty list leaves nothing to play, so the activity shows a toast and closes
        // before inflating any layout; the null checks in onDestroy cover this path.
        if (videoList == null || videoList.size() == 0) {
            Helper.toast(this, getString(com.pridaza.chs.R.string.video_address_null));
            finish();
            return;
        }
        setContentView(com.pridaza.chs.R.layout.video_play);

        mTopBarLayout = (RelativeLayout) findViewById(com.pridaza.chs.R.id.video_play_topbar);

        videoTitleText = (TextView) findViewById(com.pridaza.chs.R.id.video_title);
        findViewById(com.pridaza.chs.R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        loadLayout = (LinearLayout) findViewById(com.pridaza.chs.R.id.loading_layout);
        loadStateView = (TextView) findViewById(com.pridaza.chs.R.id.loading_state);

        videoPartLayout = (LinearLayout) findViewById(com.pridaza.chs.R.id.part_panel);
        selectPart = (ImageView) findViewById(com.pridaza.chs.R.id.select_part);
        recyclerView = (RecyclerView) findViewById(com.pridaza.chs.R.id.recyclerview);

        orientationVideo = (ImageView) findViewById(com.pridaza.chs.R.id.orientation_video);
        orientationVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reading is only logged; the branch below asks isLandscape again.
                int orientation = getResources().getConfiguration().orientation;
                Helper.log(TAG, "orientation:" + orientation);
                // Toggles by requesting the opposite fixed orientation, so after the first tap the
                // screen no longer follows the sensor.
                if (VideoPlayActivity2.this.isLandscape()) {
                    VideoPlayActivity2.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    VideoPlayActivity2.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                initStateBar();

            }
        });

        // Opening the episode panel hides the top bar, both buttons and the controller so nothing
        // overlaps the list.
        selectPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity2.this.videoPartLayout.setVisibility(View.VISIBLE);
                mTopBarLayout.setVisibility(View.INVISIBLE);
                orientationVideo.setVisibility(View.INVISIBLE);
                selectPart.setVisibility(View.INVISIBLE);
                mMediaController.hide();
            }
        });

        // A tap on the panel itself closes it; taps on a row go to that row's ViewHolder instead.
        videoPartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity2.this.videoPartLayout.setVisibility(View.GONE);
            }
        });
        // With one video there is nothing to choose, so the button and panel are removed;
        // setVideoMenuVisiable keeps the button gone by the same size test.
        if (videoList.size() == 1) {
            selectPart.setVisibility(View.GONE);
            videoPartLayout.setVisibility(View.GONE);
        }
        videoView = (PLVideoView) findViewById(com.pridaza.chs.R.id.video_play_view);
//      设置监听
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {

            }
        });

        mMediaController = new MediaController(this);
        // The top bar and the buttons follow the controller: they are shown together and hidden
        // together.
        mMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                mTopBarLayout.setVisibility(View.VISIBLE);
                setVideoMenuVisiable(true);
            }
        });

        mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                mTopBarLayout.setVisibility(View.INVISIBLE);
                setVideoMenuVisiable(false);
            }
        });

        videoView.setMediaController(mMediaController);


        // The player shows loadLayout while buffering; this is the same layout that playVideo,
        // onPrepared and onError update.
        videoView.setBufferingIndicator(loadLayout);

        videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_FIT_PARENT);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A 1 px drawable in the white colour divides the episode rows.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ContextCompat.getColor(this, com.pridaza.chs.R.color.white));
        divider.setSize(0, 1);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the starting index so the first highlighted row matches the first video
        // played.
        adapter = new RecyclerGridViewAdapter(videoList, currentVideoPos);
        recyclerView.setAdapter(adapter);

        // This must come after the adapter is set, since playVideo calls
        // adapter.updateCurrentPlayVideo.
        playVideo();
    }

    /**
     * On API 21 and up, sets the decor view's system UI flags from the current configuration
     * orientation; the orientation button calls it right after requesting a new orientation.
     */
    private void initStateBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            int orientation = getResources().getConfiguration().orientation;
            Helper.log(TAG, "orientation:" + orientation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            }
        }

    }

    private void playVideo() {
        // currentVideoPos must lie within videoList, or get throws.
        VideoItem videoItem = videoList.get(currentVideoPos);
        String videoUrl = videoItem.getVideoUrl();
        // A local copy wins: an item whose playPath names an existing file plays that file, while
        // a blank path or a missing file falls back to the URL.
        if (!TextUtils.isEmpty(videoItem.getPlayPath()) && new File(videoItem.getPlayPath()).exists()) {
            videoUrl = videoItem.getPlayPath();
        }

        Helper.log(TAG, "VideoUrl:"+videoUrl);
        // The loading text stays until onPrepared hides the layout or onError replaces the text.
        loadStateView.setText(com.pridaza.chs.R.string.video_loading);
        loadLayout.setVisibility(View.VISIBLE);
        adapter.updateCurrentPlayVideo(currentVideoPos);
        videoTitleText.setText(videoItem.getTitle());
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }

    /**
     * Runs after onCreate when the activity is recreated. It restores the paused position for
     * onResume and the list, and restarts playback only when the saved index differs from the
     * Intent's: with an Intent index of 0 and episode 2 chosen before recreation, restoredPos 2
     * replays item 2, while a saved 0 leaves the onCreate playback alone.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPositionWhenPaused = savedInstanceState.getLong(PAUSE_POSITION, -1);
        int restoredPos = savedInstanceState.getInt("position", 0);
        videoList = savedInstanceState.getParcelableArrayList("videoList");
        if (restoredPos != currentVideoPos) {
            currentVideoPos = restoredPos;
            playVideo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position is captured at save time so that onResume after recreation can seek back to it.
        mPositionWhenPaused = videoView.getCurrentPosition();
        outState.putLong(PAUSE_POSITION, mPositionWhenPaused);
        outState.putParcelableArrayList("videoList", videoList);
        outState.putInt("position", currentVideoPos);
    }


    /**
     * Pauses the current stream before playVideo swaps the path, closes the panel, and brings back
     * the top bar that opening the panel hid.
     */
    private void onClickVideoItem(int pos) {
        currentVideoPos = pos;
        videoView.pause();
        videoPartLayout.setVisibility(View.GONE);
        mTopBarLayout.setVisibility(View.VISIBLE);
        playVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.log("onResume mPositionWhenPaused:" + mPositionWhenPaused);
        // Seeks once to the saved position, then clears it to -1 so a later resume without a new
        // save does not jump back.
        if (mPositionWhenPaused >= 0) {
            videoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }

        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the controller's window from getWindow_2 before pausing, so it is not left over
        // the paused activity.
        mMediaController.getWindow_2().dismiss();
        videoView.pause();
    }

    @Override
    public void onPrepared(int i) {
        Helper.log(TAG,"onPrepared:"+i);
        mTopBarLayout.setVisibility(View.VISIBLE);
        loadStateView.setText("");
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion() {
        loadStateView.setText("");
        Helper.log(TAG, "onCompletion:");
        loadLayout.setVisibility(View.GONE);
        if (mLoopPlay) {
            playVideo();
        } else {
            finish();
        }

    }

    @Override
    public boolean onError(int i) {
        Helper.log(TAG,"onError:"+i);
        loadStateView.setText(getString(com.pridaza.chs.R.string.video_error));
        loadLayout.setVisibility(View.VISIBLE);
        mTopBarLayout.setVisibility(View.VISIBLE);
        setVideoMenuVisiable(true);
        return true;
    }

    /**
     * The orientation button follows the flag; the episode button needs both the flag and more
     * than one item, so a one-item list keeps it GONE even when visiable is true.
     */
    private void setVideoMenuVisiable(boolean visiable) {
        orientationVideo.setVisibility(visiable ? View.VISIBLE : View.GONE);
        selectPart.setVisibility((videoList.size() > 1 && visiable) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (videoPartLayout.getVisibility() ==View.VISIBLE) {
            videoPartLayout.setVisibility(View.GONE);
        } else {
            if (isLandscape()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }

    }


    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        Helper.log(TAG, "orientation:" + orientation);

        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The null checks cover the early finish in onCreate, where the views were never found; the
     * finish broadcast is sent in either case.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        super.onDestroy();
    }

    /**
     * Lists the video titles and colours the row at currentPosition as selected; it holds the same
     * list the activity plays from.
     */
    class RecyclerGridViewAdapter extends RecyclerView.Adapter {
        List<VideoItem> videoItemList;
        int currentPosition;

        public RecyclerGridViewAdapter(List<VideoItem> list, int position) {
            videoItemList = list;
            currentPosition = position;
        }

        /**
         * Redraws every row, because both the old and the new highlighted row change colour.
         */
        public void updateCurrentPlayVideo(int position) {
            currentPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.pridaza.chs.R.layout.video_part_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            if (currentPosition == position) {
                viewHolder.textView.setTextColor(getResources().getColor(com.pridaza.chs.R.color.video_selected));
            } else {
                viewHolder.textView.setTextColor(getResources().getColor(com.pridaza.chs.R.color.white));
            }
            viewHolder.textView.setText(videoItemList.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return videoItemList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textView;


            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The title id comes from the com.eduhdsdk R class imported at the top, while the
                // row layout comes from com.pridaza.chs.
                textView = (TextView) itemView.findViewById(R.id.title);
            }

            @Override
            public void onClick(View v) {
                Helper.log(TAG,"onClickVideoItem:"+getAdapterPosition() +" "+videoItemList.get(currentPosition).getTitle() );
                // getAdapterPosition gives the row's current index, which onClickVideoItem uses
                // directly as the new currentVideoPos.
                VideoPlayActivity2.this.onClickVideoItem(getAdapterPosition());
            }
        }
    }


    @Override
    public void onInfo(int i, int i1) {
        switch (i) {
            case PLOnInfoListener.MEDIA_INFO_BUFFERING_START: // 开始缓冲 停止播放
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        videoView.pause();
                    }
                }
                loadStateView.setText(getString(com.pridaza.chs.R.string.video_buffering_start));
                break;
            case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
            case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                videoView.start();
                break;
            case MEDIA_INFO_AUDIO_RENDERING_START:
                break;
            default:
                break;
        }
    }
    
}
