package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.chat.database.ChatCache;
import com.norvetra.util.DateFormat;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.expression.EmojiUtil;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * Expandable contact list grouped by class. A contact is marked new when its server lastId is
 * above the highest chat id in the local cache.
 */
public class ChatLinkAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ChatCache chatCache;
    private String myId;
    
    class ViewHolder {
        TextView tvTitle;
        TextView tvNum;
        ImageView ivArrow;
        ImageView groupNewView;
    }
    
    class ChildViewHolder {
    	ImageView avatarView;
    	TextView titleView;
    	TextView descView;
    	TextView timeView;
    	TextView newView;
    }
    
    private ArrayList<LinkGroupItem> groupList;
    
    public ChatLinkAdapter(Context context, ArrayList<LinkGroupItem> groupList, ChatCache chatCache, String myId) {
        this.groupList = groupList;
        inflater = LayoutInflater.from(context);
        this.chatCache = chatCache;
        this.myId = myId;
    }
    
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group must have a non-null link list, because several methods call size() or get()
        // on it.
        return groupList.get(groupPosition).getLinkList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition).getClassName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getLinkList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so they stay stable only while groupList and each link list keep
        // their order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_item_title, parent, false);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.indicator_arrow);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.chat_group_title);
            holder.tvNum = (TextView) convertView.findViewById(R.id.child_num);
            holder.groupNewView = (ImageView) convertView.findViewById(R.id.group_new_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
        } else {
            holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
        }
        holder.tvTitle.setText(getGroup(groupPosition).toString());
        
        LinkGroupItem item = groupList.get(groupPosition);
        holder.tvNum.setText(String.valueOf(item.getLinkList().size()));
        // The count and the new-message dot show only while the group is collapsed, since the
        // expanded children carry their own marks.
        holder.tvNum.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
        
        int groupNewNum = getGroupNewNumber(groupPosition);
        if (groupNewNum > 0 && !isExpanded) {
        	holder.groupNewView.setVisibility(View.VISIBLE);
        }
        else {
        	holder.groupNewView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    /**
     * Counts the children whose lastId is above the cached max id. This makes one cache query per
     * child on every group bind. Example: lastId 120 with a cached max of 118 counts as new. An
     * empty group gives 0.
     */
    private int getGroupNewNumber(int groupPosition) {
    	int num = 0;
    	ArrayList<LinkItem> linkList = groupList.get(groupPosition).getLinkList();
    	for (int i = 0; i < linkList.size(); i++) {
    		LinkItem item = groupList.get(groupPosition).getLinkList().get(i);
    		int maxId = chatCache.getChatMaxId(item.getUserId());
    		if (item.getLastId() > maxId) {
    			++num;
    		}
    	}
    	return num;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
        	holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avator_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.username_view);
            holder.descView = (TextView) convertView.findViewById(R.id.desc_view);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            holder.newView = (TextView) convertView.findViewById(R.id.new_view);
            convertView.setTag(holder);
        } 
        else {
        	holder = (ChildViewHolder) convertView.getTag();
        }
        
        LinkItem item = groupList.get(groupPosition).getLinkList().get(childPosition);
		holder.titleView.setText(item.getUserName());
		NorvetraImageLoader.getInstance().loadAvatarCircular(parent.getContext(), item.getAvatar(), holder.avatarView);
        // The server summary is shown first and is replaced below when the cache holds a message
        // at least as new.
        setDescStyle(holder.descView, item.getContent(), item.getFileType());
        String time = DateFormat.formatChatTime(parent.getContext(), item.getDate());
        holder.timeView.setText(time);
        
		int maxId = chatCache.getChatMaxId(item.getUserId());
		// chatItem is null when nothing is cached for this contact. In that case the server
		// summary and time stay.
		ChatItem chatItem = chatCache.queryLastChatItem(myId, item.getUserId());
        if (item.getLastId() > maxId) {
        	holder.newView.setVisibility(View.VISIBLE);
        }
        else {
        	holder.newView.setVisibility(View.INVISIBLE);
        }
        
        // the locally cached last message is at least as new, so show it instead
        if (chatItem != null && chatItem.getChatID() >= item.getLastId()) {
        	setDescStyle(holder.descView, chatItem.getContent(), chatItem.getFileType());
        	String lastTime = DateFormat.formatChatTime(parent.getContext(), chatItem.getDate());
            holder.timeView.setText(lastTime);
        }
        return convertView;
    }
    
    /**
     * Text messages are shown in grey and every other file type in blue. Emoji are expanded at the
     * view's current text size.
     */
    private void setDescStyle(TextView textView, String content, int fileType) {
        if (fileType == ChatFileType.CHAT_TEXT.value) {
            textView.setTextColor(textView.getResources().getColor(R.color.grey));
        }
        else {
            textView.setTextColor(textView.getResources().getColor(R.color.blue));
        }
        CharSequence showContent = EmojiUtil.getInstance(textView.getContext()).formatTextEomji(content, textView.getTextSize());
        textView.setText(showContent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

}
