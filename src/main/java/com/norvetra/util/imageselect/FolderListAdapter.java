/*
 * Binds FolderInfo rows into folder list items: function rows get a fixed icon and label, and
 * folders get a Glide-loaded cover, their name and their file count. Holders come from
 * BaseRecyclerAdapter and are reused, so setValue sets all three views on every bind.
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

import java.util.List;

/**
 * 文件夹列表：首行拍照或录像，其余为封面、目录名和文件数
 */
public class FolderListAdapter extends BaseRecyclerAdapter<FolderInfo> {

    /**
     * Kept for Glide, which the inner holder uses to load covers.
     */
    private Context context;

    public FolderListAdapter(Context context, List<FolderInfo> dataList) {
        super(context, dataList);
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
        return new ViewHolderFolder(inflater.inflate(R.layout.image_folder_item, parent, false));
    }

    /**
     * Not static, so it can reach the adapter's context.
     */
    class ViewHolderFolder extends BaseRecyclerViewHolder<FolderInfo> {

        ImageView imageView;
        TextView nameView;
        TextView countView;

        public ViewHolderFolder(View view) {
            super(view);
            imageView = (ImageView) findView(R.id.imageView);
            nameView = (TextView) findView(R.id.folder_name);
            countView = (TextView) findView(R.id.folder_count);
        }

        @Override
        public void setValue(FolderInfo folder) {
            // Photo and video rows share the add icon and differ only in the label; the count is
            // cleared so a reused holder shows no stale number.
            if (folder.getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH) {
                imageView.setImageResource(R.drawable.icon_photo_add);
                nameView.setText(R.string.take_photo);
                countView.setText("");
            } else if (folder.getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO) {
                imageView.setImageResource(R.drawable.icon_photo_add);
                nameView.setText(R.string.record_video);
                countView.setText("");
            } else {
                // Cover from albumPath; the count is the current size of the folder's file list,
                // for example "12" for twelve files.
                Glide.with(context).load(folder.getAlbumPath()).into(imageView);
                nameView.setText(folder.getName());
                countView.setText(String.valueOf(folder.getFileList().size()));
            }
        }
    }
}
