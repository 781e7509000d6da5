/*
 * Builds the home screen from a home-page JSON response: a cover carousel, a rotating notice
 * strip, two book cards, a course card, a library card and a row of function tiles. A pull-down
 * refresh, the first startLoadAnim or a matching push event posts the request. A usable response
 * is parsed into pageModel and each section is filled or hidden from it; an unusable one shows the
 * error layout instead. Most taps end in openActivity, which opens a web page only when a URL is
 * present, while story books play a video. pageModel, isLoading and the notice timer created in
 * main are shared across the lifecycle callbacks and the response handlers.
 */
package com.norvetra.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.WebActivity;
import com.norvetra.activity.home.adapter.BookCard;
import com.norvetra.activity.home.adapter.BookInfo;
import com.norvetra.activity.home.adapter.BookStoryCard;
import com.norvetra.activity.home.adapter.CourseCard;
import com.norvetra.activity.home.adapter.CourseHomework;
import com.norvetra.activity.home.adapter.FunctionItem;
import com.norvetra.activity.home.adapter.GridBookAdapter;
import com.norvetra.activity.home.adapter.HomePageModel;
import com.norvetra.activity.home.adapter.LibraryCard;
import com.norvetra.activity.home.adapter.LibraryInfo;
import com.norvetra.activity.home.adapter.NoticeItem;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BParseJSON;
import com.norvetra.base.BaseFragment;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.util.view.CoverItem;
import com.norvetra.util.view.CoverViewPager;
import com.norvetra.util.view.CustomTimer;
import com.norvetra.util.view.NonScrollableGridView;
import com.norvetra.util.view.VpSwipeRefreshLayout;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registers itself on EventBus from initView and unregisters in onDestroy, so push events can
 * reload the page while the fragment exists.
 */
public class BHomeFragment extends BaseFragment {
	private VpSwipeRefreshLayout refreshLayout;

	private CoverViewPager coverPager;
	private LinearLayout noticeLayout;
	private ImageView unReadView;
	private TextView noticeView;

