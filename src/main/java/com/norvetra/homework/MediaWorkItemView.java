/*
 * A card for one media work entry. It shows an avatar, a description (collapsible when read-only,
 * or an editor), an optional star score, lists of audio clips, images and videos, and a selectable
 * date. initView inflates the layout and hides every section. configLayout then sets edit mode and
 * date visibility, setInfo or setScoreValue fill the sections from a model, and addAudioItem or
 * addVideoItem append media while editing. Each list change passes through a
 * notifyDataSetChangedBy helper that shows a section only while its list is non-empty. In edit
 * mode a long press offers deletion and reports it through IMediaWorkViewListener.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.ExpandableTextView;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WImageListAdapter;
import com.norvetra.homework.model.WVideoListAdapter;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.view.MediaPlayView;
import com.norvetra.util.view.NonScrollableGridView;
import com.norvetra.util.view.NonScrollableListView;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

public class MediaWorkItemView extends RelativeLayout {
    
    private ImageView avatarView;
    
    private EditText editText;
    
    private LinearLayout scoreLayout;
    private RatingBar scoreRatingBar;
    private TextView scoreTitleView;
    
    private LinearLayout audioLayoutView;
    
    private NonScrollableGridView imageListView;
    private WImageListAdapter imageAdapter;
    
    private NonScrollableListView videoListView;
    private WVideoListAdapter videoAdapter;
    
    private LinearLayout rangLayout;
    private TextView timeValueView;
    
    private RelativeLayout workTextLayout;
    private LinearLayout moreLayout;
    private ExpandableTextView expandablePadView;
    private TextView expandableTextView;
    private TextView moreTextView;
    private ImageView moreViewIcon;
    
    
    private IMediaWorkViewListener listener;
    private List<AudioItem> audioItemList;
    private ArrayList<BaseImage> imageItemList;
    private List<DynamicVideo> videoItemList;
    
    /**
     * Display width read once at init, used to cap the width of audio bubbles.
     */
    private int screenW;
    /**
     * A 5dp gap used between image grid columns and between stacked audio bubbles.
     */
    private int itemPadding;
    
    /**
     * Read only when an audio bubble is built, so it must be set before setInfo or addAudioItem.
     * Changing it later leaves existing bubbles as they are.
     */
    private AudioStyle audioStyle = AudioStyle.LIGH_GREEN;
    
    /**
     * Set by configLayout. It gates long-press deletion and the rating bar's editability, and it
     * is passed to image click callbacks.
     */
    private boolean editerEnable;
    
    /**
     * Pattern for the initial date, the date picker and the check applied to a picked date.
     */
    private String timeFormat = "yyyy-MM-dd";
    
    
    public MediaWorkItemView(Context context) {
        super(context);
        initView();
    }
    
    public MediaWorkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        screenW = DeviceUtil.getDisplayWidth(getContext());
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.mediawork_item_layout, this);
        
        avatarView = (ImageView)findViewById(R.id.avatar);
        editText = (EditText)findViewById(R.id.edit_text);
        
        scoreLayout = (LinearLayout)findViewById(R.id.star_score_edit_view);
        scoreRatingBar = (RatingBar)findViewById(R.id.ratingbar_item_view);
        scoreTitleView = (TextView)findViewById(R.id.score_title_view);
        
        audioLayoutView = (LinearLayout) findViewById(R.id.audio_layout);
        
        imageListView = (NonScrollableGridView)findViewById(R.id.image_gridview);
        
        videoListView = (NonScrollableListView)findViewById(R.id.video_listview);
        
        rangLayout = (LinearLayout)findViewById(R.id.range_layout);
        timeValueView = (TextView)findViewById(R.id.visible_time_view);
        
        workTextLayout = (RelativeLayout)findViewById(R.id.work_text_layout);
        moreLayout = (LinearLayout) findViewById(R.id.expand_collapse_layout);
        expandablePadView = (ExpandableTextView)findViewById(R.id.expandable_pad);
        expandableTextView = (TextView)findViewById(R.id.expandable_text);
        moreTextView = (TextView) findViewById(R.id.expand_collapse);
        moreViewIcon = (ImageView) findViewById(R.id.expand_collapse_icon);
        
        // Every section starts hidden until data arrives or configLayout turns it on.
        scoreLayout.setVisibility(View.GONE);
        workTextLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        audioLayoutView.setVisibility(View.GONE);
        imageListView.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
        rangLayout.setVisibility(View.GONE);
        
        initValueAndListener();
    }
    
    private void initValueAndListener() {
        // These lists are created once and later only cleared and refilled, so the adapters built
        // below are always given the same list objects.
        audioItemList = new ArrayList<AudioItem>();
        imageItemList = new ArrayList<BaseImage>();
        videoItemList = new ArrayList<DynamicVideo>();
        itemPadding = Helper.dip2px(getContext(), 5);
        int imageWidth = Helper.dip2px(getContext(), 90);
        imageAdapter = new WImageListAdapter(getContext(), imageItemList, imageWidth);
        Helper.log("imageWidth:"+imageListView.getWidth());
        imageListView.setAdapter(imageAdapter);
        // The grid width is fixed to three 90dp cells plus two 5dp gaps, which is 280dp in all.
        imageListView.getLayoutParams().width = imageWidth*3+2*itemPadding;
        
        int videoWidth = Helper.dip2px(getContext(), 70);
        videoAdapter = new WVideoListAdapter(getContext(), videoItemList, videoWidth);
        videoListView.setAdapter(videoAdapter);
        
      //Parent View can't intercept event
        editText.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release happens on UP or CANCEL so the parent can scroll again after the
                // gesture. Returning false leaves the EditText's own touch handling (focus,
                // cursor, text scrolling) intact.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        
        // Tapping the date row opens the date picker through timeListener.
        rangLayout.setOnClickListener(timeListener);
        
        expandablePadView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            
            @Override
            public void onExpandStateChanged(View textView, String moreString, boolean isExpanded) {
                // ExpandableTextView supplies the toggle label, and the arrow icon points up when
                // the text is expanded and down when collapsed.
                moreTextView.setText(moreString);
                moreViewIcon.setImageResource(isExpanded?R.drawable.media_up:R.drawable.media_down);
            }
        });
        
        videoAdapter.setListener(new WVideoListAdapter.VideoItemOnClickListener() {
            
            @Override
            public void onClickItem(int pos, DynamicVideo item) {
                if(listener!=null) {
                    listener.onClickVideoItem(item);
                }
            }

            @Override
            public void onLongClickItem(int pos, final DynamicVideo item) {
                // Deletion is offered only in edit mode with a listener set, because the dialog's
                // confirm handler calls the listener without a null check.
                if(listener!=null && editerEnable) {
                    deleteVideoDialog(pos, item);
                }
            }
        });
        
        imageAdapter.setListener(new WImageListAdapter.GridImageOnClickListener() {
            
            @Override
            public void onItemClick(int position, BaseImage image) {
                if(listener!=null) {
                    // The live image list is passed, so the receiver works on the same list this
                    // view holds.
                    listener.onClickImageItem(editerEnable,position, imageItemList);
                }
            }
        });
    }
    
    public void setAudioStyle(AudioStyle style) {
        this.audioStyle = style;
    }
    
    public void setOnClickMediaListener(IMediaWorkViewListener listener) {
        this.listener = listener;
    }
    
    /**
     * Shows the editor only when editing is on and imageLength is positive. It resets the date to
     * today, shows the date row only when both flags are set, and hides the media sections without
     * clearing their lists.
     */
    public void configLayout(boolean enable, boolean dateEnable, int imageLength) {
        this.editerEnable = enable;
        if(enable && imageLength > 0) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
        // Each call overwrites any date picked earlier with the current date.
        formatSendTime(DateFormat.getCurrentTime(timeFormat, System.currentTimeMillis()));
        rangLayout.setVisibility(enable && dateEnable?View.VISIBLE:View.GONE);
        
        audioLayoutView.setVisibility(View.GONE);
        imageListView.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
    }
    
    /**
     * A null item is ignored, but a non-null item must return a non-null person.
     */
    public void setInfo(MediaWorkItem item) {
        if(item==null) {
            return;
        }
        setAvatar(item.getPerson().getAvatar());
        workTextLayout.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
        expandableTextView.setText(item.getDesc());
        // The expandable helper is given the text view to size, the toggle row, and the open and
        // close labels.
        expandablePadView.initValue(expandableTextView, moreLayout, item.getDesc(), getResources().getString(R.string.w_open),
                getResources().getString(R.string.w_close));
        // A null list skips its setter and keeps the previous content of that section, while an
        // empty list clears it.
        if(item.getImageList()!=null) {
            setImageValues(item.getImageList());
        }
        if (item.getAudioList() != null) {
            setAudioValues(item.getAudioList());
        }
        if(item.getVideoList()!=null) {
            setVideoValues(item.getVideoList());
        }
    }
    
    /**
     * Fills the shared sections through setInfo, then shows the score row. The star count is the
     * number of labels minus one, so a map of 6 labels gives 5 stars.
     */
    public void setScoreValue(final ScoreItem mScoreItem) {
        if(mScoreItem!=null) {
            setInfo(mScoreItem.getWorkScoreItem());
            scoreLayout.setVisibility(View.VISIBLE);
            
            final SparseArray<String> values = mScoreItem.getOptionValue();
            int stars = values.size()-1;
            // editerEnable is read at this moment, so configLayout must run first for the rating
            // to be editable.
            scoreRatingBar.setIsIndicator(!editerEnable);
            scoreTitleView.setText(values.get(mScoreItem.getScoreValue()));
            scoreRatingBar.setNumStars(stars);
            scoreRatingBar.setRating(mScoreItem.getScoreValue());
            scoreRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Helper.log("onRatingChanged:"+rating+", "+mScoreItem.getScoreValue());
                    // The rating is truncated to an int (3.5 becomes 3) and used as the label key.
                    // A key with no label makes SparseArray return null, which the TextView shows
                    // as empty text.
                    mScoreItem.setScoreValue((int)rating);
                    scoreTitleView.setText(values.get(mScoreItem.getScoreValue()));
                }
            });
        }
    }
    
    /**
     * The description comes from the editor when it is visible and otherwise from the read-only
     * text. The media lists are the live lists, and the creation time is the date string currently
     * shown.
     */
    public MediaWorkItem getItemValue() {
        MediaWorkItem item = new MediaWorkItem();
        if(editText.getVisibility()==View.VISIBLE) {
            item.setDesc(editText.getText().toString());
        } else {
            item.setDesc(expandableTextView.getText().toString());
        }
        item.setAudioList(audioItemList);
        item.setVideoList(videoItemList);
        item.setImageList(imageItemList);
        item.setCreateTime(timeValueView.getText().toString());
        return item;
    }
    
    public void setAvatar(String avatarPath) {
        NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(), avatarPath, avatarView);
    }
    
    /**
     * setAudioView runs before the add, so index i matches the new bubble's child index and the
     * margin check sees only the earlier items.
     */
    private void setAudioValues(List<AudioItem> list) {
        audioItemList.clear();
        audioLayoutView.removeAllViews();
        if(list!=null) {
            for (int i = 0; i < list.size(); i++) {
                AudioItem item = list.get(i);
                setAudioView(item, i);
                audioItemList.add(item);
            }
        }
        notifyDataSetChangedByAudio();
    }
    
    public void setImageValues(List<BaseImage> list) {
        imageItemList.clear();
        if(list!=null && !list.isEmpty()) {
            imageItemList.addAll(list);
        } 
        notifyDataSetChangedByImage();
    }
    
    private void setVideoValues(List<DynamicVideo> list) {
        videoItemList.clear();
        if(list!=null) {
            videoItemList.addAll(list);
        }
        notifyDataSetChangedByVideo();
    }
    
    public void addAudioItem(final AudioItem item) {
        if(item==null) {
            return;
        }
        // The position equals the current count, so the bubble is appended. deleteAudioDialog
        // depends on child index and list index staying equal.
        int position = audioItemList.size();
        setAudioView(item, position);
        audioItemList.add(item);
        notifyDataSetChangedByAudio();
    }
    
    private void setAudioView(final AudioItem item, int position) {
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every bubble except the first gets a top gap; the check runs before the item is added to
        // the list.
        if(audioItemList.size() != 0) {
            params.setMargins(0, itemPadding, 0, 0);
        }
        final MediaPlayView view = new MediaPlayView(getContext());
        audioLayoutView.addView(view, position, params);
        // Bubble width is bounded between 74dp and the screen width minus 74dp. On a 1080 px
        // screen at density 3, that is 222 px to 858 px.
        int defaultWidth = Helper.dip2px(getContext(), 74);
        int maxWidth = screenW - defaultWidth;
        view.setMaxWidth(defaultWidth, maxWidth);
        view.setInfo(String.valueOf(item.getDuration()), item.getPlayPath());
        // WHITE switches to dark animation frames, grey duration text and a white background; any
        // other style keeps a light green background.
        if(audioStyle == AudioStyle.WHITE) {
            view.setPlayAnimImage(new int[]{R.drawable.media_voice_playing_black_f1, R.drawable.media_voice_playing_black_f2, R.drawable.media_voice_playing_black_f3});
            view.setDurationViewColor(Color.parseColor("#FF444444"));
            view.setBackgroundResource(R.drawable.media_voice_white_bg);
        } else {
            view.setBackgroundResource(R.drawable.media_voice_lightgreen_bg);
        }
        
        // The long press is consumed only when the delete dialog is shown; otherwise it passes on.
        view.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                if(listener != null && editerEnable) {
                    deleteAudioDialog(view);
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * These getters return the live lists, not copies, so callers see later changes and can alter
     * this view's data.
     */
    public List<AudioItem> getAudioItemList() {
        return audioItemList;
    }
    
    public ArrayList<BaseImage> getImageList() {
        return imageItemList;
    }
    
    public void addVideoItem(DynamicVideo item) {
        if(item==null) {
            return;
        }
        videoItemList.add(item);
        notifyDataSetChangedByVideo();
    }
    
    private void notifyDataSetChangedByAudio() {
        audioLayoutView.setVisibility(audioItemList.size() > 0 ? View.VISIBLE : View.GONE);
    }
    
    private void notifyDataSetChangedByImage() {
        imageListView.setVisibility(imageItemList.size() > 0 ? View.VISIBLE : View.GONE);
        imageAdapter.notifyDataSetChanged();
    }
    
    private void notifyDataSetChangedByVideo() {
        videoListView.setVisibility(videoItemList.size() > 0 ? View.VISIBLE : View.GONE);
        videoAdapter.notifyDataSetChanged();
    }
    
    private void deleteAudioDialog(final View audioView) {
        DialogUtil.showSimpleDialog(getContext(), 
                getResources().getString(R.string.delete_alert), 
                new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The child index of the bubble also serves as the list index, which holds only
                // while views and list are kept in step as above.
                int viewIndex = audioLayoutView.indexOfChild(audioView);
                Helper.log("viewIndex:"+viewIndex);
                audioLayoutView.removeViewAt(viewIndex);
                AudioItem audioItem = audioItemList.get(viewIndex);
                audioItemList.remove(viewIndex);
                notifyDataSetChangedByAudio();
                listener.onAudioItemDelete(audioItem);
            }
        });
    }
    
    private void deleteVideoDialog(int pos, final DynamicVideo videoItem) {
        DialogUtil.showSimpleDialog(getContext(), 
                getResources().getString(R.string.delete_alert), 
                new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Removal is by object, through equals, rather than by the adapter position passed
                // in.
                videoItemList.remove(videoItem);
                notifyDataSetChangedByVideo();
                listener.onVideoItemDelete(videoItem);
            }
        });
    }
    
    private void showDateDialog() {
        String dateTime = timeValueView.getText().toString();
        // With no date shown yet, the picker starts from the current time formatted by
        // DateFormat.date.
        if(TextUtils.isEmpty(dateTime)) {
            dateTime = DateFormat.date(System.currentTimeMillis());
        }
        DateSelectUtil.showDateDialog2(getContext(), timeFormat, dateTime, new DateSelectUtil.OnDateSelectListener() {
            
            @Override
            public void onDateSelected(String dateValue) {
                // A picked date for which DateFormat.beforeTime returns true is ignored, and the
                // previous date stays.
                if(!DateFormat.beforeTime(timeFormat, dateValue)) {
                    formatSendTime(dateValue);
                }
            }
        });
    }
    
    private void formatSendTime(String time){
        timeValueView.setText(time);
    }
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initValueAndListener attaches it.
     */
    private OnClickListener timeListener = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            showDateDialog();
        }
    };
    
    public interface IMediaWorkViewListener {
        public void onAudioItemDelete(AudioItem item);
        
        public void onVideoItemDelete(DynamicVideo item);
        
        /**
         * @param isEditer
         * @param position
         * @param list
         */
        public void onClickImageItem(boolean isEditer,int position, ArrayList<BaseImage> list);
        
        public void onClickVideoItem(DynamicVideo item);
    }
    
    /**
     * LIGH_GREEN is the default. It is read only when each audio bubble is built.
     */
    public enum AudioStyle {
        WHITE, LIGH_GREEN
    }
}
