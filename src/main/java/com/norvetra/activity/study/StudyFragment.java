/*
 * Shows one level of the study catalogue as a paged, pull-to-refresh list and routes each tapped
 * item by its file type to video, audio, web or a nested list screen. Pages of 30 come from the
 * server through requestStudyList, and studyListHttpSuccess merges them into studyItems and works
 * out the next page number. For the top level only, the list is saved to a local cache on pause
 * and read back when offline. A bound MusicService supplies the player used for audio, and notice
 * receivers reload the list on account change or on a matching push.
 */
package com.norvetra.activity.study;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.WebActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyListAdapter;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseList;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.R;
import com.pridaza.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private CustomRefreshLayout refreshLayout;// 下拉
	private ListView mListView;// 列表
	private StudyListAdapter mAdapter;
	private ArrayList<StudyItem> studyItems;
	/**
	 * Next page to request, 1-based; reset to 1 on refresh and recomputed from the item count
	 * after each successful response.
	 */
	private int studyPage = 1;
	/**
	 * "0" marks the top-level list, which alone is cached on pause and read from the cache when
	 * offline.
	 */
	private String itemId = "0";// 栏目ID
	private String itemType = "0";// 默认是0
	private MusicPlayer mPlayer;
	/**
	 * Set by the service callbacks but only read for logging in onDestroy.
	 */
	private boolean serviceConnection;
	/**
	 * Carries the spinner state across view recreation: saved in onDestroyView and re-applied in
	 * onResume.
	 */
	private boolean isLoading = false;

	/**
	 * Sets the fields directly on the new instance, so they hold only for this object and are not
	 * kept in the fragment's arguments.
	 */
	static StudyFragment getInstance(String itemType, String itemId) {
		StudyFragment fragment = new StudyFragment();
		fragment.itemType = itemType;
		fragment.itemId = itemId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is bound here and unbound in onDestroy. Playback is only available once
		// onServiceConnected has run.
		getActivity().bindService(new Intent(getActivity(), MusicService.class), connection, Service.BIND_AUTO_CREATE);
		registerReceiver();
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pull_listview, container, false);
		initListView();
	}

	@Override
	protected void main() {
		studyItems = new ArrayList<>();
		mAdapter = new StudyListAdapter(studyItems);
		mListView.setAdapter(mAdapter);
		// isFirst returns the flag stored before this call and then sets it, so the dialog shows
		// only while the flag was still unset.
		if (!isFirst()) {
			DialogUtil.showSimpleSureDialog(getActivity(), getString(R.string.first_start_alert), getString(R.string
					.sure_str), null);
		}
	}

	/**
	 * 判断是否是第一页，为获取缓存数据服务；
	 *
	 * @return boolean
	 */
	private boolean isFistPage() {
		return itemId.equals("0");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isLoading)
			refreshLayout.setRefreshing(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The spinner is turned off while the view is gone, but the state is remembered so
		// onResume can show it again if the request is still running.
		isLoading = refreshLayout.isRefreshing();
		if (isLoading) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void startLoadAnim() {
		// Loads only when nothing is shown and no refresh is running, which keeps tab switches
		// from requesting the list again.
		if (studyItems.size() == 0 && !refreshLayout.isRefreshing()) {
			boolean OnLine = Helper.isNetworkOnline(getActivity());
			if (OnLine) {// 在线状态下
				refreshLayout.setRefreshing(true);
				requestStudyList();
			} else if (isFistPage()) {// 离线状态下
				studyItems.addAll(MainActivityCache.getStudylList(getActivity(), getPerson().getUserName()));
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initListView() {
		refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
		mListView = (ListView) mView.findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down restarts from page 1 so the success handler clears the old items;
				// load-more keeps the current studyPage.
				studyPage = 1;
				requestStudyList();
			}
		});
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				requestStudyList();
			}
		});
	}

	private void requestStudyList() {
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("key", getKey());
		params.put("CurrentPage", String.valueOf(studyPage));
		params.put("PageSize", String.valueOf(30));
		params.put("ItemId", itemId);
		params.put("Type", itemType);
		PridazaClient.get(getActivity(), "https://api.learning-host.example/api/GetStudyItem_7_0.ashx", params,
				new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				studyListHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				if (getActivity() != null && !getActivity().isFinishing()) {
					Helper.toast(getActivity(), getString(R.string.network_data_no));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after either success or failure, so the spinner and isLoading are always
				// reset whatever the outcome.
				isLoading = false;
				refreshLayout.setRefreshing(false);
			}
		});
	}

	protected void studyListHttpSuccess(JSONObject result) {
		BaseList<StudyItem> studyModel = ParseJSON.parseStudyList(result);
		if (ParseJSON.baseModel(getActivity(), studyModel)) {
			ArrayList<StudyItem> list = studyModel.getList();
			// 刷新更多；
			refreshLayout.setLoadMoreEnabled(list.size() >= 30);
			// 清空；
			if (studyPage == 1) {
				studyItems.clear();
			}
			// An empty page still refreshes the adapter so a cleared page-1 list is drawn, and the
			// early return leaves studyPage unchanged.
			if (list.size() == 0) {
				mAdapter.notifyDataSetChanged();
				if (getActivity() != null && !getActivity().isFinishing()) {
					Helper.toast(getActivity(), getString(R.string.no_content));
				}
				return;
			}

			studyItems.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		// Rounds the item count up to whole pages and adds one, e.g. 30 items give (30+29)/30+1 =
		// 2 and 45 items give (45+29)/30+1 = 3; this also runs when baseModel rejects the
		// response.
		studyPage = (studyItems.size() + 30 - 1) / 30 + 1;
	}

	private void showDownloadView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(), getString(R.string.download), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileManager fileManager = FileManager.getInstance();
				String path = fileManager.getStudyFilePath(item.getUrlPath());
				// Download progress is tracked by URL in PridaZaDownload, which onItemLongClick
				// later checks with isDownloading.
				PridaZaDownload.getInstance().download(item, item.getUrlPath(), path);
				// Redraws the list at once so the row can show its new download state.
				mAdapter.notifyDataSetChanged();
				UMengHelper.studyDownload(getActivity(), item.getFileType());
			}
		});
	}

	private void showCancelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(), getString(R.string.clear_download), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PridaZaDownload.getInstance().cancel(item.getUrlPath());
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showDelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(), getString(R.string.delete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a StudyCache for this user just for the delete and closes it straight
				// after.
				StudyCache studyCache = new StudyCache(getActivity(), getPerson().getId());
				studyCache.delete(item);
				studyCache.close();
				String path = FileManager.getInstance().getStudyFilePath(item.getUrlPath());
				File file = new File(path);
				file.delete();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 长按视频和音频，进行下载以及删除操作；
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean longClick = true;
		final StudyItem item = studyItems.get(position);
		int type = item.getFileType();
		// Only video (0) and audio (1) items have file actions: delete if the file exists, else
		// cancel a running download, else offer to start one.
		if (type == 0 || type == 1) {
			String path = FileManager.getInstance().getStudyFilePath(item.getUrlPath());
			File file = new File(path);
			if (file.exists()) {
				showDelView(item);
			} else {
				if (PridaZaDownload.getInstance().isDownloading(item.getUrlPath())) {
					showCancelView(item);
				} else {
					showDownloadView(item);
				}
			}
		} else {
			// Returning false leaves the long press unconsumed for other item types.
			longClick = false;
		}
		return longClick;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StudyItem item = studyItems.get(position);
		int type = item.getFileType();
		if (type == 0) {//视频
			UMengHelper.studyItem(getActivity(), 0);
			Helper.log("play video: " + item.getUrlPath());
			studyCount(item.getId());
			playVideo(item);
		} else if (type == 1) {// 音频
			Helper.log("play music: " + item.getUrlPath());
			playAudio(studyItems, item);
		} else if (type == 2
				|| type == 5) {// 有子列表
			openCategory(item);
		} else if (type == 3) {// web 网页访问
			UMengHelper.studyItem(getActivity(), 3);
			studyCount(item.getId());
			playWeb(item);
		}
		// Clears the new-item badge locally only; nothing is sent to the server.
		if (item.getNewCount() > 0) {
			item.setNewCount(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void openCategory(StudyItem item) {
		Intent mIntent = new Intent(getActivity(), StudyListActivity.class);
		mIntent.putExtra("itemId", item.getId());
		mIntent.putExtra("Title", item.getTitle());
		mIntent.putExtra("itemType", item.getFileType() + "");
		startActivity(mIntent);
	}

	private void playAudio(ArrayList<StudyItem> list, StudyItem item) {
		List<MusicItem> audioList = new ArrayList<>();
		int position = 0;
		// Builds a playlist of audio items only and maps the tapped item to its index there, e.g.
		// [video, audio A, web, audio B] with B tapped gives [A, B] and position 1.
		for (int s = 0; s < list.size(); s++) {
			StudyItem audioItem = list.get(s);
			if (audioItem.getFileType() == 1) {
				audioList.add(audioItem);
				if (audioItem.equals(item)) {
					position = audioList.size() - 1;
				}
			}
		}

		// Until onServiceConnected has set mPlayer, an audio tap does nothing.
		if (mPlayer != null) {
			mPlayer.resetMediaPlayer(audioList);
			mPlayer.setPosition(position);
			IntentUtil.start_activity(getActivity(), MusicPlayActivity.class);
		}
	}

	private void playVideo(StudyItem item) {
		if (TextUtils.isEmpty(item.getUrlPath())) {
			Helper.toast(getActivity(), getString(R.string.video_path_null));
		} else {
			Bundle extras = new Bundle();
			// A local copy is looked up under STUDY_PATH plus the URL's hash code; if no such file
			// exists the video streams from the URL.
			String path = BasePath.STUDY_PATH + String.valueOf(item.getUrlPath().hashCode());
			File file = new File(path);
			if (file.exists()) {
				extras.putString("VideoPath", path);
			} else {
				extras.putString("VideoPath", item.getUrlPath());
			}
			extras.putString("videoTitle", item.getTitle());
			IntentUtil.start_activity(getActivity(), VideoPlayActivity.class, extras);
		}
	}

	private void playWeb(StudyItem item) {
		Intent mIntent = new Intent(getActivity(), WebActivity.class);
		mIntent.putExtra("Title", item.getTitle());
		mIntent.putExtra("UrlPath", item.getUrlPath());
		mIntent.putExtra("function", true);
		startActivity(mIntent);
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceConnection = true;
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if (mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}
		}
	};

	/**
	 * Reports a study visit; the bare RequestInterface means the response is ignored.
	 */
	private void studyCount(String id) {
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		PridazaClient.get(getActivity(), "https://api.learning-host.example/api/AddStudySituation.ashx", params,
				new RequestInterface());
	}

	// 第一次进入时在学习栏弹出提示；
	private boolean isFirst() {
		final String OPT_ALERT = "comPridazaStudyAlert";
		// The flag lives in app-private preferences, so it stays set across launches until app
		// data is cleared.
		SharedPreferences share = getActivity().getSharedPreferences("pridaza_share_info", Context.MODE_PRIVATE);
		boolean alert = share.getBoolean(OPT_ALERT, false);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(OPT_ALERT, true);
		edit.apply();
		return alert;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("norvetra.action.CHANGE_ACCOUNT");
		filter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
	}

	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			// studyItems is created in main(), but the receiver is registered earlier in onCreate,
			// so notices before main() are ignored.
			if (studyItems != null) {
				if (intent.getAction().equals("norvetra.action.CHANGE_ACCOUNT")) {
					// Switching account resets paging and clears the list before reloading so the
					// old account's items are not shown.
					studyPage = 1;
					studyItems.clear();
					mAdapter.notifyDataSetChanged();
					refreshLayout.setRefreshing(true);
					requestStudyList();
				} else if (intent.getAction().equals("norvetra.action.PUSH_MESSAGE")) {
					int functionType = intent.getIntExtra("function_type", 0);
					if (functionType == 2) {
						// Uses the current studyPage, which after earlier loads points past the
						// items already shown rather than at page 1.
						requestStudyList();
					}
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (itemId.equals("0")) {// 仅仅缓存顶层栏目视图；
			// Saves under the user name so the offline fallback in startLoadAnim reads the same
			// user's list.
			MainActivityCache.saveStudyLocal(getActivity(), getPerson().getUserName(), studyItems);
		}
	}

	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:" + serviceConnection);
		// The binding made in onCreate is always released here.
		getActivity().unbindService(connection);
		// Unregisters the notice receiver so it stops reacting once the fragment is destroyed.
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		super.onDestroy();
	}
}
