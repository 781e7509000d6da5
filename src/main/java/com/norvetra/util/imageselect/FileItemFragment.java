/*
 * Shows one folder's files in a grid and reports choices through an OnClickMediaListener.
 * getInstance stores the folder, the selection limit and the listener, which initAdapter and
 * initTopBar later read, so instances need to come from it. Tapping a video finishes at once with
 * that file. Tapping an image finishes at once when the limit is 1, and otherwise toggles it in
 * the adapter's checked list. The right top-bar button finishes with the checked list, or shows a
 * toast when nothing is checked.
 */
package com.norvetra.util.imageselect;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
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

public class FileItemFragment extends BaseListFragment<FileItem>{
    
    private FolderInfo folderInfo;
    private TopBar mTopBar;
    private int maxSelectNum = 1;
    private OnClickMediaListener mediaListener;
    
    @Override
    protected int getContentLayoutID() {
        return R.layout.image_folder_list;
    }
    
    public static FileItemFragment getInstance(FolderInfo folderInfo, int maxSelectNum, OnClickMediaListener mediaListener){
        FileItemFragment fragment = new FileItemFragment();
        fragment.folderInfo = folderInfo;
        fragment.maxSelectNum = maxSelectNum;
        fragment.mediaListener = mediaListener;
        return fragment;
    }
    
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), Helper.dip2px(getActivity(), 1), GridLayoutManager.VERTICAL, false);
        return manager;
    }
    
    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        // Each cell gets 8 pixels on every side, so neighbouring cells sit 16 pixels apart.
        return new SpaceGridItemDecoration(8);
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        initTopBar();
        // Pull-to-refresh is turned off, and canRequestHttoData also returns false, so the grid
        // shows only the folder passed in.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected BaseRecyclerAdapter initAdapter(List data) {
        // The data argument is not used; the adapter is built on the folder's own file list.
        return new FileItemAdapter(getActivity(), folderInfo.getFileList());
    }
    
    private void initTopBar(){
        mTopBar = (TopBar) findViewId(R.id.picture_topbar);
        mTopBar.setTitle(folderInfo.getName());
        
        // The first file's type decides whether the count label appears: only image folders get
        // it, starting at 0.
        if(folderInfo.getFileList().get(0).getItemType() == FileItem.ItemType.IMAGE){
            mTopBar.setRightBtnText(String.format(getString(R.string.album_sure), 0));
        }
        
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                FileItemAdapter adapter = (FileItemAdapter) FileItemFragment.this.adapter;
                // An empty selection shows a toast instead of finishing.
                if(adapter.getItemCountByChecked().size() > 0){
                    mediaListener.selectImageFinish(adapter.getItemCountByChecked());
                }else{
                    Helper.toast(getActivity(), getString(R.string.select_image_alert));
                }
            }
            
            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(holder, position);
        FileItem fileItem = adapter.getItemByPosition(position);
        // The holder class tells images from videos, matching the adapter's two view types.
        if(holder instanceof FileItemAdapter.ViewHolderImage){
            onImageItemClick((FileItemAdapter.ViewHolderImage)holder, fileItem);
        }else{
            onVideoItemClick(fileItem);
        }
    }
    
    private void onVideoItemClick(FileItem fileItem) {
        mediaListener.selectVideoFinish(fileItem);
    }

    private void onImageItemClick(FileItemAdapter.ViewHolderImage holder, FileItem fileItem){
        
        FileItemAdapter adapter = (FileItemAdapter) this.adapter;
        ArrayList<FileItem> checkedList = adapter.getItemCountByChecked();
        
        // With a limit of 1, a tap adds the item and finishes at once, without toggling or drawing
        // the checkbox.
        if(maxSelectNum == 1){
            checkedList.add(fileItem);
            if(mediaListener != null){
                mediaListener.selectImageFinish(checkedList);
            }
        }else{
            if(checkedList.contains(fileItem)){
                checkedList.remove(fileItem);
                // The holder is updated directly instead of rebinding, matching what setValue
                // draws for the same state.
                holder.mCheckBox.setImageResource(R.drawable.checkbox_normal);
                holder.alphaView.setVisibility(View.GONE);
            }else{
                // Example with maxSelectNum 3: once three items are checked, a fourth tap only
                // shows the limit toast; unchecking one frees a slot.
                if(checkedList.size() == maxSelectNum){
                    Helper.toast(getActivity(), getString(R.string.album_select_limit));
                }else{
                    checkedList.add(fileItem);
                    holder.mCheckBox.setImageResource(R.drawable.checkbox_select);
                    holder.alphaView.setVisibility(View.VISIBLE);
                }
            }
            
            if(mediaListener != null){
                mediaListener.onClickFileItem(fileItem, checkedList);
            }
        }
        
        // The count in the button text is refreshed after every image tap, including a rejected
        // one.
        mTopBar.setRightBtnText(String.format(getString(R.string.album_sure), checkedList.size()));
    }
    
    class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
        
        private int space;
        public SpaceGridItemDecoration(int space) {  
            this.space = space;  
        }
        
        @Override  
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {  
                // Equal offsets on all four sides keep the spacing even between columns and rows.
                outRect.left = space;  
                outRect.top = space;  
                outRect.right = space;  
                outRect.bottom = space;  
        }

    }
    
    @Override
    public boolean canRequestHttoData() {
        return false;
    }

}
