/*
 * Shows the device's media folders as a list whose first row is a capture entry, either take-photo
 * or record-video depending on the select type. getInstance sets the type and the click listener,
 * and initMainData picks the matching loader and starts it through the LoaderManager. The loader
 * hands its folders back through loaderSuccess, which rebuilds the adapter. A tap on any row,
 * capture entry included, passes that FolderInfo to the listener, which tells the entries apart by
 * their FolderFunType.
 */
package com.norvetra.util.imageselect;

import android.graphics.Rect;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvetra.base.app.BaseListFragment;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends BaseListFragment<FolderInfo> implements ICourseLoaderListener {
    private OnClickFolderListener mOnClickFolderListener;
    private LoaderManager.LoaderCallbacks mCourseLoader = null;
    private int selectType = SelectType.IMAGE.value;
    private FolderInfo.FolderFunType folderFunType;

    /**
     * Both values are set directly on the new instance, not through fragment arguments. A null
     * listener makes row taps do nothing beyond the base class handling.
     */
    public static FolderListFragment getInstance(int selectType, OnClickFolderListener onClickFolderListener){
        FolderListFragment imageFileFragment = new FolderListFragment();
        imageFileFragment.selectType = selectType;
        imageFileFragment.mOnClickFolderListener = onClickFolderListener;
        return imageFileFragment;
    }

    @Override
    protected BaseRecyclerAdapter initAdapter(List<FolderInfo> mpList) {
        return new FolderListAdapter(getActivity(), mpList);
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        initTopBar();
        // Pull-to-refresh is off; the rows here come from the loader callback.
        refreshLayout.setEnabled(false);

    }

    @Override
    protected void initMainData() {
        super.initMainData();
        // Only the exact IMAGE value gets the photo entry and the image loader; any other type
        // value takes the video branch.
        if(selectType == SelectType.IMAGE.value) {
            folderFunType = FolderInfo.FolderFunType.PHOTOGRAPH;
            mCourseLoader = new CourseLoaderImage(getActivity(),this);
        }else{
            folderFunType = FolderInfo.FolderFunType.RECORD_VIDEO;
            mCourseLoader = new CourseLoaderVideo(getActivity(),this);
        }
        // Loader id 0. The fragment passed to the loader above is the ICourseLoaderListener that
        // receives loaderSuccess.
        getLoaderManager().initLoader(0, null, mCourseLoader);
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        return new SpaceItemDecoration(Helper.dip2px(getActivity(),1));
    }

    @Override
    public  RecyclerView.LayoutManager getLayoutManager(){
        return super.getLayoutManager();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewId(R.id.picture_topbar);
        topBar.setTitle(getString(R.string.select_album));
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }
            @Override
            public void rightBtnClick() {
            }
        });

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(vh,position);
        if(mOnClickFolderListener != null){
            // Position 0 is the synthetic capture entry added in loaderSuccess, so it reaches the
            // listener just like a real folder.
            mOnClickFolderListener.onClickFolder(adapter.getItemByPosition(position));
        }
    }

    @Override
    public boolean canRequestHttoData() {
        return false;
    }

    // 列表项底部间距
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge is offset, so rows are separated by a 1 dp gap and nothing
            // else.
            outRect.bottom = space;
        }
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.image_folder_list;
    }

    @Override
    public void loaderSuccess(ArrayList<FolderInfo> folders) {
        // Clearing first keeps repeated loader deliveries from stacking rows. With three folders
        // found the list holds four rows, with the capture entry at position 0.
        adapter.clear();
        FolderInfo info = new FolderInfo("");
        info.setFolderFunType(folderFunType);
        adapter.addItem(info);
        adapter.addAll(folders);
    }

}
