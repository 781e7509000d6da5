/*
 * Shows the user's albums as groups of images in a pull-to-refresh list, filled by a server
 * request and kept in one list shared with ImageListAdapter. onCreate sets up the views and
 * registers on EventBus, main() builds that list and the adapter, and startLoadAnimation starts
 * the first load when nothing is shown yet. It reads both datas and refreshLayout, so it depends
 * on main() and initListView having run first. Tapping an image opens AlbumBrowseActivity on a
 * flattened list of every image. A DeleteFavoritesEvent removes the matching image from the local
 * data without a new request.
 */
package com.norvetra.activity.more.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.DeleteFavoritesEvent;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyAlbumActivity extends BaseActivity {

	private ListView mListView;

	private CustomRefreshLayout refreshLayout;

	/**
	 * The same instance is handed to the adapter and is only ever changed in place, never
	 * reassigned, so the adapter keeps seeing the current data.
	 */
	private ArrayList<AlbumItem> datas;

	private ImageListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_album);
		initTopBar();
		initListView();
		registerReceiver();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.my_ablum_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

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
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		// A transparent drawable hides the row dividers.
		mListView.setDivider(getResources().getDrawable(R.color.transparent));
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull gesture reloads the whole list; the spinner it shows is turned off in the
				// request's onFinish.
				requestAlbumList();
			}
		});

	}

	@Override
	protected void main() {
		datas = new ArrayList<AlbumItem>();
		mAdapter = new ImageListAdapter(datas,
				new ImageListAdapter.OnGroupClickListener() {

					@Override
					public void onGroupClick(View view, int groupPosition,
							int childPosition) {
						previewImage(groupPosition, childPosition);
					}
				});
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void startLoadAnimation() {
		// Loads automatically only when the list is empty and no refresh is already running, which
		// avoids a second request on top of a pull refresh.
		if (datas.size() == 0 && !refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
			requestAlbumList();
		}
	}

	private void previewImage(int groupPosition, int childPosition) {
		// Looks up the tapped image, then flattens all groups into one list so the viewer can page
		// across groups; with groups of 3 and 2 images, tapping (1, 0) gives index 3 if ids are
		// unique.
		AlbumItem groupData = datas.get(groupPosition);
		BaseImage data = groupData.getFolderData().get(childPosition);
		ArrayList<BaseImage> mDatas = new ArrayList<BaseImage>();
		int index = 0;
		for (int i = 0; i < datas.size(); i++) {
			mDatas.addAll(datas.get(i).getFolderData());
		}
		// The first image with the same id wins, and if none matches the viewer opens at index 0.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getId() == data.getId()) {
				index = i;
				break;
			}
		}
		Intent intent = new Intent(this, AlbumBrowseActivity.class);
		// Passing the list as a Parcelable extra requires BaseImage to be Parcelable.
		intent.putParcelableArrayListExtra("PhotoList", mDatas);
		intent.putExtra("position", index);
		startActivity(intent);
	}

	private void requestAlbumList() {
		PridazaHttpParams httpParams = new PridazaHttpParams();
		httpParams.put("Key", getKey());
		PridazaClient.get(this, "https://api.albums.example/api/getAlbumList.ashx", httpParams,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						albumListHttpSuccess(response);
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Helper.toast(MyAlbumActivity.this, msg);
					}

					// The refresh indicator is turned off only here, so it stays on until the
					// client reports the request finished.
					@Override
					public void onFinish() {
						super.onFinish();
						refreshLayout.setRefreshing(false);
					}
				});
	}

	private void albumListHttpSuccess(JSONObject jsonObject) {
		BaseList<AlbumItem> baseList = ParseJSON.parseMyAlbum(jsonObject);
		// When baseModel rejects the result, the current list is left unchanged.
		if (ParseJSON.baseModel(this, baseList)) {
			// Cleared and refilled in place, because the adapter holds this exact list.
			datas.clear();
			datas.addAll(baseList.getList());
			// An empty result still clears the list, so old groups disappear and a notice is
			// shown.
			if (datas.size() == 0) {
				Helper.toast(this, getString(R.string.no_content));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void registerReceiver() {
		EventBus.getDefault().register(this);
	}

    /**
     * Delivered on the main thread because it edits datas and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventFavorites(DeleteFavoritesEvent event) {
        Helper.log("----->onPushEventAccount DeleteAlbum");
        int pictureId = event.id;
        boolean flag = false;
        // Searches every group for the first image with the event's id; only that one image is
        // removed.
        for (int i = 0; i < datas.size(); i++) {
            AlbumItem data = datas.get(i);
            ArrayList<BaseImage> tempDatas = data.getFolderData();
            for (int k = 0; k < tempDatas.size(); k++) {
                BaseImage tempData = tempDatas.get(k);
                if (pictureId == tempData.getId()) {
                    flag = true;
                    tempDatas.remove(k);
                    // drop the whole group once its last picture is gone
                    if (tempDatas.size() == 0) {
                        datas.remove(i);
                    }
                    // Stops the inner loop right after remove(k), so the shifted indices are not
                    // read again.
                    break;
                }
            }
            // Notifies once and leaves the outer loop as soon as a match was removed; no match
            // means no refresh.
            if (flag) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate, so the bus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}
}
