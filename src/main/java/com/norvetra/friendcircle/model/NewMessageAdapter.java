/*
 * Adapter for the notices about reactions to posts. Each row shows the sender's avatar and name, a
 * preview of the post reacted to, a formatted time, and the reaction itself. The preview is text
 * for text-type posts and an image otherwise, and the reaction area shows emoji-formatted text, a
 * voice player or a praise icon according to the message's comment type. Rows are recycled through
 * a holder kept in the view tag, so every bind sets the visibility of each optional view
 * explicitly.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class NewMessageAdapter extends BaseAdapter {
    private ArrayList<DynamicMessage> datas;

    public NewMessageAdapter(Context context, ArrayList<DynamicMessage> datas) {
        this.datas = datas;
        // The 5dp radius and the placeholder are set once on the loader singleton here, before any
        // row calls loadCircularRadius on it for avatars.
        int roundRadius = Helper.dip2px(context, 5.0f);
        NorvetraImageLoader.getInstance().setCircularRadius(roundRadius, R.drawable.avatar_default_circle_two);
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the row ID.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_new_message_item, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
            holder.previewView = (ImageView) convertView.findViewById(R.id.preview_view);
            holder.previewTextView = (TextView) convertView.findViewById(R.id.preview_text_view);
            holder.praiseView = (ImageView) convertView.findViewById(R.id.praise_view);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
            holder.descView = (TextView) convertView.findViewById(R.id.desc_view);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            holder.commentView = (CommentPlayView) convertView.findViewById(R.id.comment_play_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DynamicMessage message = datas.get(position);

        // Text posts show their description as the preview and other types show the post's photo;
        // INVISIBLE instead of GONE keeps the hidden view's space in the layout.
        if (message.getMsgType() == DynamicType.TEXT.value) {
            holder.previewView.setVisibility(View.INVISIBLE);
            holder.previewTextView.setVisibility(View.VISIBLE);
            // The background is set on each bind because the view may be recycled.
            holder.previewTextView.setBackgroundColor(parent.getResources().getColor(R.color.white_smoke));
            holder.previewTextView.setText(message.getDesc());
        } else {
            holder.previewTextView.setVisibility(View.INVISIBLE);
            holder.previewView.setVisibility(View.VISIBLE);
            NorvetraImageLoader.getInstance().load(convertView.getContext(), message.getPhotoPath(), holder.previewView);
        }
        NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), message.getHeadImage(), holder.avatarView);

        holder.usernameView.setText(message.getNickName());

        //设置时间
        String time = DateFormat.formatPhotoTime(parent.getContext(), message.getTime());
        holder.timeView.setText(time);

        // All three reaction views are hidden first because a recycled row may still show any of
        // them; a type matching none of the branches below leaves all three hidden.
        holder.descView.setVisibility(View.GONE);
        holder.commentView.setVisibility(View.GONE);
        holder.praiseView.setVisibility(View.GONE);
        if (message.getType() == CommentType.TEXT.type) {
            holder.descView.setVisibility(View.VISIBLE);
            // Emoji codes in the comment are turned into images sized from the text view's font
            // size, so they line up with the text.
            SpannableString sp = EmojiUtil.getInstance(parent.getContext()).formatTextEomji(message.getContent(), holder.descView.getTextSize());
            holder.descView.setText(sp);
        } else if (message.getType() == CommentType.VOICE.type) {
            holder.commentView.setVisibility(View.VISIBLE);
            // The voice view gets the clip length and path for playback.
            holder.commentView.setInfo(message.getVoiceDuration(), message.getVoicePath());
        } else if (message.getType() == CommentType.PRAISE.type) {
            holder.praiseView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView avatarView;
        ImageView previewView;
        TextView previewTextView;
        TextView usernameView;
        ImageView praiseView;
        TextView descView;
        TextView timeView;
        CommentPlayView commentView;
    }
}
