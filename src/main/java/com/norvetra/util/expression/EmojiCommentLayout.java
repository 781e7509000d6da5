/*
 * Builds a comment input bar: a text field with a send or plus button, a voice-mode toggle, and a
 * panel area that switches between emoji, function and record views. Button clicks go through
 * toggleFuncView to FuncLayout, along with the soft-keyboard flag that OnFuncPop sets and
 * OnFuncClose clears. Every text change re-applies emoji spans and picks send or plus, and emoji
 * taps edit the field at its cursor. The panel height comes from a keyboard height kept in
 * SharedPreferences. Back closes the keyboard, voice mode and panels while the panel area is
 * shown.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * * * * * * * * * * * * * * *
 * 表情输入框
 * 
 */
public class EmojiCommentLayout extends LinearLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener, FuncLayout.OnFuncKeyBoardListener {
	/***功能切换键值***/
	/**表情键值**/
	private static final int EMOJI_LAYOUT = 1;
	/**功能键值**/
	private static final int FUNCTION_LAYOUT = 2;
	/**录制键值**/
	private static final int RECORD_LAYOUT = 3;
	
	/**
	 * Holds the panels under the integer keys above. Only the emoji panel is added here; the
	 * function and record panels arrive through addFunctionLayout and addRecordLayout.
	 */
	private FuncLayout funcLayout;
	
	private ImageView mRecordModelBtn;
	private ImageView mRecordTagBtn;
	private ImageView emojiBtn;
	private View  contentLayout;					//录制内容
	private EditText editText;						//编辑框
	private Button sendBtn;							//提交留言
	private ImageView plusBtn;							//增加+号按钮
	private EmojiContainer emojiContainer;			//表情容器
	private FunctionContainer functionContainer;	//功能容器
	private Recordcontainer recordContainer;		//语音录制容器；
	
	/**
	 * Passed to FuncLayout on every panel toggle.
	 */
	private boolean isSoftKeyboardPop = false;
	
	public EmojiCommentLayout(Context context) {
		super(context);
		initView();
	}

