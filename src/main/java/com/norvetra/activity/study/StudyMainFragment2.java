/*
 * Top-level study screen that embeds a StudyFragment2 for the root item, with type and id both
 * "0", and shapes the top bar from each successful load. After a load, the left button offers a
 * download screen when downloads are allowed. The right button assigns homework or opens picture
 * books, depending on the homework mode the load reported. Separately, a receiver listens for
 * download-success notices and inserts each reported item into a per-user StudyCache. The receiver
 * and the cache are both created in onCreate and both released in onDestroy.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.activity.picturebook.StudyPictureCacheActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseFragment;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class StudyMainFragment2 extends BaseFragment {
    //1.一个版本可以上传，2.支持网页上传
    public static final int HOMEWORK_DISABLE = 0;
    public static final int HOMEWORK_SHOW = 1;
    /**
     * These codes arrive through StudyFragment2's onSuccess callback and drive both resetTopbar
     * and showHomeworkMenu.
     */
    public static final int HOMEWORK_ONLINE = 2;
    // 展示绘本
    public static final int SHOW_PICTURE_BOOK = 3;
    private StudyFragment2 mFragment;
    private TopBar mTopBar;

    private int homeworkType;
    private boolean allowDownload;

    private StudyCache studyCache;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type "0" and id "0" select the root level. commit only schedules the transaction, so the
        // container view does not have to exist yet when onCreate runs.
        mFragment = StudyFragment2.getInstance("0", "0");
        mFragment.setmIHTTPRefreshListener(mRefreshListener);
        FragmentTransaction fragmentTransaction =getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.study_list_content,mFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // The cache is keyed by the current person's id, so downloads are recorded separately for
        // each user.
        studyCache=new StudyCache(getActivity(),getPerson().getId());
        // Only the download-success action is delivered here. The matching unregister is in
        // onDestroy.
        NoticeManageCenter.getInstance().registerReceiver(noticeReceiver,new IntentFilter("norvetra.action.download_study_success"));
    }


    @Override protected void initView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.study_main, container, false);
        initTopBar();
    }

    @Override protected void main() {

    }

    private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener() {
        @Override public void onStartRefresh() {}

        // Both flags are stored before resetTopbar reads them. resetTopbar also uses mTopBar,
        // which initView assigns.
        @Override public void onSuccess(int homeworkType, boolean allowDownload) {
            StudyMainFragment2.this.homeworkType = homeworkType;
            StudyMainFragment2.this.allowDownload = allowDownload;
            resetTopbar();

        }
    };


    private void resetTopbar(){
        // The true branch only sets the text and does not call setLeftVisible.
        if (allowDownload) {//下载
            mTopBar.setLeftBtnText(getString(R.string.download_study));
        } else {
            mTopBar.setLeftVisible(false);
        }

        // For example, type 3 shows the picture-book label, and a tap opens
        // StudyPictureCacheActivity. Type 0 or any unknown value hides the right button.
        if (homeworkType == HOMEWORK_SHOW || homeworkType == HOMEWORK_ONLINE) {//布置作业
            mTopBar.setRightBtnText(getString(R.string.w_assign_homework));
            mTopBar.setRightVisible(true);
        } else if (homeworkType == SHOW_PICTURE_BOOK) {
            mTopBar.setRightBtnText(getString(R.string.my_picture_str));
            mTopBar.setRightVisible(true);
        } else {
            mTopBar.setRightVisible(false);
        }
    }

    private void initTopBar() {
        mTopBar = (TopBar) mView.findViewById(R.id.study_topbar);

        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                showHomeworkMenu();
            }

            @Override public void leftBtnClick() {
                 // The left button opens StudyCacheActivity regardless of allowDownload;
                 // resetTopbar decides only whether the button is shown.
                 IntentUtil.start_activity(getActivity(),
                 StudyCacheActivity.class);
            }
        });
    }


    /**
     * 显示作业提交菜单
     */
    private void showHomeworkMenu() {
        if (homeworkType == HOMEWORK_SHOW) {
            showSelectDialog();
        } else if (homeworkType == HOMEWORK_ONLINE) {
            playWeb();
        } else if (homeworkType == SHOW_PICTURE_BOOK) {
            IntentUtil.start_activity(getActivity(),StudyPictureCacheActivity.class);
        }
    }

    /**
     * 显示选择弹出窗口布置作业
     */
    private void showSelectDialog() {
        DialogUtil.
                showListDialog(getContext(), "", getResources().
                                getStringArray(R.array.add_homework_title),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // No item is selected at the root, so in-app assignment uses id
                                // "0" and type 0.
                                if (position == 0) {

                                    WAssignMediaWorkActivity.openAssignHomework(getContext(),
                                            "0", 0);
                                } else if (position == 1) {
                                    playWeb();
                                }
                            }
                        });
    }


    /**
     * 显示网页上传作业
     */
    private void playWeb() {
        // Zeros match the root item this fragment loads.
        int itemType =0;
        int itemId =0;
        //显示网页
        String urlPath =
                String.format("https://api.studyhost.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d",
                        getKey(), itemId, itemType);
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("UrlPath",urlPath);
        startActivity(intent);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unregistering and closing here pair with the registration and creation in onCreate, so
        // no notice is inserted into a closed cache.
        NoticeManageCenter.getInstance().unregisterReceiver(noticeReceiver);
        studyCache.close();
    }

    private NoticeManageCenter.NoticeReceiver noticeReceiver =new NoticeManageCenter.NoticeReceiver() {
        @Override public void onReceive(Intent intent) {
            // The item arrives as the Parcelable extra StudyItem and is logged by title before it
            // is inserted.
            if(intent.getAction().equals("norvetra.action.download_study_success") && studyCache!=null){
                StudyItem studyItem = intent.getParcelableExtra("StudyItem");
                Helper.log("Download StudyItemTitle:"+studyItem.getTitle());
                studyCache.insert(studyItem);
            }
        }
    };


}
