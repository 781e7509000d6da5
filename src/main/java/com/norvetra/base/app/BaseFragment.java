/*
 * Base for the app's fragments. It logs each lifecycle callback under the concrete class's simple
 * name, inflates the layout the subclass names, and once the activity exists calls initViewWidget
 * and then initMainData. It takes the MyApplication instance in onCreate and routes saved-state
 * restore and save through it. It reports page start and end to the Umeng MobclickAgent on resume
 * and pause. The login, person and key helpers delegate to that application, so they work only
 * from onCreate onward.
 */
package com.norvetra.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment{
    private MyApplication application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Helper.logLifecycle(getClass().getSimpleName()+"-->onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName()+"-->onCreate()");
        // Needs the host activity at onCreate and an Application of type MyApplication, or the
        // cast throws; the field stays null until this runs.
        application= (MyApplication) getActivity().getApplication();
        // savedInstanceState is null on a first creation and is passed on as is.
        application.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 返回当前的布局文件ID
     * */
    protected abstract int getContentLayoutID();

    /**
     * Final, so every subclass supplies its layout through getContentLayoutID; attachToRoot is
     * false because the fragment manager adds the returned view to the container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helper.logLifecycle(getClass().getSimpleName()+"-->onCreateView()");
        return inflater.inflate(getContentLayoutID(),container,false);
    }

    /**
     * Valid only after onCreateView has returned a view, since getView() is null before that and
     * after the view is destroyed. The unchecked cast throws at the caller's assignment if the
     * view is not of the requested type.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewId(int id){
        return (T)getView().findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName()+"-->onActivityCreated()");
        // Widgets are looked up before data loads, so initMainData can fill views that already
        // exist.
        initViewWidget();
        initMainData();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Helper.logLifecycle(getClass().getSimpleName()+"-->onCreateAnimation()");
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onResume()");
        // Pairs with onPageEnd in onPause under the same simple-name key, so start and end match
        // for the same page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onPause()");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The application writes its state into the same Bundle before the fragment's own state is
        // saved.
        application.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Helper.logLifecycle(getClass().getSimpleName()+"-->onDetach()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(getClass().getSimpleName()+"-->onActivityResult()");
    }

    /*
    * 初始化相关控件
    * */
    protected abstract void initViewWidget();

    /*
    * 初始化数据
    * */
    protected abstract void initMainData();

    /**
     *是否已经登录
     */
    protected boolean isLogin(){
        return application.isLogin();
    }

    protected final MyPerson getPerson(){
        return application.getPerson();
    }

    protected final String getPersonID(){
        // Returns the literal "_Null" when the application has no person; getPerson() is called
        // twice, once for the check and once for the id.
        return getPerson()==null?"_Null":getPerson().getId();
    }

    protected final String getKey(){
        return application.getKey();
    }
}