	public EmojiCommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_comment_layout, this);
		contentLayout=findViewById(R.id.content_layout);
		funcLayout = (FuncLayout) findViewById(R.id.fun_layout);
		editText = (EditText) findViewById(R.id.text_content_edit);
		sendBtn = (Button) findViewById(R.id.send_text_btn);
		emojiBtn = (ImageView) findViewById(R.id.emoji_model_btn);
		plusBtn = (ImageView) findViewById(R.id.plus_btn);
		mRecordModelBtn=(ImageView) findViewById(R.id.record_model_btn);
		mRecordTagBtn=(ImageView) findViewById(R.id.record_tag_btn);
		
		mRecordModelBtn.setOnClickListener(this);
		mRecordTagBtn.setOnClickListener(this);
		emojiBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);

		//添加表情界面容器
		emojiContainer = new EmojiContainer(getContext());
		funcLayout.addFuncView(EMOJI_LAYOUT, emojiContainer);
		funcLayout.hideAllFuncView();
		
		emojiContainer.onEmojiClick(mOnEmojiClickListener);
		editText.addTextChangedListener(textWatcherListener);
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTextChange();
				// Returning false leaves the touch to the EditText, so the caret and keyboard
				// still respond after the buttons are refreshed.
				return false;
			}
		});
		// With no record or function container yet, this hides the voice button, and an empty
		// field shows the send button.
		resetInitLayout();
		// Zero means use the stored keyboard height, or 235dp when none has been saved.
		updateFunctionHeight(0);
	}
	
	/**添加录音功能**/
	public void addRecordLayout(Recordcontainer container) {
		if(container == null){
			return;
		}
		recordContainer = container;
		funcLayout.addFuncView(RECORD_LAYOUT, recordContainer);
		resetInitLayout();
	}
	
	/**添加面板功能按钮**/
	public void addFunctionLayout(FunctionContainer container) {
		if(container == null){
			return;
		}
		functionContainer = container;
		funcLayout.addFuncView(FUNCTION_LAYOUT, functionContainer);
		// Re-evaluates the buttons: once a function container exists, an empty field shows plus
		// instead of send.
		resetInitLayout();
	}

	/**设置输入框提示语**/
	public void setEditTextHint(String hint){
		editText.setHint(hint);
	}
	/**
	 * 重置布局设置
	 * 默认：移除语音输入按钮
	 * 类型：显示语音按钮、实时判断发送按钮的显示、隐藏
	 */
	private void resetInitLayout(){
		mRecordTagBtn.setVisibility(View.GONE);
		if(recordContainer == null) mRecordModelBtn.setVisibility(View.GONE);
		else mRecordModelBtn.setVisibility(View.VISIBLE);
		
		onTextChange();
	}
	
	//更新高度
	public void updateFunctionHeight(int height) {
		if (height == 0) {
			height = getKeyboardHeight();
		}
		// A height is applied and persisted only when it differs from the current one, so repeated
		// equal calls write nothing.
		if (funcLayout.mHeight != height) {
			funcLayout.updateHeight(height);
			saveKeyboardHeight(height);
		}
	}
	
	private IEmojiListener mIEmojiListener;		//对外接口
	public interface IEmojiListener{
		void onSendText(String text);
	}
	
	public void addEmojiListener(IEmojiListener listener){
		mIEmojiListener = listener;
	}
	
	/**弹出输入键盘**/
	public void requestFocusByEditText(){
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		Helper.showInputMethod(editText);
	}
	
	/**键盘弹出后保存keyboard 高度**/
	private void saveKeyboardHeight(int height){
		SharedPreferences sp = getContext().getSharedPreferences("keyboard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("height", height);
		editor.commit();
	}
	
	/**获取keyboard 高度**/
	private int getKeyboardHeight(){
		SharedPreferences sp = getContext().getSharedPreferences("keyboard", Context.MODE_PRIVATE);
		int height = sp.getInt("height", 0);
		// Zero is the default when nothing was saved. For example, on first use the panel gets
		// dip2px(235) pixels.
		if(height == 0){
			height = Helper.dip2px(getContext(), 235);
		}
		return height;
	}
	
	@Override
	public void OnFuncPop(int height) {
		isSoftKeyboardPop = true;
		funcLayout.setVisibility(true);
	}

	@Override
	public void OnFuncClose() {
		isSoftKeyboardPop = false;
		//当前为软键盘键值时隐藏功能面板
		if(funcLayout.getCurrentFuncKey() == Integer.MIN_VALUE){
			funcLayout.setVisibility(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_model_btn:
			toggleFuncView(EMOJI_LAYOUT);
			break;
		case R.id.plus_btn:
			toggleFuncView(FUNCTION_LAYOUT);
			break;
		case R.id.record_model_btn:
		case R.id.record_tag_btn:
			// Only showVoice makes the tag button visible, so its being shown marks voice mode. A
			// click on either record button leaves voice mode for the emoji panel, or enters voice
			// mode and opens the record panel.
			if(mRecordTagBtn.isShown()){
				hideVoice();
				toggleFuncView(EMOJI_LAYOUT);
			}else{
				showVoice();
				toggleFuncView(RECORD_LAYOUT);
			}
			break;
		/*提交留言*/
		case R.id.send_text_btn:
			String text = editText.getText().toString();
			// If the text is empty or there is no listener, nothing happens and the text stays.
			// Otherwise the field is cleared before the callback, and the text watcher then
			// restores the plus or send button.
			if(mIEmojiListener != null && !TextUtils.isEmpty(text)){
				editText.setText("");
				mIEmojiListener.onSendText(text);
			}
		}
	}

	/**显示语音录入**/
	private void showVoice(){
		// Voice mode hides the text area and both right-hand buttons; hideVoice restores them
		// through onTextChange.
		sendBtn.setVisibility(View.GONE);
		plusBtn.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		mRecordTagBtn.setVisibility(View.VISIBLE);
		mRecordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);
		
		mRecordModelBtn.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
	}
	
	/**隐藏语音录入**/
	private void hideVoice(){
		onTextChange();
		contentLayout.setVisibility(View.VISIBLE);
		mRecordTagBtn.setVisibility(View.GONE);
		mRecordModelBtn.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
	}
	
	public void reset(){
		Helper.hideInputMethod(editText);
		hideVoice();
		funcLayout.hideAllFuncView();
	}
	
	public boolean isFunShown(){
		return funcLayout.isShown();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int eventCode = event.getKeyCode();
		if (eventCode != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		
		// Back is consumed only while the panel area is shown. In every other case it is
		// dispatched as usual.
		if(isFunShown()){
			reset();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	protected void toggleFuncView(int key) {
		funcLayout.toggleFuncView(key, isSoftKeyboardPop, editText);
		// Focus returns to the field so that emoji taps edit it at its cursor.
		if(key == EMOJI_LAYOUT) editText.requestFocus();
	}
	
	/**实时判断发送按钮的显示、隐藏**/
	private void onTextChange(){
		String text = editText.getText().toString();
		if(!TextUtils.isEmpty(text)){
			sendBtn.setVisibility(View.VISIBLE);
			plusBtn.setVisibility(View.GONE);
		}else{
			// Send appears for empty text only when there is no function container. As a result,
			// exactly one of send and plus is visible in every case.
			sendBtn.setVisibility((functionContainer == null)?View.VISIBLE:View.GONE);
			plusBtn.setVisibility((functionContainer == null)?View.GONE:View.VISIBLE);
		}
	}
	
	@Override
	public void onFuncChange(int key) {
		
	}
	
	/**
	 * 
	 * 监听输入文本的变化
	 */
	TextWatcher textWatcherListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			//重新设置表情
			EmojiUtil.getInstance(getContext()).formatEditView(editText.getText(), editText.getTextSize());
			onTextChange();
		}
	};
	
	
	/**
	 * 表情点击事件
	 */
	EmojiContainer.OnEmojiClickListener mOnEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {
		@Override
		public void onEmojiClick(EmojiItem face) {
			String key = face.getKey();
			if (key.equals(EmojiUtil.DEL_KEY)) {
				// The delete emoji sends a KEYCODE_DEL key event, so the field reacts as it would
				// to a backspace press.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
				editText.dispatchKeyEvent(event);
			} else {
				int curpos = editText.getSelectionStart();
				Editable editable = editText.getEditableText();
				// A cursor before the start or at the end appends the key. Example: with "ab" and
				// the cursor at 1 the key goes between a and b; with the cursor at 2 it is
				// appended.
				if (curpos < 0 || curpos >= editable.length()) {
					editable.append(key);
				} else {
					editable.insert(curpos, key);
				}
			}
		}
	};

}
