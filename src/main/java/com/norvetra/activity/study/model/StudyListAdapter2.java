/*
 * Drives a RecyclerView of study entries that uses three row layouts, chosen from each item's raw
 * file type. getNormalViewType sorts each position into a type, and onCreateViewHolderNoraml
 * inflates the matching layout, gives it the selector background and wraps it in ClassHolder,
 * CategoryHolder or TitleHolder. TitleHolder also listens to ItemDownloadManager. When it binds an
 * item that can be downloaded, it stores that item's download tag on its state view. Each download
 * callback acts only when its tag matches the stored one, which keeps a recycled row from showing
 * progress for an item it no longer displays.
 */
package com.norvetra.activity.study.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.List;

public class StudyListAdapter2 extends BaseRecyclerAdapter<StudyItem> {


    /**
     * Marks class entries; it is the type that builds a ClassHolder.
     */
    private final static int TITLE_TYPE = 1;
    private final static int CATEGORY_TYPE = 2;


    /**
     * Background drawable given to every row layout; the second constructor replaces the default.
     */
    private int itemSelector = R.drawable.list_selector;

    public StudyListAdapter2(Context context, List<StudyItem> datas) {
        super(context, datas);
    }


    public StudyListAdapter2(Context context, List<StudyItem> datas, int selector) {
        super(context, datas);
        this.itemSelector = selector;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
        // TITLE_TYPE builds a ClassHolder and CATEGORY_TYPE a CategoryHolder; any other value,
        // including whatever the base class returns, falls through to the plain study_item row in
        // a TitleHolder.
        if (viewType == TITLE_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.study_item_class, viewGroup, false);
            view.setBackgroundResource(itemSelector);
            return new ClassHolder(view);
        } else if (viewType == CATEGORY_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.study_item_category, viewGroup, false);
            view.setBackgroundResource(itemSelector);
            return new CategoryHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.study_item, viewGroup, false);
        view.setBackgroundResource(itemSelector);
        return new TitleHolder(view);
    }

    @Override
    public int getNormalViewType(int position) {
        StudyItem item = getItemByPosition(position);
        int fileType = item.getFileType();
        // Matches the raw integer against the enum codes, so a file type of 5 gives TITLE_TYPE and
        // 2 gives CATEGORY_TYPE.
        if (fileType == StudyItemType.CLASS.value) {
            return TITLE_TYPE;
        }
        if (fileType == StudyItemType.CATEGORY.value) {
            return CATEGORY_TYPE;
        }
        return super.getNormalViewType(position);
    }

    /**
     * Row for a single study file; it is also a download listener so it can show cache state and
     * progress for the item it currently holds.
     */
    class TitleHolder extends BaseRecyclerAdapter<StudyItem>.BaseRecyclerViewHolder<StudyItem> implements IItemDownloadListener {

        SimpleDraweeView icon;
        TextView title;
        TextView stateView;
        TextView durationView;
        ImageView newView;
        ImageView typeView;
        CircleProgressBar progressBar;
        /**
         * The bound item, kept so the download callbacks can write progress back into it and put
         * its title in the failure message.
         */
        private StudyItem mStudyItem;


        public TitleHolder(View view) {
            super(view);
            this.icon = (SimpleDraweeView) findView(R.id.icon_imageview);
            this.title = (TextView) findView(R.id.title_view);
            this.stateView = (TextView) findView(R.id.state_view);
            this.durationView = (TextView) findView(R.id.duration_view);
            this.newView = (ImageView) findView(R.id.new_imageview);
            this.typeView = (ImageView) findView(R.id.type_view);
            this.progressBar = (CircleProgressBar) findView(R.id.download_progress);
        }

        @Override
        public void setValue(StudyItem item) {
            this.mStudyItem = item;
            // With no image URL the icon is left unchanged, so a recycled row can still show the
            // previous item's image.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            }
            title.setText(item.getTitle().trim());
            // The new marker shows only when the item reports a positive new count.
            if (item.getNewCount() <= 0) {
                newView.setVisibility(View.GONE);
            } else {
                newView.setVisibility(View.VISIBLE);
            }
            StudyItemType itemType = item.getFileType2();
            if (itemType == StudyItemType.AUDIO) {
                typeView.setImageResource(R.drawable.music_icon);
            } else if (itemType == StudyItemType.VIDEO) {
                typeView.setImageResource(R.drawable.video_icon);
            } else if (itemType == StudyItemType.WEBPAGE || itemType == StudyItemType.HOMEWORK) {
                typeView.setImageResource(R.drawable.webpage_icon);
            } else if (itemType == StudyItemType.PICTURE_BOOK) {
                typeView.setImageResource(R.drawable.interactive_icon);
            } else if (itemType == StudyItemType.WORD) {
                typeView.setImageResource(R.drawable.webpage_icon);
            } else {
                typeView.setImageResource(R.drawable.webpage_icon);
                title.setText(R.string.unknow_type);
            }
            // Clearing the state text, duration, progress bar and tag before the type checks
            // resets a recycled row, so types that set none of these show nothing stale; a null
            // tag also means no download callback will match.
            stateView.setText("");
            durationView.setText("");
            progressBar.setVisibility(View.GONE);
            stateView.setTag(null);
            // Homework rows show their creation time in the duration field and lose any long-click
            // listener left from an earlier binding.
            if (itemType == StudyItemType.HOMEWORK) {
                durationView.setText(item.getCreateTime());
                itemView.setOnLongClickListener(null);
            } else if (itemType == StudyItemType.WORD || itemType == StudyItemType.PICTURE_BOOK || itemType == StudyItemType.VIDEO || itemType == StudyItemType.AUDIO) {
                // For downloadable types the manager's tag for the item goes on the state view,
                // and this is the value every callback checks.
                IItemDownload.DownloadState state = ItemDownloadManager.getInstance().getStudyItemState(item);
                String tag = ItemDownloadManager.getInstance().getItemTAG(item);
                stateView.setTag(tag);
                if (state == IItemDownload.DownloadState.EXISTS) {
                    stateView.setText(R.string.cacheed);
                } else if (state == IItemDownload.DownloadState.DOWNLOADING) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    stateView.setText("");
                    ItemDownloadManager.getInstance().register(item, this);
                } else if (state == IItemDownload.DownloadState.UN_DOWNLOAD) {
                    stateView.setText("");
                }
            }
        }


        @Override
        public void onStart(String tag) {
            // Callbacks for other items are ignored; when the stored tag is null the equals test
            // is false, so nothing changes.
            if (tag.equals(stateView.getTag())) {
                mStudyItem.setProgress(0);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String tag, String message) {
            if (tag.equals(stateView.getTag())) {
                stateView.setText("");
                mStudyItem.setProgress(0);
                progressBar.setVisibility(View.GONE);
                // The failure toast puts the item's title before a fixed suffix.
                Helper.toast(stateView.getContext(), mStudyItem.getTitle() + ", download_failure");
            }
        }

        @Override
        public void onSuccess(String tag) {
            if (tag.equals(stateView.getTag())) {
                stateView.setText(R.string.cacheed);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(String tag, float progress) {
            if (tag.equals(stateView.getTag())) {
                // The manager reports a fraction, which is scaled to a whole percent and
                // truncated, so 0.457 becomes 45; the value goes both to the bar and into the
                // item.
                int now = (int) (100 * progress);
                progressBar.setProgress(now);
                mStudyItem.setProgress(now);
            }
        }

        @Override
        public void onCancel(String tag) {
            // Cancelling clears progress on the bar and the item and hides the bar, but leaves the
            // state text as it was.
            if (tag.equals(stateView.getTag())) {
                progressBar.setProgress(0);
                mStudyItem.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a category entry: image, trimmed title, new marker and a description line.
     */
    class CategoryHolder extends BaseRecyclerAdapter<StudyItem>.BaseRecyclerViewHolder<StudyItem> {
        SimpleDraweeView icon;
        TextView title;
        ImageView newType;
        TextView descView;


        public CategoryHolder(View view) {
            super(view);
            this.icon = (SimpleDraweeView) findView(com.eduhdsdk.R.id.icon_view);
            this.title = (TextView) findView(R.id.title_view);
            this.newType = (ImageView) findView(R.id.new_view);
            this.descView = (TextView) findView(R.id.desc_view);
        }

        @Override
        public void setValue(StudyItem item) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            }

            title.setText(item.getTitle().trim());
            if (item.getNewCount() <= 0) {
                newType.setVisibility(View.GONE);
            } else {
                newType.setVisibility(View.VISIBLE);
            }
            // A null or empty description is replaced in the item itself with an empty string
            // before it is shown.
            if (TextUtils.isEmpty(item.getDesc())) {
                item.setDesc("");
            }
            descView.setText(item.getDesc());
        }
    }

    /**
     * Row for a class entry; it shows only the image, the trimmed title and the new marker.
     */
    class ClassHolder extends BaseRecyclerAdapter<StudyItem>.BaseRecyclerViewHolder<StudyItem> {
        SimpleDraweeView icon;
        TextView title;
        ImageView newType;

        public ClassHolder(View view) {
            super(view);
            this.icon = (SimpleDraweeView) findView(com.eduhdsdk.R.id.icon_view);
            this.title = (TextView) findView(R.id.title_view);
            this.newType = (ImageView) findView(R.id.new_view);
        }

        @Override
        public void setValue(StudyItem item) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            }
            title.setText(item.getTitle().trim());
            if (item.getNewCount() <= 0) {
                newType.setVisibility(View.GONE);
            } else {
                newType.setVisibility(View.VISIBLE);
            }
        }
    }


}
