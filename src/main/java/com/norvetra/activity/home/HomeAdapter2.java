package com.norvetra.activity.home;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.List;

/**
 * 首页的适配器的Adapter
 *
 */

public class HomeAdapter2 extends BaseRecyclerAdapter<HomeItem> {

    public HomeAdapter2(Context context,List<HomeItem> list) {
        super(context,list);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater mLayoutInflater, ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.school_main_item, parent, false));
    }

    /**
     * Binds one HomeItem to a school_main_item row. The icon and title ids come from the
     * com.eduhdsdk R class.
     */
    class ViewHolder extends BaseRecyclerViewHolder<HomeItem> {

        private SimpleDraweeView iconView = (SimpleDraweeView) findView(com.eduhdsdk.R.id.icon);
        private TextView titleView = (TextView) findView(com.eduhdsdk.R.id.title);
        private TextView descView = (TextView) findView(R.id.desc);
        private ImageView newView = (ImageView) findView(R.id.new_type);

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setValue(HomeItem model) {
            // An empty image URL clears the icon.
            if (!TextUtils.isEmpty(model.getImageURL())) {
                Uri uri = Uri.parse(model.getImageURL());
                iconView.setImageURI(uri);
            } else {
                iconView.setImageURI((Uri) null);
            }
            titleView.setText(model.getTitle());
            // Any positive count shows the "new" marker. Zero or a negative count removes it with
            // GONE.
            if (model.getMessageNum() > 0) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            // 类型3的内容可能带表情，需格式化显示
            if (model.getType() == 3) {
                // The content is formatted at descView's text size so the emoji match the
                // surrounding text.
                EmojiUtil emojiUtil = EmojiUtil.getInstance(itemView.getContext());
                SpannableString spannableString =
                        emojiUtil.formatTextEomji(model.getContent(), descView.getTextSize());
                descView.setText(spannableString);
            } else {
                descView.setText(model.getContent());
            }
        }
    }
}
