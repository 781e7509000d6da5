package com.norvetra.util.view;

/**
 * Every method has an empty body, so callers override only the events they need.
 */
public class CommentListener {

	/**
	 * 表情
	 */
	public void onExpClick() {
	}

	/**
	 * 视频
	 */
	public void onSendVideo() {
	}

	/**
	 * 图片
	 */
	public void onSendImage() {
	}

	/**
	 * 语音图片
	 */
	public void onSendImageVoice() {
	}

	/**
	 * 作业图片
	 */
	public void onSendImageWork() {
	}

	/**
	 * 发送文本
	 * 
	 * @param text
	 */
	public void onSendText(String text) {
	}

	/**
	 * 开始录制语音
	 */
	public void onVoiceStart() {
	}

	/**
	 * 录制语音成功
	 * 
	 * @param recordPath 文件路径
	 * @param voiceTime 录制时间
	 */
	public void onVoiceSuccess(String recordPath, int voiceTime) {
	}
	
	/**
	 * 录制异常
	 * @param exception
	 */
	public void onVoiceError(String exception){
		
	}
	
	/**
	 * 取消录制
	 */
	public void onVoiceClear(){
		
	}
}
