/*
 * A comment input bar that inflates one layout and switches its lower area among the text row, an
 * emoji grid, a grid of attachment items and a voice-record panel. The mode buttons share
 * toggleFunListener, which calls functionChange only once a CommentListener is set. functionChange
 * resets the mode icons, shows one panel, hides the others and usually hides the soft keyboard.
 * Every edit reruns emoji formatting and textLayoutState, which swaps the send button and the plus
 * button. Text sends, attachment picks and voice results go out through the CommentListener. The
 * attachment grid gets its items only from setTeacher.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.norvetra.chat.model.ChatFileType;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiContainer;
import com.norvetra.util.expression.EmojiItem;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.expression.FunsItem;
import com.pridaza.chs.R;

public class CommentLayout extends RelativeLayout {

	private EmojiContainer mEmojiContainer;
	private FunctionContainer mFunContainer;
	private ImageView recordModelBtn;
	private ImageView emojiModelBtn;
	private EditText textContentEdit;
	private LinearLayout mContainerLayout;

	private RelativeLayout recordContainerLayout;
	private ImageView recordTagBtn;
	private ImageView startRecordBtn;

	private CommentListener mCommentListener;
	private Button sendTextBtn;
	private ImageView plusModelBtn;
	private boolean plusEnabled = true;
	private RecordAlertDialog mRecordAlertDialog;
	/**
	 * This value is passed to showRecordDialog each time recording starts.
	 */
	private int maxTime = 3;
	/**
	 * This stays 0 until the record panel first opens; functionChange then computes it once and
	 * reuses it. The record dialog is sized with the same value.
	 */
	private int recordHeight = 0;

	public CommentLayout(Context context) {
		super(context);
		initView();
	}

	public CommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// The layout is inflated without attaching it, so that it can be added below with
		// match-parent width and wrap-content height params.
		LinearLayout mChildLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.comment_dialog_layout, this,
				false);

		mContainerLayout = (LinearLayout) mChildLayout
				.findViewById(R.id.content_layout);
		mEmojiContainer = (EmojiContainer) mChildLayout
				.findViewById(R.id.face_gridview);
		mFunContainer = (FunctionContainer) mChildLayout
				.findViewById(R.id.function_container);
		recordModelBtn = (ImageView) mChildLayout
				.findViewById(R.id.record_model_btn);
		emojiModelBtn = (ImageView) mChildLayout
				.findViewById(R.id.emoji_model_btn);
		textContentEdit = (EditText) mChildLayout
				.findViewById(R.id.text_content_edit);
		textContentEdit.setSelection(0);
		recordContainerLayout = (RelativeLayout) mChildLayout
				.findViewById(R.id.record_layout);
		recordTagBtn = (ImageView) mChildLayout.findViewById(R.id.record_tag_btn);
		startRecordBtn = (ImageView) mChildLayout.findViewById(R.id.record_view);
		sendTextBtn = (Button) mChildLayout.findViewById(R.id.send_text_btn);
		plusModelBtn = (ImageView) mChildLayout.findViewById(R.id.plus_btn);

		// The three panels and the collapse arrow start hidden, so only the text row shows until a
		// mode button is pressed.
		mEmojiContainer.setVisibility(View.GONE);
		mFunContainer.setVisibility(View.GONE);
		recordContainerLayout.setVisibility(View.GONE);
		recordTagBtn.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mChildLayout, params);

		// initAlertView runs last and builds the record dialog, whose callbacks forward to
		// mCommentListener.
		initViewListener();
		initAlertView();
	}

	private void initViewListener() {
		recordModelBtn.setOnClickListener(toggleFunListener);
		plusModelBtn.setOnClickListener(toggleFunListener);
		emojiModelBtn.setOnClickListener(toggleFunListener);
		recordTagBtn.setOnClickListener(toggleFunListener);
		startRecordBtn.setOnClickListener(startRecordViewListener);
		sendTextBtn.setOnClickListener(textSendListener);
		textContentEdit.addTextChangedListener(textWatcherListener);
		textContentEdit.setOnTouchListener(onEditTouchListener);

		mEmojiContainer.onEmojiClick(mOnEmojiClickListener);
		mFunContainer.onClickFunction(mOnFunctionClickListener);
	}

	/**
	 * This builds the attachment grid's items in display order: image, video and image-with-voice,
	 * plus a fourth for teachers. Each item carries a ChatFileType that mOnFunctionClickListener
	 * maps back to one listener call.
	 */
	public void setTeacher(boolean isTeacher) {
		// Teachers also get the image homework entry.
		List<FunsItem> items = new ArrayList<>();
		items.add(new FunsItem(R.string.image, R.drawable.comment_image_btn_normal, ChatFileType.CHAT_PHOTO));
		items.add(new FunsItem(R.string.video, R.drawable.comment_video_btn_normal, ChatFileType.CHAT_VIDEO));
		items.add(new FunsItem(R.string.image_voice, R.drawable.comment_image_voice_btn_normal, ChatFileType.CHAT_SOUND_IMAGE));
		if (isTeacher) {
			items.add(new FunsItem(R.string.image_work, R.drawable.comment_image_btn_normal, ChatFileType.CHAT_IMAGE_TASK));
		}
		mFunContainer.setAdapter(items);
	}

	public void setCommentHint(String hintStr) {
		textContentEdit.setHint(hintStr);
	}

	FunctionContainer.IFunctionListener mOnFunctionClickListener = new FunctionContainer.IFunctionListener() {

		@Override
		public void onClickFunction(FunsItem item) {
			// The listener call is chosen by file type. An item of any other type does nothing,
			// and each call is skipped while no listener is set.
			if (item.getFileType() == ChatFileType.CHAT_VIDEO) {
				onClickVideo();
			} else if (item.getFileType() == ChatFileType.CHAT_PHOTO) {
				onClickImage();
			} else if (item.getFileType() == ChatFileType.CHAT_SOUND_IMAGE) {
				onClickImageVoice();
			} else if (item.getFileType() == ChatFileType.CHAT_IMAGE_TASK) {
				onClickImageWork();
			}
		}

		private void onClickVideo() {
			if (mCommentListener != null) {
				mCommentListener.onSendVideo();
			}
		}

		private void onClickImage() {
			if (mCommentListener != null) {
				mCommentListener.onSendImage();
			}
		}

		private void onClickImageVoice() {
			if (mCommentListener != null) {
				mCommentListener.onSendImageVoice();
			}
		}

		private void onClickImageWork() {
			if (mCommentListener != null) {
				mCommentListener.onSendImageWork();
			}
		}
	};

	OnTouchListener onEditTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideFaceView();
			// Returning false lets the EditText still handle the touch, so the cursor and focus
			// behave as usual while the grids close.
			return false;
		}
	};

	OnClickListener textSendListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Text is read and cleared only when a listener is set. Clearing fires the text
			// watcher, which brings back the plus button when plusEnabled is set.
			if (mCommentListener != null) {
				String message = textContentEdit.getText().toString();
				mCommentListener.onSendText(message);
				textContentEdit.setText("");
			}
		}
	};

	TextWatcher textWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable text) {
			// This runs after every edit, including emoji insertions and the clear after a send.
			// It passes the whole Editable and the field's text size to EmojiUtil before the
			// buttons are updated.
			EmojiUtil.getInstance(getContext()).formatEditView(
					textContentEdit.getText(),
					textContentEdit.getTextSize());
			textLayoutState();
		}
	};

	EmojiContainer.OnEmojiClickListener mOnEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {

		@Override
		public void onEmojiClick(EmojiItem mFaceItem) {
			String faceStr = mFaceItem.getKey();
			boolean isDelete = faceStr.equals("[删除]");
			if (isDelete) {
				// Action 0 is ACTION_DOWN. The KEYCODE_DEL event makes the EditText delete before
				// the cursor as a keyboard key would.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, 6);
				textContentEdit.dispatchKeyEvent(event);
			} else {
				int index = textContentEdit.getSelectionStart();
				Editable edit = textContentEdit.getEditableText();
				// A missing selection (-1) or a cursor at the end appends the key. With text "ab",
				// a cursor at 2 appends, while a cursor at 1 inserts between a and b.
				if (index < 0 || index >= edit.length()) {
					edit.append(faceStr);
				} else {
					edit.insert(index, faceStr);
				}
			}
		}
	};

	OnClickListener startRecordViewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCommentListener != null) {
				mCommentListener.onVoiceStart();
				// The dialog gets recordHeight, which is still 0 if the record panel has never
				// been opened.
				mRecordAlertDialog.showRecordDialog(maxTime);
				mRecordAlertDialog.setContentHeight(recordHeight);
			}
		}
	};

	OnClickListener toggleFunListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a listener, every mode button does nothing, including the emoji and arrow
			// buttons.
			if (mCommentListener != null) {
				functionChange(v);
			}
		}
	};

	private void functionChange(View view) {
		// All three mode icons are reset first; the branches below set only the icons that differ
		// from these defaults.
		recordModelBtn
				.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
		emojiModelBtn.setImageResource(R.drawable.exp_change_normal);
		plusModelBtn.setImageResource(R.drawable.comment_setmode_plus_btn_normal);

		if (view.getId() == recordModelBtn.getId()) {
			// The record height is cached on the first open: the grid height plus 29 dp.
			if (recordHeight == 0) {
				int padding = Helper.dip2px(getContext(), 29);
				recordHeight = getRecordViewHeight() + padding;
				recordContainerLayout.getLayoutParams().height = recordHeight;
			}
			mEmojiContainer.setVisibility(View.GONE);
			mFunContainer.setVisibility(View.GONE);
			// A second press returns to the text row and restores the send and plus buttons.
			// Otherwise the record panel and arrow show, the text row and keyboard hide, and the
			// icon becomes a keyboard.
			if (recordContainerLayout.getVisibility() == View.VISIBLE) {
				mContainerLayout.setVisibility(View.VISIBLE);
				recordContainerLayout.setVisibility(View.GONE);
				recordTagBtn.setVisibility(View.GONE);

				recordLayoutState(false);
			} else {
				recordContainerLayout.setVisibility(View.VISIBLE);
				recordTagBtn.setVisibility(View.VISIBLE);
				mContainerLayout.setVisibility(View.GONE);
				recordModelBtn
						.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
				recordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);

				recordLayoutState(true);

				hideInput();
			}

		} else if (view.getId() == recordTagBtn.getId()) {
			// The arrow only collapses or reopens the record panel. The text row stays hidden and
			// the send and plus buttons keep their state.
			if (recordContainerLayout.getVisibility() == View.VISIBLE) {
				recordContainerLayout.setVisibility(View.GONE);
				recordTagBtn.setImageResource(R.drawable.aio_arrowup_nor);
			} else {
				recordModelBtn
						.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
				recordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);
				recordContainerLayout.setVisibility(View.VISIBLE);

			}
		} else if (view.getId() == emojiModelBtn.getId()) {
			recordTagBtn.setVisibility(View.GONE);
			recordContainerLayout.setVisibility(View.GONE);
			mFunContainer.setVisibility(View.GONE);
			mContainerLayout.setVisibility(View.VISIBLE);
			// A second press closes the grid and asks for the keyboard again; a first press opens
			// the grid and hides the keyboard.
			if (mEmojiContainer.getVisibility() == View.VISIBLE) {
				mEmojiContainer.setVisibility(View.GONE);
				Helper.showInputMethod(getContext(), textContentEdit);
			} else {
				mEmojiContainer.setVisibility(View.VISIBLE);
				hideInput();
			}
		} else if (view.getId() == plusModelBtn.getId()) {
			recordTagBtn.setVisibility(View.GONE);
			recordContainerLayout.setVisibility(View.GONE);
			mEmojiContainer.setVisibility(View.GONE);
			mContainerLayout.setVisibility(View.VISIBLE);
			// Unlike recordHeight, this height is recomputed on every press.
			int padding = Helper.dip2px(getContext(), 29);
			mFunContainer.getLayoutParams().height = getRecordViewHeight()
					+ padding;
			if (mFunContainer.getVisibility() == View.VISIBLE) {
				mFunContainer.setVisibility(View.GONE);
			} else {
				mFunContainer.setVisibility(View.VISIBLE);
				hideInput();
			}
		}
	}

	/**
	 * The height fits three rows in seven columns with 5 dp gaps. Cell width is the screen width
	 * minus eight gaps, divided by seven, and the height is three cell widths plus four gaps. For
	 * a 1080 px screen where 5 dp is 10 px, the cell is (1080 - 80) / 7 = 142 px and the height is
	 * 40 + 426 = 466 px.
	 */
	private int getRecordViewHeight() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int padding = Helper.dip2px(getContext(), 5);
		int width = (dm.widthPixels - padding * 8) / 7;
		return padding * 4 + width * 3;
	}

	private void initAlertView() {
		mRecordAlertDialog = new RecordAlertDialog(getContext(),
				new RecordListener() {
					@Override
					public void onSendClick(String voicePath, int time) {
						// Results go to whichever listener is set at callback time. Recording is
						// started only from startRecordViewListener, which needs a listener.
						mCommentListener.onVoiceSuccess(voicePath, time);
					}

					@Override
					public void onClearClick() {
						mCommentListener.onVoiceClear();
					}
				});

	}

	/**
	 * INVISIBLE keeps the buttons' space while recording. Leaving record mode rebuilds them from
	 * the current text.
	 */
	private void recordLayoutState(boolean isRecording) {
		if (isRecording) {
			if (sendTextBtn.getVisibility() == View.VISIBLE) {
				sendTextBtn.setVisibility(View.INVISIBLE);
			}
			if (plusModelBtn.getVisibility() == View.VISIBLE) {
				plusModelBtn.setVisibility(View.INVISIBLE);
			}

		} else {
			textLayoutState();
		}
	}

	private void textLayoutState() {
		// With plus enabled, text that is not blank after trim shows send and hides plus, so "  "
		// counts as empty. With plus disabled, send is always shown.
		if (plusEnabled) {
			String text = textContentEdit.getText().toString().trim();
			if (text.length() > 0) {
				sendTextBtn.setVisibility(View.VISIBLE);
				plusModelBtn.setVisibility(View.GONE);
			} else {
				sendTextBtn.setVisibility(View.GONE);
				plusModelBtn.setVisibility(View.VISIBLE);
			}
		} else {
			sendTextBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setCommentListener(CommentListener commentListener) {
		this.mCommentListener = commentListener;
	}

	/**
	 * Enabling again does not show plus at once; the next edit or exit from record mode applies it
	 * through textLayoutState.
	 */
	public void setAddEnabled(boolean enabled) {
		plusEnabled = enabled;
		if (!plusEnabled) {
			plusModelBtn.setVisibility(View.GONE);
			sendTextBtn.setVisibility(View.VISIBLE);
		}
	}

	public void hideSendVoiceView() {
		recordModelBtn.setVisibility(View.GONE);
	}

	public void hideEmojiView() {
		emojiModelBtn.setVisibility(View.GONE);
	}

	public boolean isShowFunctionView() {
		return mFunContainer.getVisibility() == VISIBLE
				|| mEmojiContainer.getVisibility() == VISIBLE
				|| recordContainerLayout.getVisibility() == VISIBLE;
	}

	/**
	 * Each call closes one panel, checked in the order attachments, emoji, record. The record case
	 * also restores the text row, the voice icon and the buttons.
	 */
	public void hideFunctionView() {
		if (mFunContainer.getVisibility() == VISIBLE) {
			mFunContainer.setVisibility(View.GONE);
		} else if (mEmojiContainer.getVisibility() == VISIBLE) {
			mEmojiContainer.setVisibility(View.GONE);
		} else if (recordContainerLayout.getVisibility() == VISIBLE) {
			mContainerLayout.setVisibility(View.VISIBLE);
			recordContainerLayout.setVisibility(View.GONE);
			recordTagBtn.setVisibility(View.GONE);
			recordModelBtn
					.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
			recordLayoutState(false);
		}
	}

	/**
	 * Each touch on the field runs this, so the keyboard is requested and the emoji icon reset
	 * every time.
	 */
	private void hideFaceView() {
		mFunContainer.setVisibility(View.GONE);
		mEmojiContainer.setVisibility(View.GONE);
		emojiModelBtn.setImageResource(R.drawable.exp_change_normal);
		Helper.showInputMethod(getContext(), textContentEdit);
	}

	public void hideInput() {
		Helper.hideInputMethod(getContext(), textContentEdit);
	}
}
