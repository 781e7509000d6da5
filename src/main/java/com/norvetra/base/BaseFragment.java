/*
 * Abstract base for fragments that keeps one inflated view across view recreations and adds
 * lifecycle logging, page analytics and a progress dialog. onCreateView calls initView, which is
 * expected to assign mView, and then main(), but only while mView is null, so both run once per
 * fragment instance. onActivityCreated schedules startLoadAnim 500 ms later on mHandler, and
 * onDestroyView withdraws it. The dialog helpers mirror the activity's, but they need an attached
 * activity.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.pridaza.chs.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	private boolean init = true;
	protected View mView;
	protected MyApplication application;
	private CustomProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();
	/**
	 * Posted from onActivityCreated and removed in onDestroyView, so the hook cannot fire once the
	 * view is gone.
	 */
	private Runnable mShowLoadRunnable = new Runnable() {
		@Override
		public void run() {
			startLoadAnim();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		// onCreate follows onAttach, so getActivity() is set here; the bundle, null on a first
		// creation, is forwarded as is.
		application = (MyApplication) getActivity().getApplication();
		application.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateView()");
		// On first creation initView must set mView, since it is returned below and main() runs
		// right after it.
		if (mView == null) {
			initView(inflater, container, savedInstanceState);
			main();
		} else {
			// On recreation the cached view may still sit in its old container; it is detached
			// first because Android throws when a view that already has a parent is added again.
			ViewGroup parenTViewGroup = (ViewGroup) mView.getParent();
			if (parenTViewGroup != null) {
				parenTViewGroup.removeView(mView);
			}
		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onActivityCreated()");
		// Scheduled each time this callback fires, so startLoadAnim runs 500 ms after each view
		// creation unless the view is destroyed first.
		mHandler.postDelayed(mShowLoadRunnable, 500);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateAnimation()");
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onStart() {
		super.onStart();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
		if (init) {
			init = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// App state is written into the bundle before the superclass saves its own.
		application.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroyView()");
		mHandler.removeCallbacks(mShowLoadRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
		removeCustomDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDetach()");
	}

	protected void startLoadAnim() {
	}
	
	protected final synchronized void showCustomDialog() {
		if (getActivity() != null && mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.show();
		}
	}

	protected final synchronized void showCustomDialog(String title) {
		// The title is set only when the dialog is first created; a later call with another title
		// leaves the showing dialog unchanged.
		if (getActivity() != null && mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.setTitle(title);
			mProgressDialog.show();
		}
	}

	protected final boolean isCustomDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	protected final void removeCustomDialog() {
		// Any existing dialog is dismissed and released, so showCustomDialog can create another.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private CustomProgressDialog getDefaultDialog() {
		CustomProgressDialog dialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeCustomDialog();
			}
		});
		return dialog;
	}

	protected boolean isLogin() {
		return application.isLogin();
	}

	protected final MyPerson getPerson() {
		return application.getPerson();
	}

	protected final String getPersonID() {
		// Falls back to the literal "_Null" when no person is stored, instead of dereferencing a
		// null person.
		return getPerson() == null ? "_Null" : getPerson().getId();
	}
	public final String getUserName() {
		// Same fallback pattern as getPersonID, returning "NULL" when no person is stored.
		return getPerson() == null ? "NULL" : getPerson().getUserName();
	}

	protected final String getKey() {
		return application.getKey();
	}

	protected abstract void main();// 具体的数据初始化

	protected abstract void initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);// 初始化view
}
