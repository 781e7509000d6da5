/*
 * Top-level study screen that places the root StudyFragment (itemType and itemId "0") in its child
 * container and wires the top bar to the download-cache and music-player screens. For its whole
 * lifetime it keeps one StudyCache open and inserts each item carried by a download-success
 * notice, so finished downloads get recorded in it. In onDestroy the receiver is unregistered
 * before the cache is closed, so no insert can reach a closed cache.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseFragment;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class StudyMainFragment extends BaseFragment {

	//下载完成后插入数据库
	private StudyCache studyCache;
	private StudyFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//加载学习栏列表；
		mFragment = StudyFragment.getInstance("0", "0");
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.study_list_content, mFragment);
		// The child transaction is put on the back stack.
		ft.addToBackStack(null);
		ft.commit();

		// Keyed by the current user's id, so downloads are recorded for that user.
		studyCache = new StudyCache(getActivity(), getPerson().getId());
		NoticeManageCenter.getInstance()
				.registerReceiver(noticeReceiver, new IntentFilter("norvetra.action.download_study_success"));
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.study_main, container, false);
		initTopBar();
	}

	@Override
	protected void main() {

	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) mView.findViewById(R.id.study_topbar);
		mTopBar.setLeftBtnText(getString(R.string.download_study));
		mTopBar.setRightBtnText(R.string.listen_play);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				Intent mIntent = new Intent(getActivity(), MusicPlayActivity.class);
				startActivity(mIntent);
			}

			@Override
			public void leftBtnClick() {
				Intent mIntent = new Intent(getActivity(), StudyCacheActivity.class);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoticeManageCenter.getInstance().unregisterReceiver(noticeReceiver);
		studyCache.close();
	}

	private NoticeManageCenter.NoticeReceiver noticeReceiver = new NoticeManageCenter.NoticeReceiver() {
		@Override
		public void onReceive(Intent intent) {
			if (intent.getAction().equals("norvetra.action.download_study_success")) {
				// The item travels in the intent as a Parcelable and is inserted as received.
				StudyItem item = intent.getParcelableExtra("StudyItem");
				studyCache.insert(item);
			}
		}
	};
}
