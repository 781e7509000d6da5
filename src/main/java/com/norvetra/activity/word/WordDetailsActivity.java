/*
 * Shows the details of one word, received as a WordDetails parcelable under WORD_DETAILS. onCreate
 * fills each section in a fixed order. Each optional section (example, similar word, tips, tips
 * picture, video) is hidden together with its divider line when its data is empty. Tapping the
 * video preview sends the MUSIC_TEMP_PLAY_FINISH broadcast, plays a local copy of the video when
 * one exists, and sends the same broadcast again when the player returns.
 */
package com.norvetra.activity.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.io.File;

/**
 * 单词详情
 */

public class WordDetailsActivity extends Activity {
	/**
	 * This is the Intent extra key WordActivity uses when it starts this screen.
	 */
	public final static String WORD_DETAILS = "WordDetails";
	/**
	 * Request code for the video player; onActivityResult matches it to send the broadcast again.
	 */
	private static final int PLAY_VIDEO = 0;
	private WordDetails wordDetails;
	private WAudioPlayView playView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_details);

		wordDetails = getIntent().getParcelableExtra(WORD_DETAILS);

		initTopbar();
		initWordLayout();
		initExampleLayout();
		initTipsSimilarLayout();
		initTipsLayout();
		initTipsPictureLayout();
		initTipsVideoLayout();
	}

	private void initTopbar() {
		TopBar topBar = (TopBar) findViewById(R.id.word_topbar);
		topBar.setTitle("单词详情");
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initWordLayout() {
		playView = (WAudioPlayView) findViewById(R.id.word_audio_view);
		TextView contentView = (TextView) findViewById(R.id.word_content);
		TextView definitionView = (TextView) findViewById(R.id.word_definition);
		ImageView previewView = (ImageView) findViewById(R.id.word_preview_view);
		
		// The word must be non-null here. WordParse always sets it, even when its text fields are
		// empty.
		contentView.setText(wordDetails.getWord().getContent());
		definitionView.setText(wordDetails.getWord().getDefinition());
		playView.setAudioUrl(wordDetails.getWord().getAudioUrl());
		NorvetraImageLoader.getInstance().load(this, wordDetails.getExplainPicture(), previewView);
		
		// Tapping the word text runs the same handler as tapping the play button itself.
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playView.onClick(playView);
			}
		});
	}
	
	private void initExampleLayout() {
		View exampleLayout = findViewById(R.id.w_layout_example);
		View exampleLine = findViewById(R.id.w_layout_example_line);
		WordItem example = wordDetails.getExample();
		
		// A parsed card always has an example object, although its fields may be empty strings.
		// This branch only hides the section when the example is actually null.
		if (example == null) {
			exampleLayout.setVisibility(View.GONE);
			exampleLine.setVisibility(View.GONE);
			return;
		}

		WAudioPlayView audioView = (WAudioPlayView) exampleLayout.findViewById(R.id.word_audio_view);
		TextView typeTitleView = (TextView) exampleLayout.findViewById(R.id.w_tips_type_title);

		// Without example audio, the play button gives way to a plain "例句" title in the same spot.
		if (TextUtils.isEmpty(example.getAudioUrl())) {
			audioView.setVisibility(View.GONE);
			typeTitleView.setVisibility(View.VISIBLE);
			typeTitleView.setText("例句");
		} else {
			audioView.setVisibility(View.VISIBLE);
			typeTitleView.setVisibility(View.GONE);
			
			// The example's player uses the white frame drawables for its playing animation.
			audioView.setAnimDrawable(R.drawable.word_vioce_playing_white_f1, R.drawable.word_vioce_playing_white_f2);
			audioView.setAudioUrl(example.getAudioUrl());
		}
		
		TextView contentView = (TextView) exampleLayout.findViewById(R.id.example_content_view);
		TextView definitionView = (TextView) exampleLayout.findViewById(R.id.example_definition_view);

		contentView.setText(example.getContent());
		definitionView.setText(example.getDefinition());
	}

	private void initTipsLayout() {
		View tipsLayout = findViewById(R.id.w_layout_tips);
		View tipsLine = findViewById(R.id.w_layout_tips_line);
		TextView typeTitleView = (TextView) tipsLayout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) tipsLayout.findViewById(R.id.w_tips_content);

		// TextUtils.isEmpty treats null and "" alike, so a missing or blank tip hides both the
		// section and its line.
		if (TextUtils.isEmpty(wordDetails.getTips())) {
			tipsLayout.setVisibility(View.GONE);
			tipsLine.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsLine.setVisibility(View.VISIBLE);

			typeTitleView.setText("Tips");
			contentView.setText(wordDetails.getTips());
		}
	}

	private void initTipsSimilarLayout() {
		View similarLayout = findViewById(R.id.w_layout_tips_similar);
		View similarLine = findViewById(R.id.w_layout_tips_similar_line);
		TextView typeTitleView = (TextView) similarLayout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) similarLayout.findViewById(R.id.w_tips_content);

		if (TextUtils.isEmpty(wordDetails.getSimilarWord())) {
			similarLayout.setVisibility(View.GONE);
			similarLine.setVisibility(View.GONE);
		} else {
			similarLayout.setVisibility(View.VISIBLE);
			similarLine.setVisibility(View.VISIBLE);

			typeTitleView.setText("易混");
			contentView.setText(wordDetails.getSimilarWord());
		}
	}

	private void initTipsPictureLayout() {
		View pictureLayout = findViewById(R.id.w_layout_tips_picture);
		View pictureLine = findViewById(R.id.w_layout_tips_picture_line);
		ImageView previewView = (ImageView) pictureLayout.findViewById(R.id.word_preview_view);

		if (TextUtils.isEmpty(wordDetails.getTipsPicutre())) {
			pictureLayout.setVisibility(View.GONE);
			pictureLine.setVisibility(View.GONE);
		} else {
			pictureLayout.setVisibility(View.VISIBLE);
			pictureLine.setVisibility(View.VISIBLE);

			NorvetraImageLoader.getInstance().load(this, wordDetails.getTipsPicutre(), previewView);
		}
	}

	private void initTipsVideoLayout() {
		View videoLayout = findViewById(R.id.w_layout_tips_video);
		
		// When offline, only the video section is hidden and the method returns early, so its
		// divider line keeps its layout visibility.
		if (!Helper.isNetworkOnline(this)) {
			videoLayout.setVisibility(View.GONE);
			return;
		}
		
		View videoLine = findViewById(R.id.w_layout_tips_video_line);
		ImageView previewView = (ImageView) videoLayout.findViewById(R.id.video_preivew);

		// The video section shows only when there is a URL. The cover may still be empty, in which
		// case the loader gets an empty address.
		if (TextUtils.isEmpty(wordDetails.getVideoUrl())) {
			videoLayout.setVisibility(View.GONE);
			videoLine.setVisibility(View.GONE);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			videoLine.setVisibility(View.VISIBLE);

			NorvetraImageLoader.getInstance().load(this, wordDetails.getVideoCover(), previewView);
		}

		// The click handler is attached even when the URL is empty, but the hidden section cannot
		// be tapped in that case.
		videoLayout.findViewById(R.id.video_preivew_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(wordDetails.getVideoUrl());
			}
		});
	}
	
	/**
	 * 播放视频，本地已有文件时播放本地文件
	 */
	private void playVideo(String videoUrl) {
		//发送广播，停止播放音频
		Intent intent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
		// Sent before the player starts, as the comment above says, to stop audio playback.
		sendBroadcast(intent);

		// The formatted value is used as a local file path. If a file exists there it is played;
		// otherwise the remote URL is passed on unchanged.
		String videoUrlMD5 = Helper.formatVideoUrl(videoUrl);

		File file = new File(videoUrlMD5);
		String path = videoUrl;
		if (file.exists()) {
			path = videoUrlMD5;
		}
		
		// Started with PLAY_VIDEO so onActivityResult can tell the player's return apart from
		// other requests.
		VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", path);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When the player returns, the same broadcast is sent again as before playback.
		if (requestCode == PLAY_VIDEO) {
			Intent bintent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
			sendBroadcast(bintent);
		}
	}
}
