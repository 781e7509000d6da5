/*
 * Binds FileItems to a grid with two cell layouts: image cells with a checkbox overlay and video
 * cells with a duration label. getItemViewType maps the item type to IMAGE or VIDEO, and
 * onCreateViewHolderNoraml inflates the matching layout. The selection list checkList is owned
 * here but changed by callers through getItemCountByChecked. Image cells only read it to draw the
 * checked state.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

public class FileItemAdapter extends BaseRecyclerAdapter<FileItem> {
    
    /**
     * Returned as the same object by getItemCountByChecked, so callers' changes are what setValue
     * sees on the next bind.
     */
    private ArrayList<FileItem> checkList;
    private Context context;
    
    private final int IMAGE = 1;
    private final int VIDEO = 2;
    
    public FileItemAdapter(Context context, List<FileItem> dataList) {
        super(context, dataList);
        this.context = context;
        checkList = new ArrayList<FileItem>();
    }
    
    @Override
    public int getItemViewType(int position) {
        FileItem fileItem = getItemByPosition(position);
        // Any type other than VIDEO, including IMAGE, gets the image layout.
        return fileItem.getItemType() == FileItem.ItemType.VIDEO ? VIDEO : IMAGE;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        
        BaseRecyclerViewHolder holderView;
        
        if(viewType == VIDEO){
            holderView = new ViewHolderVideo(inflater.inflate(R.layout.video_select_grid_item, parent, false));
        }else{
            holderView = new ViewHolderImage(inflater.inflate(R.layout.image_select_grid_item, parent, false));
        }
        
        return holderView;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if items move.
        return position;
    }
    
    public ArrayList<FileItem> getItemCountByChecked(){
        return checkList;
    }

    class ViewHolderImage extends BaseRecyclerViewHolder<FileItem>{
        
        ImageView imageView;
        ImageView mCheckBox;
        View alphaView;
        
        public ViewHolderImage(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            mCheckBox = (ImageView) view.findViewById(R.id.checkBox1);
            alphaView =  view.findViewById(R.id.alpha_view);
        }

        @Override
        public void setValue(FileItem fileItem) {
            
            Glide.with(context)
            .load(fileItem.getThumbnailPath())
            .into(imageView);
            
            // Both branches set the checkbox and overlay, since a recycled holder keeps the
            // previous item's state.
            if(checkList.contains(fileItem)){
                alphaView.setVisibility(View.VISIBLE);
                mCheckBox.setImageResource(R.drawable.checkbox_select);
            }else{
                mCheckBox.setImageResource(R.drawable.checkbox_normal);
                alphaView.setVisibility(View.GONE);
            }
        }
        
    }
    
    class ViewHolderVideo extends BaseRecyclerViewHolder<FileItem>{
        
        ImageView imageView;
        TextView durationView;
        
        public ViewHolderVideo(View view) {
            super(view);
            imageView = (ImageView) findView(R.id.imageView);
            durationView = (TextView) findView(R.id.duration_view);
        }
        
        @Override
        public void setValue(FileItem fileItem) {
            Glide.with(context)
            .load(fileItem.getThumbnailPath())
            .into(imageView);
            durationView.setText(changeDuration(fileItem.getDuration()));
        }
        
    }
    
    private String changeDuration(int duration){
        // Example: 3725000 ms becomes 3725 s, giving h 1, then 125 s left giving m 2, then s 5,
        // shown as 01:02:05; partial seconds are dropped.
        duration /= 1000;
        int h = duration / 60 / 60;
        duration = duration - h * 60 * 60;
        int m = duration / 60;
        duration = duration - m * 60;
        int s = duration;
        return changeLength(h)+":"+changeLength(m)+":"+changeLength(s);
    }

    private String changeLength(int length) {
        // Pads to two digits only; 100 or more hours shows three.
        return length < 10 ? "0"+length : length+"";
    }

}
