/*
 * Lists the study items cached for the signed-in person and opens each by its type: videos in the
 * video player (the local file when downloaded), audio by loading all cached audio into the shared
 * player, and picture books and words through their managers. A long press asks for confirmation
 * and deletes the item's row and stored data. The music service is bound in onCreate, and mPlayer
 * is set only after the connection arrives, so an audio tap before that does nothing. The cache
 * database is opened in main() and closed in onDestroy.
 */
package com.norvetra.activity.study;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.ItemDownloadByMedia;
import com.norvetra.activity.study.model.StudyCacheAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.R;
import com.pridaza.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudyCacheActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Tells whether a video has been downloaded and gives its local file path.
	 */
	ItemDownloadByMedia media = new ItemDownloadByMedia();

	private ListView listView;

	private ArrayList<StudyItem> list;

	private StudyCacheAdapter adapter;

	private StudyCache studyCache;

	private MusicPlayer mPlayer;
	/**
	 * True once bindService succeeds; onDestroy unbinds only while it is set.
	 */
	private boolean serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);

		Intent intent = new Intent(this, MusicService.class);
		// bindService returns whether the bind was accepted, so onDestroy unbinds only a
		// connection that exists.
		serviceConnection = bindService(intent, connection, Service.BIND_AUTO_CREATE);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.download_study));
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initListView() {
		View emptyView = findViewById(R.id.empty_view);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// The empty view is shown whenever the adapter has no rows.
		listView.setEmptyView(emptyView);

	}

	@Override
	protected void main() {
		// Queries the cache for the current person's id; list indexes must match the adapter rows
		// because the click handlers look items up by position.
		studyCache = new StudyCache(this, getPerson().getId());
		list = studyCache.query();
		adapter = new StudyCacheAdapter(list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Helper.log("position:" + position);
		StudyItem item = list.get(position);
		StudyItemType type = item.getFileType2();
		if (type == StudyItemType.VIDEO) {
				Helper.log("play video: " + item.getUrlPath());
				// Videos are counted here; audio is counted by the music screen's onPlay when a
				// track starts.
				studyCount(item.getId());
				playVideo(item);
		} else if (type == StudyItemType.AUDIO) {
			// play audio
				Helper.log("play music: " + item.getUrlPath());
				playAudio(list, item);
		} else if (type == StudyItemType.PICTURE_BOOK) {
			// play PICTURE_BOOK
			UMengHelper.studyItem(this, StudyItemType.PICTURE_BOOK);
			StudyPictureBookManager manager = StudyPictureBookManager.getInstance();
			// A null book means the picture book data is not stored, so the user is asked to
			// download it again.
			PictureBook book = manager.getPictureBook(item.getId());
			if (book != null) {
				playPictureBook(item, book);
			} else {
				Helper.toast(this, "Res Not find, Pls Download Again!");
			}
		} else if (type == StudyItemType.WORD) {
			WordManager manager = WordManager.getInstance();
			String wordResource = manager.getWordByID(item.getId());
			// A null or empty word resource is treated as missing data.
			if (!TextUtils.isEmpty(wordResource)) {
				WordActivity.startWordActivity(this, item.getId());
			} else {
				Helper.toast(this, "Res Not find, Pls Download Again!");
			}

		}

	}

	private void playPictureBook(StudyItem item, PictureBook book) {
		StudyPictureBookManager manager = StudyPictureBookManager.getInstance();
		// The book is formatted by the manager before the picture screen opens.
		manager.formatPictureBook(item.getId(), book);
		StudyPictureActivity.startStudyPictureFormCache(this, book, item.getId(), item.getImageUrl());
	}

	/**
	 * Builds a playlist of only the audio items, in list order, and finds the tapped item's index
	 * in that shorter list: for [video, audio A, audio B], tapping B gives index 1. If the item is
	 * not found the index stays 0; if the service is not connected nothing happens.
	 */
	private void playAudio(ArrayList<StudyItem> playlist, StudyItem currItem) {
		List<MusicItem> list = new ArrayList<MusicItem>();
		int index = 0;
		for (int i = 0; i < playlist.size(); i++) {
			StudyItem item = playlist.get(i);
			StudyItemType type = item.getFileType2();
			if (type == StudyItemType.AUDIO) {
				list.add(item);
				if (item.equals(currItem)) {
					index = list.size() - 1;
				}
			}
		}

		if (mPlayer != null) {
			// The new list is set before the position so the index refers to it.
			mPlayer.resetMediaPlayer(list);
			mPlayer.setPosition(index);
			IntentUtil.start_activity(this, MusicPlayActivity.class);
		}

	}

	private void playVideo(StudyItem item) {
		String url = item.getUrlPath();
		// A downloaded copy replaces the remote URL.
		boolean flag = media.alreadyDownload(item);
		if (flag) {
			url = media.getFilePath(item);
		}

		VideoPlayActivity.startPlayVideo(this, item.getTitle(), url);
	}
	
	/**
	 * 学习次数
	 */
	private void studyCount(String studyid){
		
		// Sends the login key and item id as GET parameters; the reply goes to a plain
		// RequestInterface.
		PridazaHttpParams parms = new PridazaHttpParams();
		parms.put("Key", getKey());
		parms.put("StudyId", studyid);
		PridazaClient.get(this, "https://api.study-service.example/api/AddStudySituation.ashx", parms, new RequestInterface());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Helper.log("position:" + position);
		showDelView(list.get(position));
		// Returning true consumes the long press so it does not also count as a click.
		return true;
	}

	/**
	 * Deletes the database row, then the stored data: picture books and words go through their
	 * managers, any other type is the single file at its study path. Last, it updates the list and sends the
	 * delete notice.
	 */
	private void showDelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				studyCache.delete(item);
				if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
					StudyPictureBookManager manager = StudyPictureBookManager.getInstance();
					manager.deletePictureBook(item.getId());
				} else if (item.getFileType2() == StudyItemType.WORD) {
					WordManager.getInstance().deleteInfoByID(item.getId());
				} else {
					FileManager mFileManager = FileManager.getInstance();
					String path = mFileManager.getStudyFilePath(item.getId());
					new File(path).delete();
				}

				list.remove(item);
				adapter.notifyDataSetChanged();

				// Broadcasts a delete notice so other screens can react to the change.
				Intent intent = new Intent("norvetra.action.study_delete_success");
				NoticeManageCenter.getInstance().sendNotice(intent);
			}
		});
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Also set here, since a connection has definitely been made.
			serviceConnection = true;
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if (mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}

		}
	};

	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:"+serviceConnection);
		if(serviceConnection){
			unbindService(connection);
		}
		// studyCache is created in main(), so this relies on main() having run.
		studyCache.close();
		super.onDestroy();
	}
}
