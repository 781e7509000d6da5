/*
 * Shows one page of emoji items in a grid and forwards item clicks from its adapter to the
 * listener set with onEmojiClick.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * * * * * * * * * * * * * * *
 * 表情表格视图
 * 
 */
public class EmojiGridView extends GridView {
	private EmojiAdapter adapter;
	private EmojiContainer.OnEmojiClickListener mOnEmojiClickListener;
	private ArrayList<EmojiItem> faceList;

	public EmojiGridView(Context context) {
		super(context);
	}

	public EmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setEmojiData(ArrayList<EmojiItem> list){
		// A null list is ignored, which leaves the grid with no adapter.
		if(list != null){
			faceList = list;
			adapter = new EmojiAdapter(list, onEmojiClickListener);
			setAdapter(adapter);
		}
	}

	/**
	 * 设置监听器
	 */
	public void onEmojiClick(EmojiContainer.OnEmojiClickListener listener) {
		mOnEmojiClickListener = listener;
	}
	
	EmojiContainer.OnEmojiClickListener onEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {
		@Override
		public void onEmojiClick(EmojiItem face) {
			// Clicks are passed on only after both a listener and data have been set.
			if(mOnEmojiClickListener != null && faceList != null){
				mOnEmojiClickListener.onEmojiClick(face);
			}
		}
	};
}
