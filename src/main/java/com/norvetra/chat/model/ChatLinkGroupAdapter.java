package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * Selection adapter for choosing whole groups or single contacts. Selected group ids and user ids
 * are kept in two lists, and the add methods prevent duplicates.
 */
public class ChatLinkGroupAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> groupIdList;
    private ArrayList<String> linkIdList;
    
    class ViewHolder {
        ImageView ivArrow;
        TextView titleView;
        ImageView checkBoxView;
    }
    
    class ChildViewHolder {
    	ImageView avatarView;
    	TextView titleView;
    	ImageView checkBoxView;
    }
    
    private ArrayList<LinkGroupItem> groupList;
    
    public ChatLinkGroupAdapter(Context context, ArrayList<LinkGroupItem> groupList, LinkGroupListener linkGroupListener) {
        this.groupList = groupList;
        inflater = LayoutInflater.from(context);
        mLinkGroupListener = linkGroupListener;
        groupIdList = new ArrayList<String>();
        linkIdList = new ArrayList<String>();
    }
    
    public boolean groupChecked(LinkGroupItem groupItem) {
        return groupIdList.contains(groupItem.getId());
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller change the selection.
     */
    public ArrayList<String> getGroupList() {
        return groupIdList;
    }
    
    public void removeGroupId(LinkGroupItem groupItem) {
        groupIdList.remove(groupItem.getId());
    }
    
    /**
     * The duplicate check keeps each id in the list at most once, so one remove always clears it
     * completely.
     */
    public void addGroupId(LinkGroupItem groupItem) {
        if (!groupChecked(groupItem)) {
            groupIdList.add(groupItem.getId());
        }
    }
    
    /**
     * contains makes a linear scan, so each bind costs time in proportion to the selection size.
     */
    public boolean linkChecked(LinkItem linkItem) {
        return linkIdList.contains(linkItem.getUserId());
    }
    
    public ArrayList<String> getLinkList() {
        return linkIdList;
    }
    
    public void removeLinkId(LinkItem linkItem) {
        linkIdList.remove(linkItem.getUserId());
    }
    
    public void addLinkId(LinkItem linkItem) {
        if (!linkChecked(linkItem)) {
            linkIdList.add(linkItem.getUserId());
        }
    }
    
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_group_item_title, parent, false);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.indicator_arrow);
            holder.titleView = (TextView) convertView.findViewById(R.id.chat_group_title);
            holder.checkBoxView = (ImageView) convertView.findViewById(R.id.chat_group_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
        } else {
            holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
        }
        LinkGroupItem item = groupList.get(groupPosition);
        if (groupIdList.contains(item.getId())) {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
        }
        else {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
        }
        
        // An empty group gets a transparent, disabled checkbox even if its id is selected, because
        // it has nothing to pick.
        if (item.getLinkList().size() == 0) {
        	holder.checkBoxView.setImageResource(R.drawable.trans);
        	holder.checkBoxView.setEnabled(false);
        }
        else {
        	// This is re-enabled because a recycled row may have been disabled for an empty group.
        	holder.checkBoxView.setEnabled(true);
        }
        
        // The listener is replaced on each bind so that the captured groupPosition matches the row
        // now shown and not the row this view was recycled from.
        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mLinkGroupListener != null) {
                    // The adapter does not change the selection itself. The listener has to call
                    // add/remove and then refresh the list.
                    mLinkGroupListener.onGroupSelect(groupPosition);
                }
            }
        });
        
        holder.titleView.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
        	holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_group_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avator_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.username_view);
            holder.checkBoxView = (ImageView) convertView.findViewById(R.id.chat_child_checkbox);
            convertView.setTag(holder);
        } 
        else {
        	holder = (ChildViewHolder) convertView.getTag();
        }
        
        LinkItem item = groupList.get(groupPosition).getLinkList().get(childPosition);
		holder.titleView.setText(item.getUserName());
		NorvetraImageLoader.getInstance().loadAvatarCircular(parent.getContext(), item.getAvatar(), holder.avatarView);
        if (linkChecked(item)) {
              holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
          }
        else {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
        }
        
        // The listener is re-bound on each bind for the same reason as the group checkbox, so the
        // captured positions stay current.
        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mLinkGroupListener != null) {
                    mLinkGroupListener.onChildSelect(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    private LinkGroupListener mLinkGroupListener;
    
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }
    
    
    public interface LinkGroupListener {
        public void onGroupSelect(int groupPosition);
        
        public void onChildSelect(int groupPosition, int childPosition);
    }
}
