/*
 * Hosts a record button and a recording dialog, and forwards the dialog's results to an
 * IRecordListener. A tap on the button only calls the permission listener's onStartRecord.
 * startRecord is the entry that notifies onVoiceStart, shows the dialog with maxTime and sizes its
 * content to this view's height. The dialog is built once at construction, and its send and clear
 * callbacks read recordListener when they fire.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.util.view.RecordAlertDialog;
import com.norvetra.util.view.RecordListener;
import com.pridaza.chs.R;

public class Recordcontainer extends LinearLayout implements View.OnClickListener{
	
	private RecordAlertDialog mRecordAlertDialog;
	/**
	 * Passed to showRecordDialog; stays 60 unless the three-argument constructor or setMaxTime
	 * changes it.
	 */
	private int maxTime = 60;
	private IRecordListener recordListener;
	private IPermissionListener permissionListener;
	private ImageView recordView;
	
	public Recordcontainer(Context context) {
		super(context);
		initView();
	}
	
	public Recordcontainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * initView runs before recordListener is assigned; this works because the dialog callbacks
	 * look up recordListener only when invoked.
	 */
	public Recordcontainer(Context context, IRecordListener recordListener, int maxTime) {
		super(context);
		initView();
		this.maxTime = maxTime;
		this.recordListener = recordListener;
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_record_layout, this);
		
		recordView = (ImageView) findViewById(R.id.record_view);
		recordView.setOnClickListener(this);
		
		initAlertView();
	}

	private void initAlertView() {
		mRecordAlertDialog = new RecordAlertDialog(getContext(), new RecordListener() {
			
			@Override
			public void onSendClick(String path, int voice_time) {
				if(recordListener != null){
					recordListener.onVoiceSuccess(path, voice_time);
				}
			}
			
			@Override
			public void onClearClick() {
				if(recordListener != null){
					recordListener.onVoiceClear();
				}
			}
		});
	}
	
	public void startRecord(){
		if(recordListener != null){
			recordListener.onVoiceStart();
		}
		mRecordAlertDialog.showRecordDialog(maxTime);
		// getHeight is 0 until this view has been laid out, so the content height depends on when
		// startRecord is called.
		mRecordAlertDialog.setContentHeight(Recordcontainer.this.getHeight());
	}

	@Override
	public void onClick(View v) {
		// Recording is not started directly here; the permission listener decides what happens
		// next.
		if(v.getId() == R.id.record_view){
			permissionListener.onStartRecord();
		}
		
	}
	
	public void setMaxTime(int maxTime){
		this.maxTime = maxTime;
	}
	
	public void setRecordListener(IRecordListener recordListener){
		this.recordListener = recordListener;
	}
	
	public void setPermissionListener(IPermissionListener permissionListener){
		this.permissionListener = permissionListener;
	}
	
	public interface IRecordListener{
        
        public void onVoiceStart();
        public void onVoiceSuccess(String path, int voice_time);
        public void onVoiceClear();
        public void onVoiceError(String message);
        
    }
	
	public interface IPermissionListener{
		void onStartRecord();
	}


}
