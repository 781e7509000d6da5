/*
 * Feeds a list view with study entries from one shared list and picks one of three row layouts for
 * each entry from its file type. File type 5 gets the class layout, 2 the category layout, and any
 * other value the study layout. Study rows for file types 0 and 1 also show a download state:
 * cached if the local file exists, live progress if a download is running, otherwise blank. Rows
 * are recycled through holder objects kept in view tags, so each bind resets every field it
 * touches.
 */
package com.norvetra.activity.study.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.pridaza.chs.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StudyListAdapter extends BaseAdapter {
	/**
	 * View type constants returned by getItemViewType; BaseAdapter requires them to run from 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TITLE_TYPE = 0;
	private static final int ITEM_TYPE = 1;
	private static final int CATEGORY_TYPE = 2;
	/**
	 * Held by reference, so changes made by the owner of the list show up here once the view is
	 * refreshed.
	 */
	private ArrayList<StudyItem> datas;

	public StudyListAdapter(ArrayList<StudyItem> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, file type 5 maps to TITLE_TYPE (0), 2 maps to CATEGORY_TYPE (2), and 0, 1,
		// 3 or any other value maps to ITEM_TYPE (1).
		int type = datas.get(position).getFileType();
		if (type == 5) {
			return TITLE_TYPE;
		} else if (type == 2) {
			return CATEGORY_TYPE;
		} else {
			return ITEM_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, or recycled views
		// of one layout could be handed to another binder.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyItem item = datas.get(position);
		int type = getItemViewType(position);
		if (type == TITLE_TYPE) {
			return getClassView(item, convertView, parent);
		} else if (type == CATEGORY_TYPE) {
			return getCategoryView(item, convertView, parent);
		} else {
			return getStudyView(item, convertView, parent);
		}
	}

	/**
	 * Caches the child views of one inflated study row so a recycled row skips findViewById.
	 */
	class ItemHolder {
		ImageView icon;
		TextView title;
		ImageView typeView;
		TextView duration;
		ImageView newType;
		TextView stateView;
	}

	private View getStudyView(StudyItem item, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
			holder.newType = (ImageView) convertView.findViewById(R.id.new_imageview);
			holder.duration = (TextView) convertView.findViewById(R.id.duration_view);
			holder.typeView = (ImageView) convertView.findViewById(R.id.type_view);
			// The holder lives in the tag; a recycled convertView always comes from the same
			// layout because view types keep the layouts apart.
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
		// Requires a non-null title, since it is trimmed before display.
		holder.title.setText(item.getTitle().trim());
		// 是否是最新
		if (item.getNewCount() <= 0) {
			holder.newType.setVisibility(View.GONE);
		} else {
			holder.newType.setVisibility(View.VISIBLE);
		}

		// 文件类型，1:audio, 0:video, 3:html
		int fileType = item.getFileType();
		if (fileType == 1) {
			holder.typeView.setImageResource(R.drawable.music_icon);
		} else if (fileType == 0) {
			holder.typeView.setImageResource(R.drawable.video_icon);
		} else if (fileType == 3) {
			holder.typeView.setImageResource(R.drawable.webpage_icon);
		} else {
			// Unknown types reuse the webpage icon and replace the title set above with the
			// unknown-type string.
			holder.typeView.setImageResource(R.drawable.webpage_icon);
			holder.title.setText(R.string.unknow_type);
		}

		if (item.getFileType() == 0 || item.getFileType() == 1) {// 音频和视频才需要显示下载状态
			String fullPath = FileManager.getInstance().getStudyFilePath(item.getUrlPath());
			File f = new File(fullPath);
			// The tag records which URL this row currently shows, so download callbacks can tell
			// whether the row has since been recycled for another item.
			holder.stateView.setTag(item.getUrlPath());
			// An existing local file takes precedence over a running download, so a finished file
			// always shows as cached.
			if (f.exists()) {
				holder.stateView.setText(R.string.cacheed);
			} else if (PridaZaDownload.getInstance().isDownloading(item.getUrlPath())) {
				// The title is passed on as the prefix of the failure toast.
				updateState(holder.stateView, item.getUrlPath(), item.getTitle());
			} else {
				// 未下载，未下载任务
				holder.stateView.setText("");
			}
			holder.duration.setText(item.getDuration());
		} else {
			// Clearing the tag stops callbacks from an earlier media item from writing into this
			// row after it is reused for a non-media entry.
			holder.stateView.setTag(null);
			holder.stateView.setText("");
			holder.duration.setText("");
		}
		return convertView;
	}

	/**
	 * Registers a download listener for the URL; the progress, success and failure callbacks only
	 * touch the text view while its tag still equals this URL.
	 */
	private void updateState(final TextView stateView, final String url, final String errorAlert) {
		PridaZaDownload.getInstance().registerListener(url, new PridaZaDownloadListener() {
			@Override
			public void onStart() {
				super.onStart();
				stateView.setText(R.string.connect_res);
			}

			@Override
			public void onProgress(float progress) {
				super.onProgress(progress);
				if (url.equals(stateView.getTag())) {
					// For example, progress 0.42 is shown as " 42 %".
					String text = String.format(" %1d %%", (int) (progress * 100));
					stateView.setText(text);
				}
			}

			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				if (url.equals(stateView.getTag())) {
					stateView.setText(R.string.cacheed);
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				if (url.equals(stateView.getTag())) {
					stateView.setText("");
					// The toast joins the item title and a fixed literal, for example "Lesson 3,
					// download_failure".
					Helper.toast(stateView.getContext(), errorAlert + ", " + "download_failure");
				}
			}
		});
	}

	/**
	 * Shared by class and category rows; descView is filled only for category rows.
	 */
	class ClassHolder {
		ImageView icon;
		TextView title;
		ImageView newType;
		TextView descView;
	}

	private View getClassView(StudyItem item, View convertView, ViewGroup parent) {
		ClassHolder holder;
		if (convertView == null) {
			holder = new ClassHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_class, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_view);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.newType = (ImageView) convertView.findViewById(R.id.new_view);
			convertView.setTag(holder);
		} else {
			holder = (ClassHolder) convertView.getTag();
		}
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
		holder.title.setText(item.getTitle().trim());

		if (item.getNewCount() <= 0) {
			holder.newType.setVisibility(View.GONE);
		} else {
			holder.newType.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private View getCategoryView(StudyItem item, View convertView, ViewGroup parent) {
		ClassHolder holder;
		if (convertView == null) {
			holder = new ClassHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_category, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_view);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.descView = (TextView) convertView.findViewById(R.id.desc_view);
			holder.newType = (ImageView) convertView.findViewById(R.id.new_view);
			convertView.setTag(holder);
		} else {
			holder = (ClassHolder) convertView.getTag();
		}
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
		holder.title.setText(item.getTitle().trim());

		if (item.getNewCount() <= 0) {
			holder.newType.setVisibility(View.GONE);
		} else {
			holder.newType.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(item.getDesc())) {
			// An empty or null description is replaced with "" on the item itself, so the model is
			// changed, not just the view.
			item.setDesc("");
		}
		holder.descView.setText(item.getDesc());
		return convertView;
	}

}
