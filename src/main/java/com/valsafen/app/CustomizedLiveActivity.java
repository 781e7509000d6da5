/*
 * Hosts a live-class player screen: it reads a play URL and nickname from the launching Intent,
 * wires JCloudLiveView callbacks for status, chat and votes, then starts the stream. Chat arrives
 * as two lists (all messages and teacher-only) that the ChatAdapter holds by reference, and a
 * two-tab bar switches which one the adapter shows. Orientation drives full-screen state: a tap
 * requests a rotation, then onConfigurationChanged hides or shows chat and buttons and updates the
 * player and AnswerUtil. Hand-up first checks record-audio and camera permissions, either
 * prompting or pointing to app settings before calling the player.
 */
package com.valsafen.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.duobeiapp.R;
import com.valsafen.duobeiapp.live.adapter.ChatAdapter;
import com.valsafen.duobeiapp.live.widget.AnswerUtil;
import com.valsafen.duobeiapp.live.widget.JCloudLiveView;
import com.lanberio.bean.ChatBean;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomizedLiveActivity extends Activity implements View.OnClickListener {


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; both
     * sides must use this same value.
     */
    private static final int REQUEST_RECORD_CAMERA = 100;
    /**
     * Intent extra keys shared by startCustomizedActivity, which writes them, and getIntnetEx,
     * which reads them.
     */
    private static final String URL = "play_url";
    private static final String NICK_NAME = "nickname";
    /**
     * Checked and cleared on resume; accountRepeatLogin sets it back to true just before
     * finishing.
     */
    private boolean isFirstRunning = true;

    /**
     * Bound in initView; onStart, onResume and onPause forward the lifecycle to it, so initView
     * must have run before onStart.
     */
    private JCloudLiveView mPlayerView;
    /**
     * Application context rather than the activity, used for toasts and for the chat adapter.
     */
    private Context mContext;

    private ProgressBar load;
    private View chatLayout;
    private EditText msgEditText;  // 消息输入框
    private ImageView portraitBackBtn;  // 返回按钮
    private ImageView portraitFullScreenBtn;  // 全屏按钮
    private ListView chatListView;
    private RelativeLayout mRlrootlayout;
    private ImageButton mAnswerButton;//答题按钮
    private ImageButton mHandUpButton;//举手按钮
    ChatAdapter adapter;

    private String playUrl = null;
    private String nickName = null;
    /**
     * Both lists are handed to ChatAdapter by reference in initData, so they are only changed in
     * place with clear and addAll; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<ChatBean> allChatList = new ArrayList<ChatBean>();
    private List<ChatBean> teacherList = new ArrayList<ChatBean>();
    private CommonTabLayout tabLayout_3;
    //标题文字
    private String[] mTitles = {"全部消息", "只看老师"};
    /**
     * Filled with one TabEntity per title in initData; tab position 0 matches the first title.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * True while landscape. It is set when a rotation is requested and set again in
     * changeScreen(Configuration), and it is passed on to AnswerUtil each time.
     */
    private boolean isfullScreen = false;
    /**
     * True between voteStart and voteClose; in portrait it decides whether the answer button comes
     * back.
     */
    private boolean isVoting = false;

    /**
     * Player status callbacks. The spinner shows while loading and hides on either connect success
     * or failure; the live-state callbacks only show a toast. `load` is bound in initView, which
     * runs before startLive.
     */
    JCloudLiveView.ICloudLiveListener liveListener = new JCloudLiveView.ICloudLiveListener() {
        @Override
        public void onLoading() {
            load.setVisibility(View.VISIBLE);
        }

        @Override
        public void connectFail(String eventCode) {
            load.setVisibility(View.GONE);
        }

        @Override
        public void connectSuccess() {
            load.setVisibility(View.GONE);
        }

        @Override
        public void onLiveUnStart() {
            Toast.makeText(mContext,"直播未开始",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLiveStart() {
            Toast.makeText(mContext,"老师已上线",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLiveWaiting() {
            Toast.makeText(mContext,"老师正在准备课件",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLiveLeave() {
            Toast.makeText(mContext,"老师暂时离开",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLiveEnd() {
            Toast.makeText(mContext,"直播已结束",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void accountRepeatLogin() {
            Toast.makeText(mContext,"你的账号在其他地方登录",Toast.LENGTH_SHORT).show();
            // The guard skips a second finish while the activity is already finishing;
            // isFirstRunning is reset before finish.
            if(!isFinishing()) {
                isFirstRunning = true;
                finish();
            }
        }

        @Override
        public void requestCameraRermission() {

        }

        @Override
        public void requestMicRermission() {

        }

        @Override
        public void onlinePeople(int count) {
            // The view is looked up on every count update instead of being cached in a field.
            TextView peopleCount = ((TextView) findViewById(R.id.person_online_tv));
            peopleCount.setText("在线人数：" + count);
        }
    };

    // 答题工具类
    AnswerUtil answerUtil;
    /**
     * Passes an answer submitted through AnswerUtil back to the player as a vote id.
     */
    AnswerUtil.IAnswerListener answerListener = new AnswerUtil.IAnswerListener() {
        @Override
        public void onSubmitVote(int voteId) {
            mPlayerView.setVote(voteId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the status bar is painted black; any exception from the window calls
        // is printed and ignored, so creation continues.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0xff000000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before setContentView so the fullscreen flags already match the orientation the
        // activity starts in.
        initStateBar();
        setContentView(R.layout.activity_customized_live);

        mContext = getApplicationContext();

        // Must run before initData, which passes playUrl and nickName to startLive.
        getIntnetEx();

        // Created before initView because initView calls setFullSreen on it when starting in
        // portrait.
        answerUtil = new AnswerUtil();
        answerUtil.init(CustomizedLiveActivity.this, answerListener);

        // Order matters: initView binds views and the player, initListener registers the chat,
        // status and vote callbacks, and initData creates the adapter and calls startLive last.
        initView();
        initListener();
        initData();

    }


    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
        if(isFirstRunning) {
            isFirstRunning = false;
        }
        // Each resume empties both chat lists and redraws, so old messages reappear only when
        // onRefreshMessage delivers lists again.
        allChatList.clear();
        teacherList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Clears keep-screen-on and pauses the player before super.onPause.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait and leaves full screen instead of leaving; only
        // in portrait does it reach the default behaviour, which finishes the activity.
        if(!getOrientation(this)) {
            isfullScreen = false;
            answerUtil.setFullSreen(isfullScreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int Code, KeyEvent event)
    {
        // In portrait, stops the player and shows the spinner, then lets super track the key, so
        // its release reaches onBackPressed.
        if (Code == KeyEvent.KEYCODE_BACK && getOrientation(this)) {
            load.setVisibility(View.VISIBLE);
            mPlayerView.onStopApi();
            return super.onKeyDown(Code, event);
        }
        return super.onKeyDown(Code, event);
    }
    /**
     * Either value is null if the caller did not set that extra, and it is passed unchanged to
     * startLive.
     */
    private void getIntnetEx() {
        Intent intent=getIntent();
        playUrl=intent.getStringExtra(URL);
        nickName=intent.getStringExtra(NICK_NAME);
    }

    public void initView() {
        mPlayerView = (JCloudLiveView) findViewById(R.id.j_cloud_live_view);
        // A portrait start forces the player and AnswerUtil out of full screen; a landscape start
        // does not set full screen here.
        boolean isPortrait = getOrientation(CustomizedLiveActivity.this);
        if(isPortrait)
        {
            answerUtil.setFullSreen(false);
            mPlayerView.actionFullscreen(false);
        }
        findViewById(R.id.send_btn).setOnClickListener(this);
        msgEditText = (EditText) findViewById(R.id.edit_view);
        portraitBackBtn = (ImageView) findViewById(R.id.portrait_back);
        portraitBackBtn.setOnClickListener(this);
        portraitFullScreenBtn = (ImageView) findViewById(R.id.portrait_fullScreen);
        portraitFullScreenBtn.setOnClickListener(this);
        portraitFullScreenBtn.setClickable(true);
        load = (ProgressBar) findViewById(R.id.load);
        chatLayout = findViewById(R.id.chat_layout);
        chatListView = (ListView) findViewById(R.id.chatList);
        mRlrootlayout = (RelativeLayout) findViewById(R.id.rl_roots);
        mRlrootlayout.setOnClickListener(this);
        mAnswerButton=(ImageButton) findViewById(R.id.ib_live_answer);
        mAnswerButton.setOnClickListener(this);
        mHandUpButton=(ImageButton) findViewById(R.id.ib_live_handup);
        mHandUpButton.setOnClickListener(this);
    }

    private void initListener() {

        // Each refresh replaces both lists wholesale with the player's copies, then scrolls the
        // list.
        mPlayerView.initChat(new JCloudLiveView.IChatMessageListener() {
            @Override
            public void onRefreshMessage(ArrayList<ChatBean> msg, ArrayList<ChatBean> teacherMsg) {
                allChatList.clear();
                allChatList.addAll(msg);
                adapter.notifyDataSetChanged();
                teacherList.clear();
                teacherList.addAll(teacherMsg);
                chatListView.setSelection(chatListView.getBottom());
            }
        });
        mPlayerView.setLiveListener(liveListener);

        // Vote lifecycle: voteStart opens an answer for its id and shows the answer button;
        // voteEnd only informs AnswerUtil and keeps the button; voteClose hides it and clears
        // isVoting; voteInfo passes the result JSON through.
        mPlayerView.setVoteListener(new JCloudLiveView.ICloudVoteListener() {
            @Override
            public void voteStart(int voteId) {
                answerUtil.startAnswer(voteId);
                isVoting = true;
                mAnswerButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void voteEnd() {
                answerUtil.voteEnd();
            }

            @Override
            public void voteClose() {
                answerUtil.voteClose();
                isVoting = false;
                mAnswerButton.setVisibility(View.GONE);
            }

            @Override
            public void voteInfo(JSONObject resultJson) {
                answerUtil.voteInfo(resultJson);
            }
        });
    }

    private void initData() {
        // The adapter gets both lists, and the tab listener below chooses which one it shows via
        // setShowAll.
        adapter = new ChatAdapter(mContext, allChatList, teacherList);
        chatListView.setAdapter(adapter);

        for (String title : mTitles) {
            mTabEntities.add(new TabEntity(title));
        }
        tabLayout_3 = (CommonTabLayout) findViewById(R.id.chat_tab);
        tabLayout_3.setTabData(mTabEntities);
        tabLayout_3.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab 0 ("全部消息") shows all messages; any other position shows the teacher-only
                // list.
                adapter.setShowAll(position == 0);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mPlayerView.startLive(playUrl, nickName);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_btn) {
            // TextUtils.isEmpty only rejects zero-length text, so a message of spaces, e.g. "  ",
            // is still sent; the box is cleared only after a send.
            String msg = msgEditText.getText().toString();
            if (!TextUtils.isEmpty(msg)) {
                sendMessage(msg);
                msgEditText.setText("");
            }
        } else if (v.getId() == R.id.portrait_fullScreen) {
            changeScreen();
        } else if (v.getId() == R.id.portrait_back) {
            onBackPressed();
        } else if(v.getId() == R.id.ib_live_answer){
            answerUtil.onShowAnswer();
        } else if(v.getId() == R.id.ib_live_handup){
            // Hand-up goes through the permission check rather than calling the player directly.
            checkPermision();
        }else if(v.getId() == R.id.rl_roots){
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies visibility and full-screen state for the new orientation, then updates the
        // window flags to match.
        changeScreen(newConfig);
        initStateBar();
    }

    /**
     * This overload reacts to a rotation that has already happened, whereas changeScreen() only
     * requests one. For an orientation that is neither landscape nor portrait, visibility is left
     * alone, but the current isfullScreen is still passed on.
     */
    private void changeScreen(Configuration newConfig) {
        // Landscape hides chat and both buttons. Portrait shows the hand-up button again, and the
        // answer button while a vote is open.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isfullScreen = true;
            chatLayout.setVisibility(View.GONE);
            mHandUpButton.setVisibility(View.GONE);
            mAnswerButton.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isfullScreen = false;
            chatLayout.setVisibility(View.VISIBLE);
            mHandUpButton.setVisibility(View.VISIBLE);
            mAnswerButton.setVisibility(isVoting ? View.VISIBLE : View.GONE);
        }
        answerUtil.setFullSreen(isfullScreen);
        mPlayerView.actionFullscreen(isfullScreen);
    }

    private void initStateBar() {
        // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. Landscape adds
        // FLAG_FULLSCREEN and layout-no-limits, and portrait removes both, so the status bar
        // returns after rotating back.
        if (getResources().getConfiguration().orientation ==2) {
            android.view.WindowManager.LayoutParams scr_attrs = getWindow().getAttributes();
            scr_attrs.flags = scr_attrs.flags |  WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(scr_attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (getResources().getConfiguration().orientation ==1) {
            android.view.WindowManager.LayoutParams scr_attrs = getWindow().getAttributes();
            scr_attrs.flags = scr_attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(scr_attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * True only for portrait; landscape and undefined both give false, so callers treat any
     * non-portrait state as full screen.
     */
    public static boolean getOrientation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_PORTRAIT;
    }


    /***
     * 切换横竖屏
     */
    public void changeScreen() {
        // Requests the opposite of the current orientation. isfullScreen and AnswerUtil are
        // updated right away, before the configuration change arrives and sets them again.
        if(getOrientation(CustomizedLiveActivity.this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isfullScreen = true;
            answerUtil.setFullSreen(isfullScreen);
        }else
        {
            isfullScreen = false;
            answerUtil.setFullSreen(isfullScreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Toasts unless data equals the empty string; null data passes the check and shows as
     * "Status:null code:…".
     */
    public void statusCodes(int code, String data) {
        if (!"".equals(data)) {
            Toast.makeText(mContext, "Status:" + data + " code:" + code, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动直播页面
     */
    public static void startCustomizedActivity(Context context, String url, String nickname) {
        // Static launcher that writes the same extra keys getIntnetEx reads; no
        // FLAG_ACTIVITY_NEW_TASK is added, unlike openPermissionSettings.
        Intent intent=new Intent(context, CustomizedLiveActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(NICK_NAME, nickname);
        context.startActivity(intent);
    }

    public void sendMessage(final String msg) {
        //发送消息
        mPlayerView.actionSendMessage(msg);
    }


    /**
     * 检查权限的申请
     */
    private void checkPermision()
    {
        // Both permissions are checked, and a request always asks for both even if only one is
        // denied.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        List<String> deniedPermissions = findDeniedPermissions(permissions);
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            // The rationale is checked only for the first denied permission; a system prompt's
            // answer comes back in onRequestPermissionsResult, where hand-up is retried.
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermissions.get(0));
            if (shouldShowRequestPermissionRationale) {
                //代表没有选择禁止后询问。
                showPermissionTip();
            } else {
                //代表禁止后询问
                ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_CAMERA);
            }
        } else {
            //已有权限
            mPlayerView.actionHandup();
        }
    }

    /**
     * 获取权限数组中已经被禁止的权限
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions (String[] permissions) {
        // Returns a new list, never null, which is empty when all are granted; e.g. audio granted
        // and camera denied gives [CAMERA].
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //已拒绝
                deniedPermission.add(permission);
            }
        }
        return deniedPermission;
    }

    /**
     * 申请禁止后，到设置页进行权限的开启
     * @param context
     */
    public static final void openPermissionSettings(Context context) {
        // Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK lets it start
        // from a non-activity Context.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same check as checkPermision, but only on API 23 and above; below that it skips the check
     * entirely. Once permissions are held, it calls pushCamera instead of hand-up.
     */
    private void getPermisssion() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        List<String> deniedPermissions = findDeniedPermissions(permissions);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(CustomizedLiveActivity.this, deniedPermissions.get(0));
                if (shouldShowRequestPermissionRationale) {
                    //代表不禁止后询问。
                    showPermissionTip();
                } else {
                    //代表禁止后询问
                    ActivityCompat.requestPermissions(CustomizedLiveActivity.this, permissions, REQUEST_RECORD_CAMERA);
                }
            } else {
                //已有权限
                pushCamera(300012);
            }
        }else {
            pushCamera(300012);
        }
    }

    /**
     * 展示弹框提示用户去开启相关权限
     */
    private void showPermissionTip() {
        showLog("showPermissionTip");
        // Not cancelable and with only a positive button, so the dialog closes only through the
        // button that opens settings.
        new AlertDialog.Builder(CustomizedLiveActivity.this)
                .setTitle("权限通知")
                .setMessage("直播需要开启录音和拍照权限")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings(CustomizedLiveActivity.this);
                    }
                }).setCancelable(false).show();

    }

    /**
     * 日志打印
     *
     * @param msg
     */
    private void showLog(String msg) {
        // Logged at error level under the "JCloudLiveView" tag with a "===>" prefix.
        Log.e("JCloudLiveView", "===>" + msg);
    }

    // 权限申请返回回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        showLog("onRequestPermissionsResult:" + requestCode + ", " + permissions.length);
        // Hand-up needs every result granted. An empty grantResults array counts as not granted.
        if (requestCode == REQUEST_RECORD_CAMERA) {
            // Below API 23 the results are ignored and hand-up is not triggered here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Example: [GRANTED, DENIED] ends false, so hand-up is skipped; [GRANTED, GRANTED]
                // calls actionHandup.
                boolean isStartLive = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isStartLive = false;
                    }
                }

                showLog("onRequestPermissionsResult isStartLive: " + isStartLive);
                if (isStartLive) {
                    mPlayerView.actionHandup();
                }
            }
        }
    }

    private void pushCamera(int code){
        // Passes the code straight to the player.
        mPlayerView.setUserCameraStatus(code);
    }

    /**
     * Minimal tab entry: a title only, with 0 returned for both the selected and unselected icon.
     */
    class TabEntity implements CustomTabEntity {
        String title;

        private TabEntity(String title){
            this.title = title;
        }
        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

}
