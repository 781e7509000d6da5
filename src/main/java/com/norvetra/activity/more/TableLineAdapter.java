package com.norvetra.activity.more;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.List;

public class TableLineAdapter extends BaseRecyclerAdapter<TableLineItem> {

	public TableLineAdapter(Context context, List<TableLineItem> listDatas) {
		super(context, listDatas);
	}
	@Override
	public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
		// 如果是Divider item，则构造一个Divider item
		if(viewType == TableLineItem.ItemType.DIVIDER.value){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_line_divider, parent, false);
			return new DividerHolder(view);
		}
		// 如果是一般item，则构造一个一般item
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_line_item, parent, false);
		return new BaseLineHolder(view);
	}

	@Override
	public int getNormalViewType(int position) {
		// Divider item 使用单独的 view type
		return getItemByPosition(position).getItemType().value==TableLineItem.ItemType.DIVIDER.value?TableLineItem.ItemType.DIVIDER.value:super.getNormalViewType(position);
	}

	class DividerHolder extends BaseRecyclerViewHolder{
		public DividerHolder(View itemView){
			super(itemView);
		}
		@Override
		public void setValue(Object object) {
			
		}
		
	}
	/**
	 * @Description: 基本item
	 */
	class BaseLineHolder extends BaseRecyclerViewHolder<TableLineItem> {

		SimpleDraweeView iconImage;

		TextView titleView;
		TextView titleSubView;
		ImageView ballView;
		TextView subTitleView;
		ImageView chevronView;
		TableLineItem mLineItem;

		public BaseLineHolder(View itemView) {
			super(itemView);
			iconImage = (SimpleDraweeView) findView(R.id.tb_line_icon);
			titleView = (TextView) findView(R.id.tb_line_title);		
			titleSubView = (TextView) findView(R.id.tb_line_title_sub);		
			ballView = (ImageView) findView(R.id.tb_line_unread);
			subTitleView = (TextView) findView(R.id.tb_line_subtitle);
			chevronView = (ImageView) findView(R.id.chevron_view);
		}

		@Override
		public void setValue(final TableLineItem item) {
			mLineItem = item;
			// 设置样式
			initItemView(mLineItem);
			if (!TextUtils.isEmpty(mLineItem.getIconUrl())) {
				Uri uri = Uri.parse(mLineItem.getIconUrl());
				iconImage.setImageURI(uri);
			}
			titleView.setText(mLineItem.getTitle());
			subTitleView.setText(TextUtils.isEmpty(mLineItem.getSubTitle()) ? "" : mLineItem.getSubTitle());
			ballView.setVisibility(mLineItem.getMessage() > 0? View.VISIBLE: View.GONE);
			chevronView.setVisibility(item.isClickable()?View.VISIBLE:View.INVISIBLE);
			titleSubView.setText(TextUtils.isEmpty(item.getTitleSub()) ? "" : item.getTitleSub());
			titleSubView.setVisibility(!TextUtils.isEmpty(item.getTitleSub()) ? View.VISIBLE: View.GONE);
		}

		/**
		 * 初始化item样式
		 */
		public void initItemView(TableLineItem lineItem) {
			// 接下来是重新构建Item外形的代码逻辑
			int top = itemView.getPaddingTop();
			int bottom = itemView.getPaddingBottom();
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();

			if (lineItem.getGroupType() == TableLineItem.GroupType.SINGLE) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_single);
			} else if (lineItem.getGroupType() == TableLineItem.GroupType.TOP) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_first);
			} else if (lineItem.getGroupType() == TableLineItem.GroupType.MIDDLE) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_middle);
			} else if (lineItem.getGroupType() == TableLineItem.GroupType.BOTTOM) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_bottom);
			}
			itemView.setBackgroundResource(R.drawable.list_home_selector);
			int left = itemView.getPaddingLeft();
			int right = itemView.getPaddingRight();
			itemView.setPadding(left, top, right, bottom);
			itemView.setLayoutParams(layoutParams);
			if (lineItem.getItemType() == TableLineItem.ItemType.AVATAR) {
				int dp = Helper.dip2px(itemView.getContext(), 60);				
				iconImage.getLayoutParams().height = dp;
				iconImage.getLayoutParams().width = dp;
				iconImage.setVisibility(View.VISIBLE);
				RoundingParams par=RoundingParams.fromCornersRadius(5f);
				par.setRoundAsCircle(true);
				iconImage.getHierarchy().setRoundingParams(par);
				
			} else if (lineItem.getItemType() == TableLineItem.ItemType.NORMAL) {
				
				int dp = Helper.dip2px(itemView.getContext(), 25);
			
				iconImage.getLayoutParams().height = dp;
				iconImage.getLayoutParams().width = dp;
				iconImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