	private HomePageModel pageModel;
	/**
	 * Carries a running request across a view rebuild: onDestroyView stores whether the spinner
	 * was on, onResume turns it back on, and onFinish clears it.
	 */
	private boolean isLoading = false;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.bfragment_main_layout, container, false);
		noticeLayout = (LinearLayout) mView.findViewById(R.id.notice_layout_view);
		noticeView = (TextView) mView.findViewById(R.id.notice_title_view);
		unReadView = (ImageView) mView.findViewById(R.id.unread_view);

		initListView();
		registerReceiver();
	}

	private void initListView() {
		refreshLayout = (VpSwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
		// Pulling down re-posts the request; the spinner is switched off in the request's
		// onFinish, not here.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestHomePageList();
			}
		});
	}

	@Override
	protected void main() {
		pushNoteTime = new CustomTimer(pushNoteHandler);

		coverPager = (CoverViewPager) mView.findViewById(R.id.viewpager);
		coverPager.setTitleVisible(true);
		// Disables pull-to-refresh while a finger drags the carousel, so a sideways swipe is not
		// read as a pull-down; it is enabled again on up or cancel. Returning false leaves the
		// event to the ViewPager so paging still works.
		coverPager.getViewPager().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					refreshLayout.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					refreshLayout.setEnabled(false);
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void startLoadAnim() {
		// Loads automatically only when no page has been parsed yet and no refresh is running, so
		// a repeat call does not post a second request.
		if (pageModel == null && !refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
			requestHomePageList();
		}
	}

	/**
	 * Reads the bundled BHomeWork.json asset and sends it through the same success path as a
	 * network response. The buffer is sized from available() and filled by one read. Any
	 * exception, such as a missing asset or bad JSON, is printed and leaves the page as it was.
	 */
	private void initValue() {
		try {
			InputStream inputStream = getResources().getAssets().open("BHomeWork.json");
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			String result = new String(buffer, "utf-8");
			JSONObject jsonObject = new JSONObject(result);
			homePageListSuccess(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows again the spinner that onDestroyView hid while the request was still running.
		if (isLoading)
			refreshLayout.setRefreshing(true);
		// Rebinds the notice strip from the kept model, which restarts the rotation timer that
		// onPause cancelled.
		if (pageModel != null) {
			initNotice(pageModel.getNoticeList());
		}
		coverPager.startCoverPageTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		pushNoteTime.cancelTimer();
		coverPager.cancelCoverPageTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The request can outlive the view, so its refresh state is saved here before the spinner
		// is turned off.
		isLoading = refreshLayout.isRefreshing();
		if (isLoading)
			refreshLayout.setRefreshing(false);
	}

	private void requestHomePageList() {
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		// Hides any earlier error layout before posting, so a retry does not leave an old alert on
		// screen.
		mView.findViewById(R.id.refresh_alert_layout).setVisibility(View.GONE);
		PridazaClient.post(getActivity(), "https://api.homepage.example/api/GetHomePage_8_0.ashx", params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				homePageListSuccess(jsonObject);
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				Helper.toast(getActivity(), getString(R.string.network_data_no));
				// 当pageModel空的时候只显示空布局，页面不做隐藏
				initAlertView(pageModel == null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows either success or failure, so both the flag and the spinner are
				// cleared whichever way the request ends.
				isLoading = false;
				refreshLayout.setRefreshing(false);
			}
		});

	}

	private void homePageListSuccess(JSONObject jsonObject) {
		// The new model replaces the old one before ParseJSON.baseModel checks it. On rejection
		// the model is set back to null, so startLoadAnim will request again later, and the notice
		// timer is stopped because its handler reads from pageModel.
		pageModel = BParseJSON.pareseHomePage(jsonObject);
		if (ParseJSON.baseModel(getActivity(), pageModel)) {
			initAlertView(false);
			// Each section below is filled from its own part of the model; several of these init
			// methods call size() or getters directly on what they receive.
			initViewPager(pageModel.getCoverList());
			initNotice(pageModel.getNoticeList());
			initBookCardView(R.id.card_book_view, getString(R.string.reader_book), pageModel.getBookRead());
			initBookCardView(R.id.card_story_view, getString(R.string.story_book), pageModel.getBookStory());
			initCourseView(pageModel.getCourseCard());
			initLibrary(pageModel.getLibraryCard());
			initGridView(pageModel.getFunList());
		} else {
			pushNoteTime.cancelTimer();
			pageModel = null;
			initAlertView(true);
		}
	}

	// 页面错误提示
	private void initAlertView(boolean isVisible) {
		if (isVisible) {
			mView.findViewById(R.id.refresh_alert_layout).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.refresh_alert_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * An empty list hides the carousel; otherwise the items are bound, a tap opens the item's
	 * page, and automatic paging is restarted.
	 */
	private void initViewPager(ArrayList<CoverItem> mList) {
		if (mList.size() == 0) {
			coverPager.setVisibility(View.GONE);
		} else {
			coverPager.setVisibility(View.VISIBLE);
			coverPager.setItemList(mList, new CoverViewPager.CoverItemOnClick() {
				@Override
				public void onClick(CoverItem item) {
					openActivity(item.getTitle(), item.getUrl(), item.getHaveShareFun());
				}
			});

			coverPager.startCoverPageTimer();
		}
	}

	/**
	 * Shows the first notice. With two or more notices the timer starts with the list size and two
	 * 5000 values, and each tick passes a position into this list to pushNoteHandler. The timer is
	 * cancelled first, so repeated calls from onResume and from responses do not stack timers.
	 */
	private synchronized void initNotice(ArrayList<NoticeItem> mList) {
		pushNoteTime.cancelTimer();
		if (mList != null && mList.size() > 0) {
			final NoticeItem noticeItem = mList.get(0);
			noticeLayout.setVisibility(View.VISIBLE);
			noticeView.setText(noticeItem.getTitle());
			unReadView.setVisibility(noticeItem.isUnRead() ? View.VISIBLE : View.INVISIBLE);

			if (mList.size() > 1) {
				pushNoteTime.setTag("pushNote");
				pushNoteTime.startTimer(mList.size(), 5000, 5000);
			}

			noticeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the unread flag on the item itself, so the dot stays off when the
					// strip is rebuilt later from pageModel.
					noticeItem.setUnRead(false);
					unReadView.setVisibility(View.INVISIBLE);
					openActivity(noticeItem.getTitle(), noticeItem.getUrl(), noticeItem.getHaveShareFun());
				}
			});
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Has three outcomes. With no books and no empty image the card is hidden. With no books but
	 * an empty image, only that image is shown, scaled from a 320-unit design width. With books,
	 * the title row and grid are shown. Example: a 1080 px wide display gives scale 3.375 and an
	 * image height of 145 × 3.375 = 489.375, cut to 489 px.
	 */
	private void initBookCardView(int rid, String defaultTitle, final BookCard mBookCard) {
		View viewRoot = mView.findViewById(rid);
		final ArrayList<BookInfo> mList = mBookCard.getBookList();
		View titleLayout = viewRoot.findViewById(R.id.card_layout_title);
		NonScrollableGridView gridView = (NonScrollableGridView) viewRoot.findViewById(R.id.books_gridview);

		if (mList.size() == 0 && TextUtils.isEmpty(mBookCard.getEmptyImageUrl())) {
			viewRoot.setVisibility(View.GONE);
		} else {
			if (mList.size() == 0 && !TextUtils.isEmpty(mBookCard.getEmptyImageUrl())) {
				viewRoot.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);

				float scale = (float) DeviceUtil.getDisplayWidth(getContext()) / 320;
				float empH = (scale * 145);

				ImageView empView = (ImageView) viewRoot.findViewById(R.id.empty_view);
				empView.getLayoutParams().height = (int) empH;
				empView.setVisibility(View.VISIBLE);
				NorvetraImageLoader.getInstance().load(getActivity(), mBookCard.getEmptyImageUrl(), empView);
			} else {
				viewRoot.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mBookCard.getTitle())) {
					// Writes the fallback resource title into the card itself, so both the title
					// row and the more link use it.
					mBookCard.setTitle(defaultTitle);
				}
				initCardTitle(titleLayout, mBookCard);

				// One column per book keeps all books on a single row; for example, four books
				// give four columns.
				gridView.setNumColumns(mList.size());

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Story cards play the book's video; any other card opens the book's page
						// in WebActivity.
						if (mBookCard instanceof BookStoryCard) {
							BookInfo mBookInfo = mBookCard.getBookList().get(position);
							playVideo(mBookInfo.getTitle(), mBookInfo.getUrl());
						} else {
							BookInfo mBookInfo = mBookCard.getBookList().get(position);
							openActivity(mBookInfo.getTitle(), mBookInfo.getUrl(), mBookInfo.getHaveShareFun());
						}
					}
				});

				gridView.setAdapter(new GridBookAdapter(getContext(), mList));
			}

		}
	}

	/**
	 * Fills three sections: homework, next course and score. Each is shown only when it has data,
	 * and any shown section also makes coureseLayout visible; nothing here hides coureseLayout.
	 * The homework section is hidden only when both homework ids are 0.
	 */
	private void initCourseView(final CourseCard courseCard) {

		View coureseLayout = mView.findViewById(R.id.card_course_layout);

		View homeworkViewRoot = mView.findViewById(R.id.card_course_homework);
		if (courseCard.getLasetHomework().getId() == 0 && courseCard.getHomework().getId() == 0) {
			homeworkViewRoot.setVisibility(View.GONE);
		} else {
			coureseLayout.setVisibility(View.VISIBLE);
			homeworkViewRoot.setVisibility(View.VISIBLE);

			setCourseHomeworkInfo(courseCard.getLasetHomework(), homeworkViewRoot, R.id.last_homework_text_view,
					R.id.last_homework_icon_view);
			setCourseHomeworkInfo(courseCard.getHomework(), homeworkViewRoot, R.id.homework_text_view, R.id.homework_icon_view);
		}

		View nextCourseRoot = mView.findViewById(R.id.card_course_date_layout);
		if (!TextUtils.isEmpty(courseCard.getNextCourseTime())) {
			TextView courseDateView = (TextView) nextCourseRoot.findViewById(R.id.course_date_view);

			coureseLayout.setVisibility(View.VISIBLE);
			nextCourseRoot.setVisibility(View.VISIBLE);
			courseDateView.setText(courseCard.getNextCourseTime());
		} else {
			nextCourseRoot.setVisibility(View.GONE);
		}

		View resultViewRoot = mView.findViewById(R.id.card_course_result);
		TextView tv_mid_test = (TextView) resultViewRoot.findViewById(R.id.mid_test_view);
		TextView tv_total_score = (TextView) resultViewRoot.findViewById(R.id.score_view);
		TextView tv_avg_score = (TextView) resultViewRoot.findViewById(R.id.average_view);
		if (TextUtils.isEmpty(courseCard.getScoreItem().getTitle())) {
			resultViewRoot.setVisibility(View.GONE);
		} else {
			coureseLayout.setVisibility(View.VISIBLE);
			resultViewRoot.setVisibility(View.VISIBLE);

			tv_mid_test.setText(courseCard.getScoreItem().getTitle());
			tv_total_score.setText(courseCard.getScoreItem().getScore());
			tv_avg_score.setText(courseCard.getScoreItem().getAverage());
		}

		// The two listeners read their URL from courseCard when clicked. Because openActivity
		// ignores an empty URL, tapping a homework entry that has no link does nothing.
		View.OnClickListener lastHomeworkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity("", courseCard.getLasetHomework().getUrl(), 0);
			}
		};

		View.OnClickListener homeworkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity("", courseCard.getHomework().getUrl(), 0);
			}
		};

		mView.findViewById(R.id.last_homework_layout_a).setTag(courseCard.getLasetHomework().getUrl());
		mView.findViewById(R.id.last_homework_layout_a).setOnClickListener(lastHomeworkListener);
		mView.findViewById(R.id.last_homework_layout_b).setTag(courseCard.getLasetHomework().getUrl());
		mView.findViewById(R.id.last_homework_layout_b).setOnClickListener(lastHomeworkListener);

		mView.findViewById(R.id.homework_layout_a).setTag(courseCard.getHomework().getUrl());
		mView.findViewById(R.id.homework_layout_a).setOnClickListener(homeworkListener);
		mView.findViewById(R.id.homework_layout_b).setTag(courseCard.getHomework().getUrl());
		mView.findViewById(R.id.homework_layout_b).setOnClickListener(homeworkListener);

		// The next-course and score views share courseListener, which reads the URL back from the
		// tag set here.
		nextCourseRoot.setTag(courseCard.getNextCourseURL());
		nextCourseRoot.setOnClickListener(courseListener);

		resultViewRoot.setTag(courseCard.getScoreItem().getUrl());
		resultViewRoot.setOnClickListener(courseListener);
	}

	/**
	 * Builds one "1" per level plus a trailing space, then EmojiUtil swaps each "1" for star_icon
	 * sized to the text. Example: level 3 gives "111 ", shown as three stars; a level of 0 or less
	 * gives just the space.
	 */
	private void setCourseHomeworkInfo(CourseHomework mHomeworkCard, View view, int textId, int iconId) {
		TextView textView = (TextView) view.findViewById(textId);
		TextView starView = (TextView) view.findViewById(iconId);

		textView.setText(mHomeworkCard.getTitle());
		int level = mHomeworkCard.getLevel(); // 级别数
		String stars = ""; // 星级
		for (int i = 0; i < level; i++) {
			stars += "1";
		}
		stars += " ";
		starView.setText(EmojiUtil.getInstance(getContext()).formatCustomText(stars, starView.getTextSize(), "1", R.drawable.star_icon));
	}

	/**
	 * With an empty list and no empty image, the card is hidden. With an empty list and an empty
	 * image, only the image is shown at 120 design units tall, and a tap swaps in the QR preview;
	 * for example, a 720 px display gives scale 2.25 and a height of 270 px. With loans, the title
	 * row, the QR image if it has a URL, and the first two loans with their expiry are shown.
	 */
	private void initLibrary(LibraryCard mLibraryCard) {
		ArrayList<LibraryInfo> mList = mLibraryCard.getLibraryList();
		View viewRoot = mView.findViewById(R.id.library_layout);
		View titleLayout = mView.findViewById(R.id.library_layout_title);
		View bookLayout = mView.findViewById(R.id.library_layout_book);
		ImageView emptyView = (ImageView) mView.findViewById(R.id.library_empty_view);

		ImageView ercodeView = (ImageView) mView.findViewById(R.id.ercode_view);

		String title = getString(R.string.library_title);
		if (mList.size() == 0) {
			if (TextUtils.isEmpty(mLibraryCard.getEmptyImageUrl())) {
				viewRoot.setVisibility(View.GONE);
			} else {

				viewRoot.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				bookLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				float scale = (float) DeviceUtil.getDisplayWidth(getContext()) / 320;
				float empH = (scale * 120);

				emptyView.getLayoutParams().height = (int) empH;
				Glide.with(getActivity()).load(mLibraryCard.getEmptyImageUrl()).into(emptyView);
				
				ercodeClickListener(emptyView, mLibraryCard.getErcodeURL(), (int)empH);
			}
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			viewRoot.setVisibility(View.VISIBLE);
			bookLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			ercodeView.setVisibility(View.VISIBLE);
			initLibraryTitle(titleLayout, title, mLibraryCard.getMoreUrl(), mLibraryCard.getHaveShareFun());

			if (TextUtils.isEmpty(mLibraryCard.getErcodeURL())) {
				ercodeView.setVisibility(View.GONE);
			} else {
				ercodeView.setVisibility(View.VISIBLE);
				Glide.with(getActivity()).load(mLibraryCard.getErcodeURL()).into(ercodeView);
			}

			// Passes -1 so the preview keeps its current layout height instead of copying the
			// empty image's height.
			ercodeClickListener(ercodeView, mLibraryCard.getErcodeURL(), -1);

			if (mList.size() > 0) {
				LibraryInfo libraryInfo = mList.get(0);
				TextView title1 = (TextView) viewRoot.findViewById(R.id.book_title1);
				TextView day1 = (TextView) viewRoot.findViewById(R.id.book_day1);

				title1.setText(libraryInfo.getTitle());
				day1.setText(libraryInfo.getExprieDate());
			}
			if (mList.size() > 1) {
				mView.findViewById(R.id.book_layout2).setVisibility(View.VISIBLE);
				LibraryInfo libraryInfo = mList.get(1);
				TextView title2 = (TextView) viewRoot.findViewById(R.id.book_title2);
				TextView day2 = (TextView) viewRoot.findViewById(R.id.book_day2);

				title2.setText(libraryInfo.getTitle());
				day2.setText(libraryInfo.getExprieDate());
			} else {
				// INVISIBLE rather than GONE keeps the second row's space when there is only one
				// loan, so the layout does not shift.
				mView.findViewById(R.id.book_layout2).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Hides the preview and sizes it to height unless that is -1. With a URL, it loads the image
	 * into the preview and makes the two views swap on tap. The tapped source goes INVISIBLE, so
	 * its space stays and the preview can take its place; tapping the preview swaps them back.
	 * With an empty URL it returns after hiding the preview.
	 */
	private void ercodeClickListener(View empView, String ercodeURL, int height) {
		final ImageView previewERCodeView = (ImageView) mView.findViewById(R.id.preview_ercode_view);
		previewERCodeView.setVisibility(View.GONE);
		if(height!=-1){
			previewERCodeView.getLayoutParams().height=height;
		}
		if (TextUtils.isEmpty(ercodeURL)) {
			return;
		} else {
			final View ercodeContainer = empView;
			Glide.with(getActivity()).load(ercodeURL).into(previewERCodeView);
			empView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ercodeContainer.setVisibility(View.INVISIBLE);
					previewERCodeView.setVisibility(View.VISIBLE);
				}
			});
			
			previewERCodeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ercodeContainer.setVisibility(View.VISIBLE);
					previewERCodeView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * The more link opens the library's more URL under the local title string, with sharing when
	 * haveShareFun is nonzero.
	 */
	private void initLibraryTitle(View titleLayout, final String title, final String moreUrl, final int haveShareFun) {
		TextView title_tv = (TextView) titleLayout.findViewById(R.id.library_title_view);
		TextView more_tv = (TextView) titleLayout.findViewById(R.id.library_more_view);
		title_tv.setText(title);
		more_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(title, moreUrl, haveShareFun);
			}
		});
	}

	/**
	 * For story cards, the more link opens a StudyListActivity category from the parent id and
	 * type. Other cards open the card URL in WebActivity.
	 */
	private void initCardTitle(View titleLayout, final BookCard mBookCard) {
		titleLayout.setVisibility(View.VISIBLE);
		TextView title_tv = (TextView) titleLayout.findViewById(R.id.title_view);
		TextView more_tv = (TextView) titleLayout.findViewById(R.id.more_view);
		title_tv.setText(mBookCard.getTitle());
		more_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBookCard instanceof BookStoryCard) {
					BookStoryCard mBookStoryCard = (BookStoryCard) mBookCard;
					openCategory(mBookStoryCard.getTitle(), mBookStoryCard.getParentId(), mBookStoryCard.getParentType());
				} else {
					openActivity(mBookCard.getTitle(), mBookCard.getUrl(), mBookCard.getHaveShareFun());
				}
			}
		});
	}

	/**
	 * Clears the old tiles before adding new ones, so each refresh does not add duplicates.
	 */
	private void initGridView(List<FunctionItem> mList) {
		LinearLayout grid_layout_root = (LinearLayout) mView.findViewById(R.id.grid_view_layout);

		if (mList.size() < 1) {
			grid_layout_root.setVisibility(View.GONE);
		} else {
			grid_layout_root.setVisibility(View.VISIBLE);
			grid_layout_root.removeAllViews();
			for (final FunctionItem item : mList) {
				View functionView = getFunItemView(grid_layout_root, item);
				grid_layout_root.addView(functionView);
			}
		}
	}

	/**
	 * Inflates with no parent, so layout params are set by hand. Width 0 with weight 1 gives every
	 * tile an equal share of the row; for example, four tiles take a quarter each. The view id is
	 * set from the item id.
	 */
	private View getFunItemView(LinearLayout root, final FunctionItem item) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.b_function_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setId(item.getId());
		params.weight = 1;
		view.setLayoutParams(params);
		ImageView imageView = (ImageView) view.findViewById(R.id.function_bg);
		TextView titleView = (TextView) view.findViewById(R.id.function_title);

		Glide.with(imageView.getContext()).load(item.getImageUrl()).into(imageView);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(item.getTitle(), item.getUrl(), item.getHaveShareFun());
			}
		});

		return view;
	}

	// 播放故事书视频
	private void playVideo(String Title, String path) {
		if (TextUtils.isEmpty(path)) {
			Helper.toast(getActivity(), getString(R.string.video_path_null));
		} else {
			String localFilePath = FileManager.getInstance().getStudyFilePath(path);
			File videoFile = new File(localFilePath);
			String playPath = "";
			if (videoFile.exists()) {
				playPath = localFilePath;
			} else {
				playPath = path;
			}
			VideoPlayActivity.startPlayVideo(getActivity(), Title, playPath, true);
		}
	}

	private void openCategory(String title, int itemId, int itemType) {
		Intent intent = new Intent(getActivity(), StudyListActivity.class);
		// The category id is sent as a string, while the type is sent as an int.
		intent.putExtra("itemId", String.valueOf(itemId));
		intent.putExtra("Title", title);
		intent.putExtra("itemType", itemType);
		startActivity(intent);
	}

	/**
	 * RecyclerView adapter for the function tiles that binds each image and click the same way
	 * getFunItemView does.
	 */
	class GridAdapter extends BaseRecyclerAdapter<FunctionItem> {

		public GridAdapter(Context mContext, List<FunctionItem> mList) {
			super(mContext, mList);
		}

		@Override
		public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
			return new ViewHolder(inflater.inflate(R.layout.b_function_item, parent, false));
		}

		class ViewHolder extends BaseRecyclerViewHolder<FunctionItem> {

			ImageView imageView;
			TextView titleView;

			public ViewHolder(View itemView) {
				super(itemView);

				imageView = (ImageView) itemView.findViewById(R.id.function_bg);
				titleView = (TextView) itemView.findViewById(R.id.function_title);
			}

			@Override
			public void setValue(final FunctionItem item) {
				Glide.with(imageView.getContext()).load(item.getImageUrl()).into(imageView);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity(item.getTitle(), item.getUrl(), item.getHaveShareFun());
					}
				});
			}
		}
	}

	/**
	 * Adds space to the left of every child except the first, so gaps appear only between items.
	 * Example: space 10 with three items gives left offsets 0, 10 and 10.
	 */
	class ItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public ItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			if (parent.getChildPosition(view) != 0) {
				outRect.left = space;
			}
		}
	}

	/**
	 * Opens the URL stored in the tapped view's tag, with an empty title and no sharing.
	 */
	View.OnClickListener courseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			openActivity("", url, 0);
		}
	};

	/**
	 * Created in main; it drives the notice rotation started in initNotice.
	 */
	CustomTimer pushNoteTime;

	/**
	 * Each tick shows the notice at position in pageModel's list, and returns early once the
	 * activity is gone or finishing. The old text slides out over 200 ms and the new one slides in
	 * over 300 ms. The strip's click listener is removed while the old notice leaves and is
	 * rebound to the new item at the end, so a tap mid-change cannot open the previous notice.
	 */
	CustomTimer.CustomTimerHandler pushNoteHandler = new CustomTimer.CustomTimerHandler() {

		@Override
		public void timeResult(final int position) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			final Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
			final Animation cancleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
			final NoticeItem item = pageModel.getNoticeList().get(position);
			showAnim.setDuration(300);
			cancleAnim.setDuration(200);
			cancleAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					noticeLayout.setOnClickListener(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					unReadView.setVisibility(item.isUnRead() ? View.VISIBLE : View.INVISIBLE);
					noticeView.setText(item.getTitle());
					noticeView.startAnimation(showAnim);
					// The unread dot is animated only when the new item is unread, so a hidden dot
					// is not animated in.
					if (unReadView.getVisibility() == View.VISIBLE)
						unReadView.startAnimation(showAnim);
					noticeLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							item.setUnRead(false);
							unReadView.setVisibility(View.INVISIBLE);
							openActivity(item.getTitle(), item.getUrl(), item.getHaveShareFun());
						}
					});
				}
			});
			noticeView.startAnimation(cancleAnim);
			if (unReadView.getVisibility() == View.VISIBLE)
				unReadView.startAnimation(cancleAnim);

		}
	};

	/**
	 * Does nothing for an empty URL. The share extra is true for any nonzero haveShareFun.
	 */
	private void openActivity(String title, String url, int haveShareFun) {
		if (TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("UrlPath", url);
		intent.putExtra("share", haveShareFun != 0);
		startActivity(intent);
	}

	/******************************************* 接受更新广播 *************************************************/

	private void registerReceiver() {
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPushEventAccount(PushNoticeEvent event) {
		// Only action type 2 reloads the page; other push types are ignored here.
		if (event.actionType == 2) {
			requestHomePageList();
			Helper.log("----->onPushEventAccount Study");
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initView, so the bus stops delivering events to this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
