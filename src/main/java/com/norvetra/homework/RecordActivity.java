/*
 * Base screen that records audio clips into a list, plays a clip when its row is tapped and
 * deletes one after a confirmation. Subclasses supply the content through initView, the list view
 * and the RecordLayout. RecordLayout asks canStartRecord before each take and hands back each
 * saved file through onRecordSuccess. The limit on clip count comes from the intent and is kept
 * across recreation through the saved state. The one ChatPlayManager is stopped whenever a take
 * starts, a deletion is asked for, playback completes or the screen pauses.
 */
package com.norvetra.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.chat.ChatPlayManager;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.WAudioListAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordActivity extends BaseActivity implements RecordLayout.IRecordListener, ChatPlayManager.IPlayCallBack, AudioContainterItemView.AudioViewOnClickListener, AdapterView.OnItemClickListener {

    private WAudioListAdapter adapter;
    private List<AudioItem> audioData;
    private ChatPlayManager playManager;
    protected RecordLayout recordLayout;
    /**
     * Most clips the list may hold; it is overwritten in onCreate from the intent extra and falls
     * back to 9.
     */
    protected int AudioNumber = NUMBER_DEFAULT_MAX;
    protected int ImageNumber = NUMBER_DEFAULT_MAX;
    private ListView mListView;

    public static final String AUDIO_NUMBER = "audio_num";
    public static final String IMAGE_NUMBER = "image_num";
    public static final int NUMBER_DEFAULT_MAX = 9;

    @Override
    protected void main() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before getRecordListView and getRecordLayout are called, so subclasses can
        // set up their views there.
        initView(savedInstanceState);
        AudioNumber = getIntent().getIntExtra(AUDIO_NUMBER, NUMBER_DEFAULT_MAX);
        ImageNumber = getIntent().getIntExtra(IMAGE_NUMBER, NUMBER_DEFAULT_MAX);
        playManager = new ChatPlayManager(this);
        audioData = new ArrayList<AudioItem>();
        // The adapter is given this same list instance, so adding to or removing from audioData
        // and then calling notifyDataSetChanged is enough to refresh the rows.
        adapter = new WAudioListAdapter(audioData, playManager);
        // Delete taps on rows come back to onClickDel.
        adapter.setOnDelListener(this);

        mListView = getRecordListView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);


        recordLayout = getRecordLayout();
        recordLayout.setClearButtonText(getString(R.string.stop_record));
        recordLayout.setRecordListener(this);

        // The list starts empty, so it is hidden until the first clip arrives.
        initListViewState();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(AUDIO_NUMBER, AudioNumber);
        outState.putInt(IMAGE_NUMBER, ImageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AudioNumber = savedInstanceState.getInt(AUDIO_NUMBER, NUMBER_DEFAULT_MAX);
        ImageNumber = savedInstanceState.getInt(IMAGE_NUMBER, NUMBER_DEFAULT_MAX);
    }

    final List<AudioItem> getAudioData() {
        return audioData;
    }

    @Override
    public void onRecordSuccess(String filePath, int duration) {
        AudioItem audioItem = new AudioItem();
        audioItem.setPlayPath(filePath);
        // Integer division drops the remainder, so 2999 becomes 2.
        audioItem.setDuration(duration / 1000);
        audioData.add(audioItem);
        adapter.notifyDataSetChanged();
        initListViewState();
    }


    @Override
    public boolean canStartRecord() {
        // With the default limit of 9, a tenth take is refused and the toast shows 9; when a take
        // is allowed, playback stops first so it does not run alongside the recording.
        if (audioData.size() < AudioNumber) {
            playManager.stopPlayAudio();
            return true;
        } else {
            Helper.toast(this, String.format(getString(R.string.record_limit), AudioNumber));
            return false;
        }
    }

    @Override
    public void onPlayError(String info) {
        Helper.toast(this, info);
    }

    @Override
    public void onPlayComplete() {
        playManager.stopPlayAudio();
    }

    @Override
    public void onStopPlay() {

    }

    @Override
    public void onClickDel(final int postion) {
        // Playback stops before the dialog opens; nothing else changes until the user confirms.
        playManager.stopPlayAudio();
        DialogUtil.showSimpleDialog(this, getString(R.string.delete_alert), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when delete was tapped; the file is removed
                // from storage before its row leaves the list.
                String filePath = audioData.get(postion).getPlayPath();
                FileManager.getInstance().deleteSingleFile(filePath);
                audioData.remove(postion);
                adapter.notifyDataSetChanged();
                initListViewState();
            }
        });

    }

    private void initListViewState() {
        // The list is shown only while it holds at least one clip.
        if (audioData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else
            mListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String audioFile = audioData.get(position).getPlayPath();
        // Only row views that implement IPlayListener can be played; a tap on any other view is
        // ignored.
        if (view instanceof ChatPlayManager.IPlayListener) {
            ChatPlayManager.IPlayListener playListener = (ChatPlayManager.IPlayListener) view;
            playManager.playAudio(playListener, audioFile);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops any clip that is playing.
        playManager.stopPlayAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is shared, so a take still running is stopped rather than left holding the
        // microphone and this screen's views.
        if (recordLayout.isRecording()) {
            recordLayout.stopRecord();
        }
    }

    /**
     * Called from onCreate before either getter, so it must prepare the views those getters
     * return.
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract ListView getRecordListView();

    protected abstract RecordLayout getRecordLayout();

}
