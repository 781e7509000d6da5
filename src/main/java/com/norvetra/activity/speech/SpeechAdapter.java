/*
 * Binds a list of SpeechItem entries to SpeechWordView rows. At most one row is meant to be in the
 * speaking state at a time. Binding records which item is speaking. A click moves the speaking
 * flag to the tapped item and rebinds the whole list. While the evaluator is busy, the click is
 * refused with a toast.
 */
package com.norvetra.activity.speech;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.iflytek.cloud.SpeechEvaluator;

import java.util.List;

public class SpeechAdapter extends BaseRecyclerAdapter<SpeechItem> implements BaseRecyclerAdapter.IOnItemClickListener {
	
	private SpeechEvaluator mIse;
	/**
	 * Set only while binding, so it is null until a speaking item has been bound.
	 */
	private SpeechItem currentSpeechItem;

	public SpeechAdapter(Context context, List<SpeechItem> dataList, SpeechEvaluator mIse) {
		super(context, dataList);
		this.mIse = mIse;
		addItemClickListener(this);
	}
	
	@Override
	public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent,int viewType) {
		SpeechWordView itemView = new SpeechWordView(inflater.getContext());
		ViewHolder viewHolder = new ViewHolder(itemView);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolderNormal(BaseRecyclerViewHolder holder,int position) {
		super.onBindViewHolderNormal(holder, position);
	}

	class ViewHolder extends BaseRecyclerViewHolder<SpeechItem> {
		
		SpeechWordView mSpeechWordView;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mSpeechWordView = (SpeechWordView) itemView;
		}
		
		@Override
		public void setValue(SpeechItem speechItem) {
			mSpeechWordView.setInfo(speechItem);
			// Without an evaluator the row only shows its content and its speech controls are left
			// untouched.
			if (mIse == null) {
				return;
			}
			if (speechItem.isSpeeching()) {
				currentSpeechItem = speechItem;
			}
			mSpeechWordView.setSpeechViewEnable(speechItem.isSpeeching(), mIse);
		}
		
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder itemHolder, int position) {
		// Switching rows mid-evaluation is blocked; the click leaves all flags unchanged.
		if(mIse != null && mIse.isEvaluating()) {
			Helper.toast(context, "评测时无法切换");
			return;
		}else {
			((ViewHolder) itemHolder).mSpeechWordView.setSpeechViewEnable(true,mIse);
		}
		
		// Clears the old speaking flag before setting the new one, so only one item carries it
		// when the list redraws.
		if(currentSpeechItem != null){
			currentSpeechItem.setSpeeching(false);
		}
		
		getDataList().get(position).setSpeeching(true);
		// Rebinds every row so that both the old row and the new row refresh their speech state.
		notifyDataSetChanged();
	}

}
