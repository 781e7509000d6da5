/*
 * Shows the study content for one item, or sends homework items straight to the media-work screen.
 * The item id, type and title come from the launch intent or, after recreation, from the saved
 * state, and all three are fed into a StudyFragment2 hosted in the content area. The fragment's
 * refresh callbacks set homeworkType and decide whether the top bar's right button appears.
 * Tapping that button then shows a choice dialog or opens the web assignment page, depending on
 * the stored type.
 */
package com.norvetra.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class StudyListActivity extends BaseFragmentActivity {
    private String  itemId;
    private int     itemType;
    private String  title;
    // 布置作业类型：1 弹出选择菜单，2 直接打开网页
    private int     homeworkType = 0;
    private TopBar mTopBar;
    private StudyFragment2 studyFragment;
    /**
     * Homework items never reach this activity: they go to WMediaWorkActivity under work_id and
     * work_title. Every other type comes here under itemId, itemType and Title, the same keys
     * onCreate and onSaveInstanceState use.
     */
    public static void openActivity(Activity activity, String itemId, int itemType, String title) {

        Bundle bundle = new Bundle();
        if (itemType == StudyItemType.HOMEWORK.value) {
            bundle.putString("work_id", itemId);
            bundle.putString("work_title", title);
            IntentUtil.start_activity(activity, WMediaWorkActivity.class,bundle);
        } else {
            bundle.putString("itemId", itemId);
            bundle.putInt("itemType", itemType);
            bundle.putString("Title", title);
            IntentUtil.start_activity(activity, StudyListActivity.class,bundle);
        }
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so a recreated activity shows the same item.
        // A launch intent without itemType yields -1.
        if(savedInstanceState!=null){
            itemType =savedInstanceState.getInt("itemType");
            itemId =savedInstanceState.getString("itemId");
            title =  savedInstanceState.getString("Title");
        }else {
            itemType = getIntent().getIntExtra("itemType",-1);
            itemId =getIntent().getStringExtra("itemId");
            title =  getIntent().getStringExtra("Title");
        }

        // The layout must be set before initTopbar and startStudyFragment, because both look up
        // views inside it.
        setContentView(R.layout.study_fragment);

        initTopbar();
        startStudyFragment();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("itemType", itemType);
        outState.putString("itemId", itemId);
        outState.putString("Title", title);
    }



    private void initTopbar(){
        mTopBar= (TopBar) findViewById(R.id.study_list_topbar);
        mTopBar.setTitle(title);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                showHomeworkMenu();
            }

            // The left button behaves like the back key, which finishes the activity.
            @Override public void leftBtnClick() {
                onBackPressed();
            }
        });

    }


    /**
     * homeworkType is written only by the fragment's onSuccess callback; any value other than 1 or
     * 2 makes the click do nothing.
     */
    private void showHomeworkMenu() {
        if (homeworkType == 1) {
            showSelectDialog();
        } else if (homeworkType == 2) {
            playWeb();
        }
    }

    /**
     * 显示选择弹出窗口布置作业
     */
    private void showSelectDialog() {
        DialogUtil.
                showListDialog(this, "", getResources().
                                getStringArray(R.array.add_homework_title),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Row 0 assigns homework for this item inside the app, row 1 opens
                                // the web page, and any other row is ignored.
                                if (position == 0) {
                                    WAssignMediaWorkActivity.openAssignHomework(StudyListActivity.this,
                                            itemId, itemType);
                                } else if (position == 1) {
                                    playWeb();
                                }
                            }
                        });
    }

    /**
     * The button is hidden while a load runs and shown again only for types 1 or 2, the two values
     * showHomeworkMenu acts on. For example, onSuccess(2, false) shows the button, and a later tap
     * goes straight to playWeb.
     */
    private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener() {
        @Override public void onStartRefresh() {
            mTopBar.setRightVisible(false);
        }

        @Override public void onSuccess(int homeworkType, boolean allowDownload) {
            StudyListActivity.this.homeworkType = homeworkType;
            if (homeworkType == 1 || homeworkType == 2) {
                mTopBar.setRightBtnText(getString(R.string.w_assign_homework));
                mTopBar.setRightVisible(true);
            } else {
                mTopBar.setRightBtnText("");
                mTopBar.setRightVisible(false);
            }
        }
    };


    private void startStudyFragment() {
        // The item type is handed over as a string, for example type 3 becomes "3".
        if (studyFragment == null) {
            studyFragment = StudyFragment2.getInstance("" + itemType, itemId);
        }
        studyFragment.setmIHTTPRefreshListener(mRefreshListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.study_list_content,studyFragment);
        // onBackPressed finishes the activity directly, so the back key never pops this back-stack
        // entry.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * 显示网页上传作业
     */
    private void playWeb() {
        //显示网页
        String urlPath =
                String.format("https://api.studyhost.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d",
                        getKey(), Integer.valueOf(itemId), Integer.valueOf(itemType));

        // The URL requires itemId to parse as a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException before the page opens. WebActivity reads the URL from the UrlPath
        // extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("UrlPath",urlPath);
        startActivity(intent);
    }


    @Override public void onBackPressed() {
        // Finishing here skips popping the fragment back stack, so one press leaves the screen.
        finish();
    }
}
