/*
 * Lists the user's cached picture books from the StudyPictureCache database in a ListView. A tap
 * opens a picture book in StudyPictureActivity, and a long press offers deletion. The same
 * ArrayList instance backs the adapter throughout, so refreshes and deletions change it in place
 * and then notify the adapter. main() creates the database handle, onResume re-queries only once
 * that handle exists, and onDestroy closes it.
 */
package com.norvetra.activity.picturebook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureCacheAdapter;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private StudyPictureCache studyCache = null;
	private ListView listView = null;
	/**
	 * Shared with the adapter, so it must be mutated in place rather than replaced.
	 */
	private ArrayList<StudyPictureItem> list = null;
	private StudyPictureCacheAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.my_picture_str));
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
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void main() {
		// The cache is opened for the current person's id, so each user sees only their own rows.
		studyCache = new StudyPictureCache(this, getPerson().getId());
		list = studyCache.query();
		adapter = new StudyPictureCacheAdapter(list);
		listView.setAdapter(adapter);
		// An empty result still installs the adapter, and only adds a toast.
		if (list.size() == 0) {
			Helper.toast(this, R.string.no_content);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// studyCache is null until main() has run, so no query happens before then.
		if (null != studyCache) {
			ArrayList<StudyPictureItem> tempList = studyCache.query();
			// Clearing and refilling the same list keeps the adapter bound to it, which a new list
			// object would not.
			list.clear();
			list.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		Helper.log("position:" + position);
		final StudyPictureItem item = list.get(position);
		// Only PICTURE_BOOK items react to a tap; other file types are ignored.
		if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
			UMengHelper.studyItem(this, StudyItemType.PICTURE_BOOK);
			CPictureBook book = CachePictureBookManager.getInstance().getPictureBook(item.getId());
			// A database row can exist without its stored book data, and in that case a toast is
			// shown instead of opening the player.
			if (book == null) {
				Helper.toast(this, "资源不存在，请删除后重新下载");
			} else {
				playPictureBook(item);
			}
		}
	}

	private void playPictureBook(StudyPictureItem item) {
		// Loads the book again by item id, relying on the null check already done in onItemClick.
		CPictureBook book = CachePictureBookManager.getInstance().getPictureBook(item.getId());
		StudyPictureActivity.startCachePicture(this, String.valueOf(item.getResId()),
				item.getId(), item.getTitle(), item.getImageUrl(), book.getAudioUrl(),
				book.getContent());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Helper.log("position:" + position);
		showDelView(list.get(position));
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}

	private void showDelView(final StudyPictureItem item) {
		DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The database row is always deleted. Stored book files are removed only for
				// picture books, and then the row leaves the shared list.
				studyCache.delete(item);
				if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
					CachePictureBookManager.getInstance().deletePictureBook(item.getId());
				}
				list.remove(item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Closes the database before the activity's own teardown.
		studyCache.close();
		super.onDestroy();
	}

}
