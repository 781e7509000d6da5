/*
 * Shows a picture book's title and rounded cover from the book passed in the launch intent. It
 * offers back, watch-video and direct-dubbing buttons. The book, resource id and cover URL are
 * also kept in saved state. While alive, it listens on EventBus for a finish event and then shows
 * a finish dialog.
 */
package com.norvetra.activity.picturebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.activity.picturebook.view.PicBookTabView;
import com.norvetra.activity.picturebook.view.PictureBookHelper;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.pridaza.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPictureBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are shared by the launch extras and the saved instance state.
     */
    private static final String PICTURE_TAG = "PictureItem";
    private static final String PICTURE_RES = "PictureRes";
    private static final String PICTURE_COVER = "PictureCover";

    private PictureBook mPictureBook;
    private String resID;
    private String coverUrl;

    private ImageView coverView;
    private TextView titleView;

    /**
     * The book travels as a Parcelable, so PictureBook's parcel code must stay in step with what
     * is read back in onCreate.
     */
    public static void startStudyPicture(Activity activity, PictureBook mPictureBook, String resID, String coverUrl) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBook);
        bundle.putString(PICTURE_RES, resID);
        bundle.putString(PICTURE_COVER, coverUrl);
        IntentUtil.start_activity(activity, StudyPictureBookActivity.class, bundle);
    }

    @Override
    protected void main() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_book_layout);

        // The extras are read before initData, which dereferences mPictureBook; launching without
        // a book fails there.
        mPictureBook = getIntent().getParcelableExtra(PICTURE_TAG);
        resID = getIntent().getStringExtra(PICTURE_RES);
        coverUrl = getIntent().getStringExtra(PICTURE_COVER);

        initLayout();
        initData();
        // Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);


        setDarkStatusColor(ContextCompat.getColor(this, R.color.picture_title));
    }

    /**
     * 初始化视图
     */
    private void initLayout() {
        findViewById(R.id.pic_book_back_btn).setOnClickListener(this);

        titleView = findViewById(R.id.pic_book_title_tv);

        coverView = findViewById(R.id.pic_book_cover);
        findViewById(R.id.pic_book_watch_btn).setOnClickListener(this);        // 观看视频
        findViewById(R.id.pic_book_dubbing_btn).setOnClickListener(this);    // 直接配音

        PicBookTabView topBar = findViewById(R.id.study_draw_menu);
        topBar.setFunVisable(false);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        titleView.setText(mPictureBook.getName());

        int hp = Helper.dip2px(this, 50); // 左右边距

        int radius = Helper.dip2px(this, 3); // 圆角

        // 位图
        final int cardWidth = DeviceUtil.getDisplayWidth(this) - hp;
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        // Shows the card drawable while loading and the failure drawable if loading fails.
        options = options.placeholder(R.drawable.pic_book_card).error(R.drawable.picture_fail);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(cardWidth, (int) (cardWidth / 1.604f));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(lp);

        // Glide is tied to this activity, so the load stops when the activity is destroyed.
        Glide.with(this).load(mPictureBook.getImgUrl()).apply(options).into(coverView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pic_book_back_btn) {
            onBackPressed();
        } else if (view.getId() == R.id.pic_book_watch_btn) {
            VideoPlayActivity.startPlayVideo(this, mPictureBook.getName(), mPictureBook.getVideoUrl(), true);
        } else if (view.getId() == R.id.pic_book_dubbing_btn) { // 直接配音
            // Passes on the resource id and cover URL received at launch together with the book.
            StudyPictureActivity.startStudyPictureFormStudy(this, mPictureBook, resID, coverUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the launch bundle, so restore reads them back the same way.
        outState.putParcelable(PICTURE_TAG, mPictureBook);
        outState.putString(PICTURE_RES, resID);
        outState.putString(PICTURE_COVER, coverUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the title and cover are already drawn from the intent. The
        // restored fields serve later clicks and events.
        mPictureBook = savedInstanceState.getParcelable(PICTURE_TAG);
        resID = savedInstanceState.getString(PICTURE_RES);
        coverUrl = savedInstanceState.getString(PICTURE_COVER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPictureFinish(PushNoticeEvent eventMessage) {

        // Other action types are ignored; the main-thread mode lets the dialog be shown directly.
        if (eventMessage.actionType == 5) { // 绘本结束
            PictureBookHelper.showPlayFinish(this, mPictureBook.getName(), mPictureBook.getImgUrl(), getString(R.string.study_play_sccess));
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of further events to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
