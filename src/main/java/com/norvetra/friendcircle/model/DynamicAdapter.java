/*
 * Binds a list of DynamicItem posts to timeline rows. Each row shows the author's avatar and name,
 * emoji-formatted text, an optional image grid or video thumbnail, the time, the upload state, and
 * a block of praises and comments. getItemViewType and getView classify every item the same way:
 * video, text, or one of four image layouts chosen by image count. Because of this, a recycled row
 * already holds the matching media container, and getView only refills it. Taps, long presses and
 * popup choices are forwarded to the DynamicItemUIInterface passed in. Items with a negative ID
 * are tied to the VideoUploadService once bindService supplies it, and person's ID decides which
 * posts and comments count as the user's own.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.MyPerson;
import com.norvetra.service.VideoUploadService;
import com.norvetra.service.VideoUploadUtil;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.DialogUtil.AlertDialogListener;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * 动态列表适配器
 * 支持类型：文本，图片，视频
 */
public class DynamicAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<DynamicItem> mList;
    private DynamicItemUIInterface uiInterface;
    /**
     * The person whose ID marks own posts, comments and praises. Their nickname and avatar are
     * shown in place of the copies stored on those items.
     */
    private MyPerson person;
    /**
     * Half the display width, computed lazily by getViewSize on first use; 0 means it has not been
     * computed yet.
     */
    private int itemMaxWidth = 0;
    /**
     * Display width divided by 1.3 and truncated, e.g. 1080 / 1.3 gives 830. addComment uses it to
     * bound the width of voice comment rows.
     */
    private int screenWidth = 0;//屏幕宽度

    /**
     * View type IDs returned by getItemViewType. They run from 0 to 5, and ListView requires every
     * type to be below getViewTypeCount, which is 6.
     */
    private static final int IMAGE_ONE_LINE = 2;
    private static final int IMAGE_TWO_LINE = 3;
    private static final int IMAGE_THREE_LINE = 4;
    private static final int IMAGE_SIZE_ONE = 1;
    private static final int TEXT = 0;
    private static final int VIDEO = 5;
    /**
     * Null until bindService is called. Every use checks for null first, so without a bound
     * service every negative-ID row shows the retry button.
     */
    public VideoUploadService uploadService;

    /**
     * Keeps the caller's list itself, not a copy. getCount, getItem and getView all read it
     * directly.
     */
    public DynamicAdapter(Context context, ArrayList<DynamicItem> list, DynamicItemUIInterface uiInterface,
            MyPerson person) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mList = list;
        this.uiInterface = uiInterface;
        this.person = person;

        // 设置圆角
        int radiusPixels = Helper.dip2px(context, 5);
        // Configures the image loader's circular corner radius (5 dp converted to pixels) together
        // with a drawable resource, before any avatar is loaded through loadCircularRadius.
        NorvetraImageLoader.getInstance().setCircularRadius(radiusPixels, R.drawable.avatar_default_circle_two);

        screenWidth = (int) (DeviceUtil.getDisplayWidth(context) / 1.3);
    }

    public void bindService(VideoUploadService uploadService) {
        this.uploadService = uploadService;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are list positions, not the items' dynamic IDs.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Video and image items get their own types; every other type value, including unknown
        // ones, falls through to TEXT (0).
        int type = mList.get(position).getType();
        int viewType = 0; // TEXT
        if (type == DynamicType.VIDEO.value) {
            viewType = VIDEO;
        } else if (type == DynamicType.IMAGE.value) {
            //判断图片数量
            int size = mList.get(position).getImagesURL().size();
            // Image counts map to layouts as follows: 7 or more gives three rows, 4 to 6 gives two
            // rows, 2 or 3 gives one row, and 0 or 1 gives a single image; e.g. 5 images give
            // IMAGE_TWO_LINE. These thresholds must match the ones getView uses to inflate the
            // container.
            if (size > 6) {
                viewType = IMAGE_THREE_LINE;
            } else if (size > 3) {
                viewType = IMAGE_TWO_LINE;
            } else if (size > 1) {
                viewType = IMAGE_ONE_LINE;
            } else {
                viewType = IMAGE_SIZE_ONE;
            }
        }
        return viewType;
    }

    /**
     * Must exceed the largest view type constant (VIDEO = 5). The six types are text, single
     * image, one, two and three image rows, and video.
     */
    @Override
    public int getViewTypeCount() {
        //视频，图片，无图片
        return 6;
    }

    @Override
    public View getView(final int currentPos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DynamicItem dynamic = mList.get(currentPos);
        int type = dynamic.getType();
        // The media container is inflated only when a row is first created, based on this item's
        // type. A recycled convertView keeps its container, which works only because ListView
        // hands back views of the same view type.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sns_timeline_item_layout, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.nickname);
            holder.content = (TextView) convertView.findViewById(R.id.desc);
            holder.mediaLayout = (FrameLayout) convertView.findViewById(R.id.media_layout);
            holder.photoNumber = (TextView) convertView.findViewById(R.id.photo_num);
            if (type == DynamicType.IMAGE.value) {
                FrameLayout containerLayout = null;
                int size = dynamic.getImagesURL().size();
                if (size > 6) {
                    containerLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline3, null);
                } else if (size > 3) {
                    containerLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline2, null);
                } else if (size > 1) {
                    containerLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline1, null);
                } else {
                    containerLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_image_size1, null);
                }
                // The image layout becomes child 0 of mediaLayout; the binding code below reads it
                // back with getChildAt(0).
                holder.mediaLayout.addView(containerLayout);
            } else if (type == DynamicType.VIDEO.value) {
                FrameLayout containerLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_video, null);
                holder.videoThumbnail = (ImageView) containerLayout.findViewById(R.id.video_thumbnail);
                holder.mediaLayout.addView(containerLayout);
                holder.photoNumber.setVisibility(View.GONE);
            } else {
                // Text rows hide the media area for good, since a text-type convertView is only
                // ever reused for text or unknown items.
                holder.mediaLayout.setVisibility(View.GONE);
                holder.photoNumber.setVisibility(View.GONE);
            }
            holder.time = (TextView) convertView.findViewById(com.eduhdsdk.R.id.time);
            holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.delete = (TextView) convertView.findViewById(R.id.album_del);
            holder.retrySend = (TextView) convertView.findViewById(R.id.retry_send);
            holder.uploadTips = (TextView) convertView.findViewById(R.id.upload_tips);
            holder.more = (ImageView) convertView.findViewById(R.id.more);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Own posts show person's avatar and nickname instead of the copies stored on the item.
        // They are also the only posts with a delete button, and it acts only after the
        // confirmation dialog.
        if (dynamic.getUserID() == Integer.valueOf(person.getId())) {
            NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), person.getAvatar(),
                    holder.avatar);
            holder.nick.setText(person.getNickName());
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogUtil.showSureDialog(mContext, mContext.getString(R.string.delete_alert), new AlertDialogListener() {
                        @Override
                        public void onSureClick() {
                            uiInterface.deleteDynamic(dynamic);
                        }

                        @Override
                        public void onClearClick() {

                        }
                    });
                }
            });
        } else {
            NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), dynamic.getUserHeadURL(),
                    holder.avatar);
            holder.nick.setText(dynamic.getNickName());
            holder.delete.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, because the holder may previously have
            // been bound to an own post.
            holder.delete.setOnClickListener(null);
        }
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uiInterface.onPhotoClick(dynamic);
            }
        });
        // Both branches set visibility and the long-click listener, so no state from a previously
        // bound item survives in a reused row.
        if (TextUtils.isEmpty(dynamic.getContent())) {
            holder.content.setVisibility(View.GONE);
            holder.content.setOnLongClickListener(null);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setLinkTextColor(mContext.getResources().getColor(R.color.dynamic_nickname));
            // Links in the text are detected and made clickable. The emoji spans are built at the
            // view's current text size before setText.
            holder.content.setAutoLinkMask(Linkify.ALL);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spannableString = EmojiUtil.getInstance(mContext)
                    .formatTextEomji(dynamic.getContent(), holder.content.getTextSize());
            holder.content.setText(spannableString);
            // Long press offers a single copy action, which copies the raw content string rather
            // than the formatted spans.
            holder.content.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtil.showSimpleDialog(v.getContext(), mContext.getString(R.string.copy), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.copyTextToClipboard(v.getContext(), dynamic.getContent());
                        }
                    });
                    return true;
                }
            });
            Helper.removeUnderlines(holder.content);
        }
        //责任组装内容区域
        if (type == DynamicType.IMAGE.value) {
            final ArrayList<BaseImage> imageList = dynamic.getImagesURL();
            final int size = imageList.size();
            // The count label is shown only when there are more than nine images, but its text is
            // set on every bind.
            holder.photoNumber.setVisibility(imageList.size() > 9 ? View.VISIBLE : View.GONE);
            holder.photoNumber.setText(String.format(mContext.getString(R.string.dyanmic_photo_number), size));
            // Child 0 is the layout inflated for this view type when the row was created.
            FrameLayout mediaFrame = (FrameLayout) holder.mediaLayout.getChildAt(0);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            // An image item with no URLs maps to IMAGE_SIZE_ONE and gets the single-image layout,
            // which is then simply hidden.
            if (size == 0) {
                holder.mediaLayout.setVisibility(View.GONE);
            } else if (size == 1) {
                ImageView iv = (ImageView) (mediaFrame.getChildAt(0));
                BaseImage media = imageList.get(0);
                // A missing thumbnail URL falls back to the full image URL. The fallback is
                // written back into the model, so later binds and the list passed to photoBrowse
                // see it.
                if (TextUtils.isEmpty(media.getSmallImage())) {
                    media.setSmallImage(media.getBigImage());
                }
                // Resizes the single ImageView to the box getViewSize computes from the image's
                // stored dimensions.
                int[] size_show = getViewSize(mContext, media.getWidth(), media.getHeight());
                iv.getLayoutParams().width = size_show[0];
                iv.getLayoutParams().height = size_show[1];
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiInterface.photoBrowse(dynamic.getImagesURL(), 0);
                    }
                });
                NorvetraImageLoader.getInstance().load(convertView.getContext(), media.getSmallImage(), iv);
            } else {
                // Walks every ImageView slot in the grid layout rather than the image list. Slots
                // past the last image are blanked with a transparent drawable and lose their click
                // listener; e.g. 5 images in the two-row layout fill five slots and blank any
                // others.
                int childSize = mediaFrame.getChildCount();
                for (int t = 0; t < childSize; t++) {
                    ImageView iv = (ImageView) mediaFrame.getChildAt(t);
                    // The slot index is stored as a view tag, so the click listener can report
                    // which image was tapped.
                    iv.setTag(R.id.image_index, t);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int position = (Integer) v.getTag(R.id.image_index);
                            uiInterface.photoBrowse(imageList, position);
                        }
                    });
                    if (t < imageList.size()) {
                        String imagePath = imageList.get(t).getSmallImage();
                        if (TextUtils.isEmpty(imagePath)) {
                            imagePath = imageList.get(t).getBigImage();
                            imageList.get(t).setSmallImage(imagePath);
                        }
                        NorvetraImageLoader.getInstance().load(convertView.getContext(), imagePath, iv);
                    } else {
                        iv.setOnClickListener(null);
                        iv.setImageResource(R.drawable.trans);
                    }
                }
            }

        } else if (type == DynamicType.VIDEO.value) {
            // Video rows load the thumbnail from the item's video. The tap and long press are set
            // on the inflated video container, which is child 0 of mediaLayout.
            NorvetraImageLoader.getInstance().load(convertView.getContext(), dynamic.getVideoItem().getThumbPath(),
                    holder.videoThumbnail);
            holder.mediaLayout.getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiInterface.videoBrowse(dynamic.getVideoItem());
                }
            });
            // Returning true consumes the long press, so the click listener above does not also
            // run when the finger lifts.
            holder.mediaLayout.getChildAt(0).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    uiInterface.onLongClickVideoBrowse(dynamic.getVideoItem());
                    return true;
                }
            });
        } else if (type == DynamicType.TEXT.value || type == DynamicType.MESSAGE.value) {

        } else {
            // Unknown types reuse the text row and show a fixed string in place of the content.
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(R.string.unknow_type);
        }

        // A null state becomes an empty string, so a reused row does not keep the previous item's
        // state.
        holder.stateView.setText(dynamic.getState() == null ? "" : dynamic.getState());
        String timeStr = DateFormat.formatPhotoTime(parent.getContext(), dynamic.getCreateTime());
        holder.time.setText(timeStr);
        holder.more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative ID only shows a toast: one message while the upload service reports
                // that ID as uploading, another otherwise. An ID of 0 does nothing, and only
                // positive IDs open the praise/comment popup.
                if (dynamic.getDynamicID() < 0) {
                    if (uploadService != null && uploadService.isUploading(dynamic.getDynamicID())) {
                        Helper.toast(mContext, mContext.getString(R.string.dyanmic_unupload));
                    } else {
                        Helper.toast(mContext, mContext.getString(R.string.dyanmic_send_again));
                    }
                    return;
                } else if (dynamic.getDynamicID() > 0) {
                    showPopWindow(currentPos, v, dynamic);
                }
            }
        });
        // Stored on the holder so its upload callbacks can ignore events for other IDs after the
        // row has been reused.
        holder.dynamicId = dynamic.getDynamicID();
        if (dynamic.getDynamicID() < 0) {
            // While uploading, the holder is registered as this ID's listener, so onProgress can
            // update uploadTips. Otherwise a retry button hands the item back to the UI interface.
            if (uploadService != null && uploadService.isUploading(dynamic.getDynamicID())) {
                holder.uploadTips.setVisibility(View.VISIBLE);
                holder.retrySend.setVisibility(View.GONE);
                uploadService.registerListener(dynamic.getDynamicID(), holder);
            } else {
                holder.uploadTips.setVisibility(View.GONE);
                holder.retrySend.setVisibility(View.VISIBLE);
                holder.retrySend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiInterface.retrySend(v, dynamic);
                    }
                });
            }
            Helper.log("DynamicAdapter id:" + dynamic.getDynamicID());

        } else {
            holder.retrySend.setVisibility(View.GONE);
            holder.uploadTips.setVisibility(View.GONE);
        }

        //组装评论
        holder.commentLayout.removeAllViews();
        // The comment views were cleared just above because the row may be recycled, so they are
        // rebuilt from scratch on every bind.
        if (dynamic.getComments().size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            addComment(currentPos, holder.commentLayout, dynamic);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Splits the item's comments into praises and other comments. The praises become one
     * comma-joined line of names, and a divider is added only when both kinds exist. Each
     * remaining comment then gets its own row, either a voice player or a text view.
     */
    private void addComment(final int position, LinearLayout commentLinearLayout, final DynamicItem dynamic) {

        //适配赞的显示（多人点赞一个赞）
        ArrayList<DynamicComment> list = dynamic.getComments();
        // Each praiser's name is followed by a comma, and the final comma is cut off below; e.g.
        // praises by A and B build "A,B," and display "A,B". Own praises use person's nickname.
        StringBuilder praiseTips = new StringBuilder();
        ArrayList<DynamicComment> commentList = new ArrayList<DynamicComment>();
        for (int i = 0; i < list.size(); i++) {
            DynamicComment comment = list.get(i);
            if (comment.getType() == CommentType.PRAISE.type) {
                if (comment.getUserID() == Integer.valueOf(person.getId())) {
                    praiseTips.append(person.getNickName());
                    praiseTips.append(",");
                } else {
                    praiseTips.append(comment.getNickName());
                    praiseTips.append(",");
                }
            } else {
                commentList.add(comment);
            }
        }
        String praiseTipsStr = praiseTips.toString();
        if (praiseTipsStr.length() > 0) {
            praiseTipsStr = praiseTipsStr.substring(0, praiseTipsStr.length() - 1);
            View praiseLayout = inflater.inflate(R.layout.sns_timeline_comment_praise, null);
            TextView praiseTV = (TextView) praiseLayout.findViewById(R.id.nick_name);
            praiseTV.setText(praiseTipsStr);
            commentLinearLayout.addView(praiseLayout);
        }

        // With praises only, the section ends after the praise line and no divider is drawn.
        if (commentList.size() == 0) {
            return;
        }

        if (praiseTipsStr.length() > 0) {
            //分隔线
            TextView textView = new TextView(commentLinearLayout.getContext());
            // A 1 px high, full-width view with 2 px top and bottom margins serves as the divider.
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            textView.setBackgroundColor(Color.parseColor("#FFe1e1e3"));
            textViewParams.bottomMargin = 2;
            textViewParams.topMargin = 2;
            commentLinearLayout.addView(textView, textViewParams);
        }

        //有评论，组装评论列表
        for (int i = 0; i < commentList.size(); i++) {
            final DynamicComment comment = commentList.get(i);
            boolean isMeComment = false;
            //判断是不是自己的评论
            if (comment.getUserID() == Integer.valueOf(person.getId())) {
                comment.setNickName(person.getNickName());
                isMeComment = true;
            }
            // Builds the name, then, for replies, the reply text and the replied-to name, then ":
            // ". Each name gets its own colour span. The reply span starts after the reply text;
            // e.g. name "A" plus a three-character reply string puts the replied name's span at
            // index 4.
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(comment.getNickName());
            spannableBuilder.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.dynamic_nickname)),
                    0,
                    comment.getNickName().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The reply marker is added only when the reply user ID is positive.
            if (comment.getReplyUserId() > 0) {
                spannableBuilder.append(mContext.getString(R.string.dynamic_reply_comment));
                int start = spannableBuilder.toString().length();
                spannableBuilder.append(comment.getReplyUserName());
                int end = spannableBuilder.toString().length();
                spannableBuilder.setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.dynamic_nickname)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableBuilder.append(": ");
            if (comment.getType() == CommentType.VOICE.type) {
                LinearLayout audioLayout = (LinearLayout) inflater.inflate(R.layout.sns_timeline_comment_audio, null,
                        false);
                commentLinearLayout.addView(audioLayout);
                final TextView nickName = (TextView) audioLayout.findViewById(R.id.nick_name);
                CommentPlayView playView = (CommentPlayView) audioLayout.findViewById(R.id.comment_play_view);
                nickName.setText(spannableBuilder);
                // The name is measured unconstrained to get its natural width, and the player gets
                // whatever remains. E.g. with screenWidth 830, a 200 px name and 23 dp equal to 60
                // px, the player's maximum width is 570.
                nickName.measure(0, 0);
                nickName.setMaxWidth(screenWidth / 2);
                playView.setMaxWidth(screenWidth - (nickName.getMeasuredWidth()) - Helper.dip2px(mContext, 23));
                playView.setInfo(comment.getVoiceDuration(), comment.getVoiceURL());
                // Own voice comments only offer deletion on long press; other people's voice
                // comments open the reply flow on tap.
                if (isMeComment) {
                    audioLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            deleteCommentDialog(dynamic, comment);
                            return true;
                        }
                    });
                } else {
                    audioLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uiInterface.comment(position, dynamic, comment, comment.getType());

                        }
                    });
                }

            } else {
                // Text comments append the emoji-formatted content after the ": " prefix, so the
                // coloured names and the content share one TextView.
                TextView comenntTV = (TextView) inflater.inflate(R.layout.sns_timeline_comment_text, null);
                comenntTV.setLinkTextColor(mContext.getResources().getColor(R.color.dynamic_nickname));
                comenntTV.setAutoLinkMask(Linkify.ALL);
                comenntTV.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString spannableString = EmojiUtil.getInstance(mContext)
                        .formatTextEomji(comment.getContent(), comenntTV.getTextSize());
                spannableBuilder.append(spannableString);
                comenntTV.setText(spannableBuilder);
                Helper.removeUnderlines(comenntTV);
                // Both branches use the same long-press menu, and that menu adds delete only for
                // own comments. Only other people's comments also open the reply flow on tap.
                if (isMeComment) {
                    comenntTV.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onCommentOnLongClick(dynamic, comment);
                            return true;
                        }
                    });
                } else {
                    // 长按复制功能
                    comenntTV.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onCommentOnLongClick(dynamic, comment);
                            return true;
                        }
                    });
                    comenntTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uiInterface.comment(position, dynamic, comment, comment.getType());
                        }
                    });
                }
                commentLinearLayout.addView(comenntTV);
            }
        }
    }

    //删除评论长按提示
    private void onCommentOnLongClick(final DynamicItem dynamic, final DynamicComment comment) {
        // Menu position 0 is always copy. Position 1 (delete) exists only when the comment's user
        // ID matches person, so the position 1 branch is reached only for own comments.
        String[] menuStrs = new String[] { mContext.getString(R.string.copy) };
        if (comment.getUserID() == Integer.valueOf(person.getId())) {
            menuStrs = new String[] { mContext.getString(R.string.copy), mContext.getString(R.string.delete) };
        }
        DialogUtil.showListDialog(mContext, "", menuStrs, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Copies the comment's raw content, without the name prefix shown in the row.
                    Helper.copyTextToClipboard(mContext, comment.getContent());
                    Helper.toast(mContext, mContext.getString(R.string.copyed));
                } else if (position == 1) {
                    uiInterface.deleteComment(dynamic, comment);
                }
            }
        });
    }

    /**
     * Used for own voice comments: a one-item list in which picking the only entry deletes the
     * comment.
     */
    private void deleteCommentDialog(final DynamicItem dynamic, final DynamicComment comment) {
        DialogUtil.showListDialog(mContext, "", new String[] { mContext.getString(R.string.delete) },
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        uiInterface.deleteComment(dynamic, comment);

                    }
                });
    }

    /**
     * Shows the praise/comment/share popup to the left of the tapped view, vertically centred on
     * it. initPopListener measures the content first, because the offsets below need its measured
     * size before the window is shown.
     */
    protected void showPopWindow(final int position, final View v, final DynamicItem dynamic) {
        View popView = inflater.inflate(R.layout.jx_dynamic_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        popView = initPopListener(position, dynamic, popView, popupWindow);
        int[] location = new int[2];
        // 控件在窗体中的位置
        v.getLocationOnScreen(location);// 获得控件在屏幕中的绝对位置

        popupWindow.setContentView(popView);

        // 获取焦点
        popupWindow.setFocusable(true);
        // 设置可以触
        popupWindow.setOutsideTouchable(true);

        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // E.g. take an anchor at x 900, y 800, 40 px high, and a popup of 300 by 120. Then left =
        // 900 - 300 = 600 and top = |800 - (60 - 20)| = 760, so the popup's middle lines up with
        // the anchor's middle.
        int left = location[0] - popView.getMeasuredWidth();
        int top = Math.abs(location[1] - (popView.getMeasuredHeight() / 2 - v.getHeight() / 2));

        popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, left, top);
    }

    /**
     * Wires the popup buttons for one item and returns the same view after measuring it.
     */
    private View initPopListener(final int position, final DynamicItem dynamic, View view, final PopupWindow popupWindow) {
        View praiseLayout = view.findViewById(R.id.praise_view_btn);
        View commentLayout = view.findViewById(R.id.comment_view_btn);
        View shareLayout = view.findViewById(R.id.share_view_btn);
        TextView praiseText = (TextView) view.findViewById(R.id.praise_text);
        // The share button and its divider appear only when the item has a share URL.
        if (TextUtils.isEmpty(dynamic.getShareUrl())) {
            shareLayout.setVisibility(View.GONE);
            view.findViewById(R.id.share_view_divide).setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_view_divide).setVisibility(View.VISIBLE);
        }
        ArrayList<DynamicComment> commentList = dynamic.getComments();
        // The first praise by person, if any, is stored as the praise button's tag, and the button
        // is relabelled so it acts as an undo.
        for (int i = 0; i < commentList.size(); i++) {
            final DynamicComment comment = commentList.get(i);
            if (comment.getType() == CommentType.PRAISE.type && comment.getUserID() == Integer.valueOf(person.getId())) {
                praiseLayout.setTag(comment);
                praiseText.setText(R.string.jx_praise_clear_str);
                break;
            }
        }
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A tagged praise is removed through deleteComment. With no tag, a new praise is
                // requested with a null comment and the PRAISE type.
                final DynamicComment comment = (DynamicComment) v.getTag();
                if (comment != null) {
                    uiInterface.deleteComment(dynamic, comment);
                } else {
                    uiInterface.comment(position, dynamic, null, CommentType.PRAISE.type);
                }
            }
        });

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A new text comment is requested with a null comment, as opposed to the replies
                // started from existing comment rows in addComment.
                uiInterface.comment(position, dynamic, null, CommentType.TEXT.type);
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                uiInterface.onShareClick(dynamic);
            }
        });
        // Measuring here fills in getMeasuredWidth and getMeasuredHeight, which showPopWindow uses
        // to place the window.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        return view;
    }

    /**
     * Holds a row's view references and also receives upload callbacks. Each callback acts only
     * when the ID matches dynamicId, since getView can rebind a registered holder to another item.
     */
    class ViewHolder implements VideoUploadUtil.VideoUploadListener {
        FrameLayout mediaLayout;
        ImageView avatar;
        TextView content;
        ImageView videoThumbnail;
        TextView nick, time, location, delete, stateView, retrySend, uploadTips, photoNumber;
        ImageView more;
        LinearLayout commentLayout;
        int dynamicId;

        @Override
        public void onStart(int id) {
            if (dynamicId == id) {

            }
        }

        @Override
        public void onProgress(int id, int progress) {
            if (dynamicId == id) {
                // Shows progress as a percentage, e.g. 42 gives "发布中 42 %".
                uploadTips.setText("发布中 " + progress + " %");
            }
        }

        @Override
        public void onSuccess(int code, int id, String message, String thumbImage, String video) {
            if (dynamicId == id) {
                // Success and failure change only the tip text. The visibility of uploadTips and
                // retrySend is decided again the next time getView binds the row.
                uploadTips.setText("上传Success");
            }
        }

        @Override
        public void onFailure(int id, String error) {
            if (dynamicId == id) {
                uploadTips.setText("上传Error");
            }
        }

        @Override
        public void onCancel(int id) {
            if (dynamicId == id) {

            }
        }

    }

    /**
     * 计算显示图片的大小
     */
    private int[] getViewSize(Context context, float imageWidth, float imageHeight) {
        // 获取屏幕宽度
        if (itemMaxWidth == 0) {
            // The size limit is half the display width, computed once and cached in itemMaxWidth.
            itemMaxWidth = DeviceUtil.getDisplayWidth(context) / 2;
        }
        // Missing dimensions give a square at the full limit.
        if (imageWidth == 0 || imageHeight == 0) {
            return new int[] { itemMaxWidth, itemMaxWidth };
        }
        // Landscape images get the full width. An oversized one keeps its aspect ratio, but its
        // height never drops below a third of the limit; a smaller one gets a fixed 2:1 box. E.g.
        // with a limit of 540, a 1200x300 image gives 540/1200*300 = 135, raised to 540/3 = 180,
        // so 540x180; a 400x300 image gives 540x270.
        if (imageWidth > imageHeight) {
            if (imageWidth > itemMaxWidth) {
                float bih = itemMaxWidth / imageWidth * imageHeight;
                if (bih < itemMaxWidth / 3) {
                    bih = itemMaxWidth / 3;
                }
                return new int[] { itemMaxWidth, (int) bih };
            } else {
                return new int[] { itemMaxWidth, itemMaxWidth / 2 };
            }
        } else if (imageWidth < imageHeight) {
            // Portrait images mirror this on the height: 300x1200 gives 180x540, and 300x400 gives
            // 270x540.
            if (imageHeight > itemMaxWidth) {
                float biw = itemMaxWidth / imageHeight * imageWidth;
                if (biw < itemMaxWidth / 3) {
                    biw = itemMaxWidth / 3;
                }
                return new int[] { (int) biw, itemMaxWidth };
            } else {
                return new int[] { itemMaxWidth / 2, itemMaxWidth };
            }
        } else {
            // Square images fill the full square at the limit.
            return new int[] { itemMaxWidth, itemMaxWidth };
        }
    }

    /*Activity interface*/
    public interface DynamicItemUIInterface {

        /**
         * 赞评论
         * @param dynamic
         * @param comment
         * @param current 列表的位置
         */
        public void comment(int current, DynamicItem dynamic, DynamicComment comment, int type);

        /**
         * Called only after the user confirms the delete dialog shown for an own post.
         */
        public void deleteDynamic(DynamicItem dynamic);

        /**
         * Used both to delete own comments and to undo own praise from the popup.
         */
        public void deleteComment(DynamicItem dynamic, DynamicComment comment);

        /**
         * 分享
         * @param dynamic
         */
        public void onShareClick(DynamicItem dynamic);

        /**
         * 头像点击
         * @param dynamic
         */
        public void onPhotoClick(DynamicItem dynamic);

        /**
         * Receives the item's image list and the tapped index; for a single image the index is 0.
         */
        public void photoBrowse(ArrayList<BaseImage> images, int position);

        public void videoBrowse(DynamicVideo videoItem);

        public void onLongClickVideoBrowse(DynamicVideo videoItem);

        /**
         * Called from the retry button shown for negative-ID items that are not currently
         * uploading.
         */
        public void retrySend(View v, DynamicItem dynamic);
    }
}
