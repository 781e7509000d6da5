/*
 * Binds a list of UserInfo accounts to rows with a circular avatar, the nickname, the user name
 * and a check mark on the account marked as last logged in, reusing recycled rows through a view
 * holder.
 */
package com.norvetra.activity.more.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class AccountManagerAdapter extends BaseAdapter {

	private ArrayList<UserInfo> datas;

	public AccountManagerAdapter(Context context, ArrayList<UserInfo> datas) {
		this.datas = datas;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up once per row; recycled rows reuse them through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.more_account_item, null);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.state_view);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.descView = (TextView) convertView
					.findViewById(R.id.user_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo data = datas.get(position);
		// The avatar is requested on every bind, so a recycled row picks up its new user's image.
		NorvetraImageLoader.getInstance().loadAvatarCircular(convertView.getContext(), data.getAvatar(), holder.avatarImage);
		holder.titleView.setText(data.getNickName());
		holder.descView.setText(data.getUserName());
		// Both branches set an image, so a recycled row does not keep the check mark of the
		// account it showed before.
		if (data.isLastLogin()) {
			holder.stateImage.setImageResource(R.drawable.icon_correct);
		} else {
			holder.stateImage
					.setImageResource(R.drawable.trans);
		}
		return convertView;
	}

	class ViewHolder {

		ImageView avatarImage;

		ImageView stateImage;

		TextView titleView;

		TextView descView;
	}
}
