package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

/**
 * One table row with an optional icon, title, subtitle, right subtitle, unread badge and chevron;
 * clicks go to the ClickListener.
 */
public class UISingleView extends LinearLayout {

	private ImageView photoView;
	private ImageView rightArrows;
	private TextView titleView;
	private TextView subTitleView;
	private TextView unRead;
	private TextView rightSubtitle;
	private ClickListener mClickListener; 

	public static interface ClickListener{
		public void onClick(int id);
	}
	
	public UISingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.UITableView);
		// These indexes follow the attribute order of R.styleable.UITableView; reordering that
		// declaration changes which value each read gets.
		final String title = a.getString(3);
		final String subtitle = a.getString(2);
		final int photo = a.getResourceId(1, 0);
		final int backGround = a.getResourceId(0, 0);
		// Recycled only after all four values are read; the TypedArray must not be used after
		// this.
		a.recycle();
		
		setClickable(true);
		if (backGround == 0) {
			setBackgroundResource(R.drawable.table_item_bg_single);
		} else {
			setBackgroundResource(backGround);
		}

		unRead.setTextSize(9);
		
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}
		
		if (!TextUtils.isEmpty(subtitle)) {
			subTitleView.setText(subtitle);
		} else {
			subTitleView.setVisibility(View.GONE);
		}
		if (photo != 0) {
			photoView.setImageResource(photo);
			photoView.setVisibility(View.VISIBLE);
		}

		rightArrows = (ImageView) findViewById(R.id.chevron);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener != null){
					// The id is always 0, so the listener cannot tell rows apart by it.
					mClickListener.onClick(0);
				}
			}
		});
	}

	private void inflateView() {
		LayoutInflater.from(getContext()).inflate(R.layout.table_item, this,
				true);
		photoView = (ImageView) findViewById(com.eduhdsdk.R.id.image);
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		titleView = (TextView) findViewById(com.eduhdsdk.R.id.title);
		subTitleView = (TextView) findViewById(R.id.subtitle);
		unRead = (TextView) findViewById(R.id.tb_view_unread);
		rightSubtitle=(TextView) findViewById(R.id.tb_view_right_subtitle);
	}

	public void haveChild(boolean havechild) {
		if (havechild) {
			rightArrows.setVisibility(View.VISIBLE);
		} else {
			rightArrows.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitleTextColor(int col) {
		titleView.setTextColor(col);
	}

	/**
	 * The icon URL wins over the drawable; with neither, the image is hidden.
	 */
	public void setInfo(BasicItem item){
		titleView.setText(item.getTitle());
		if(!TextUtils.isEmpty(item.getIconURl())){
			photoView.setVisibility(View.VISIBLE);
			NorvetraImageLoader.getInstance().load(getContext(),item.getIconURl(), photoView);
		}else if(item.getDrawable()>-1){
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageResource(item.getDrawable());			
		}else{
			photoView.setVisibility(View.GONE);
		}
		
		if(item.getColor() > -1){
			titleView.setTextColor(item.getColor());
		}
		// A null subtitle hides the view; a non-null one only sets the text, leaving visibility as
		// it was.
		if(item.getSubtitle() != null){
			subTitleView.setText(item.getSubtitle());
		}else{
			subTitleView.setVisibility(View.GONE);
		}
		setRightSubTitle(item.getRightSubtitle());
		setUnRead(item.getUnRead());
	}
	
	public void setLeftDrawable(int resDrawable){
		photoView.setVisibility(View.VISIBLE);
		photoView.setImageResource(resDrawable);
	}
	
	public void setRightSubTitle(String title){
		if(!TextUtils.isEmpty(title)){
			rightSubtitle.setText(title);
			rightSubtitle.setVisibility(View.VISIBLE);
		}else{
			rightSubtitle.setVisibility(View.GONE);
		}
	}
	public void setUnRead(String title){
		if(!TextUtils.isEmpty(title)){
			unRead.setText(title);
			unRead.setVisibility(View.VISIBLE);
		}else{
			unRead.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the badge as a 12dp square without changing its text; the cast needs the badge to sit
	 * in a RelativeLayout.
	 */
	public void setUnRead(boolean read) {
		if (read) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) unRead
					.getLayoutParams();
			linearParams.height = linearParams.width = Helper.dip2px(getContext(),
					12);
			unRead.setVisibility(View.VISIBLE);
		} else {
			unRead.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counts above 99 show as 99+, e.g. 150 gives 99+; zero or a negative count hides the badge.
	 */
	public void setUnRead(int count){
		if(count>0){
			if(count>99){
				unRead.setText("99+");
			}else{
			unRead.setText(count+"");
			}
			unRead.setVisibility(View.VISIBLE);
		}else{
			unRead.setVisibility(View.GONE);
		}
	}

	public void setClickListener(ClickListener l){
		mClickListener = l;
	}
}
