/*
 * Feeds chat messages to a list view from one of two lists: the full chat list or a separate
 * teacher list. The isShowAll flag picks the list, and getCount, getItem and getView all read it,
 * so they stay in step; setShowAll flips it and refreshes the view. Rows are recycled through a
 * ViewHolder stored as the view's tag. Role 1 gets a green background and the teacher icon, role 4
 * the assistant icon, and other roles get a student icon chosen by isMyself.
 */
package com.valsafen.duobeiapp.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsafen.duobeiapp.R;
import com.lanberio.bean.ChatBean;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private Context context ;
	private List<ChatBean> list ;
	private List<ChatBean> teacherList ;
	
	/**
	 * Defaults to true, so the full chat list shows until setShowAll(false) is called.
	 */
	private boolean isShowAll = true ;
	
	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
		// Makes the list view ask again for getCount and getView against the newly chosen list.
		notifyDataSetChanged() ;
	}

	public ChatAdapter(Context context , List<ChatBean> chatList , List<ChatBean> teacherList){
		this.context = context ;
		this.list = chatList ;
		this.teacherList = teacherList ;
	}

	@Override
	public int getCount() {
		// In full mode a null chat list gives zero rows.
		if(isShowAll){
			if(list != null){
				return list.size();
			}else{
				return 0;
			}
		}else{
			return teacherList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if(!isShowAll){
			return teacherList.get(position);
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated and its child views are cached in a holder tag, so recycled rows
		// skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_item, null);
			
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.userImage = (ImageView) convertView.findViewById(R.id.chat_user_image);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to white first because a recycled row may still carry the green background from an
		// earlier role-1 message.
		convertView.setBackgroundColor(Color.WHITE);
		if(!isShowAll){
			ChatBean bean = teacherList.get(position);
			// In teacher mode only role-1 entries set the name, icon and message here.
			if(bean.getRole() == 1){
				convertView.setBackgroundResource(R.drawable.chat_green_item);
				// The + "" turns the username into a String, so a null username shows as "null".
				holder.username.setText(bean.getUsername()+"");
				holder.userImage.setBackgroundResource(R.drawable.chat_teacher);
				holder.info.setText(bean.getMessage());
			}
		}else{
			ChatBean bean = list.get(position);
			// In full mode the message is set for every row, and the role branches below only
			// change name, icon and background.
			holder.info.setText(bean.getMessage());
			if(bean.getRole() == 1){
				convertView.setBackgroundResource(R.drawable.chat_green_item);
				holder.username.setText(bean.getUsername()+"");
				holder.userImage.setBackgroundResource(R.drawable.chat_teacher);
			}else if(bean.getRole() == 4){
				holder.username.setText(bean.getUsername()+"");
				holder.userImage.setBackgroundResource(R.drawable.chat_assteacher);
			}
			else{
				holder.username.setText(bean.getUsername()+"");
				// For other roles, the user's own messages get the student icon and everyone
				// else's get the other-student icon.
				if(bean.isMyself()){
					holder.userImage.setBackgroundResource(R.drawable.chat_student);
				}else{
					holder.userImage.setBackgroundResource(R.drawable.chat_other_student);
				}
			}
		}
		return convertView;
	}

	static class ViewHolder{
		TextView username ;
		TextView info ;
		TextView time ;
		ImageView userImage ;
	}
}
