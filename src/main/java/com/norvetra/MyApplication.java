/*
 * Application that initializes push, HTTP, cache folders, image loading, the classroom SDK and
 * skins at startup, sets analytics options and logs how long several steps took. It also caches
 * the logged-in user's key and profile, reading them lazily from LoginCache; being logged in means
 * the last login user has a non-empty password. onSaveInstanceState and onRestoreInstanceState are
 * plain methods rather than Application callbacks, so callers must invoke them to carry the key
 * and the person across recreation.
 */
package com.norvetra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanberio.common.DBYHelper;
import com.eduhdsdk.tools.ScreenScale;
import com.norvetra.activity.more.PridaZaImageLoader;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.PridazaClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.x;

import skin.support.SkinCompatManager;

public class MyApplication extends Application {
    private String key;
    private MyPerson person;
    private ArrayList<Activity> activities;

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.log(getClass().getName() + " onCreate");
        activities = new ArrayList<>();
        // Each runTimeN is a timestamp logged as the gap from the previous one; runTime_0 and
        // runTime_1 are taken back to back, so runTime1 covers no work, and the final count ends
        // at runTime_5, before the image loader and initTalkCloud run.
        Long runTime = 0L;
        runTime = System.currentTimeMillis();
        Long runTime_0 = runTime;
        runTime = System.currentTimeMillis();

        Long runTime_1 = runTime;
        Helper.log("runTime1: " + (runTime_1 - runTime_0));
        NorvetraPush.getInstance().init(this);
        runTime = System.currentTimeMillis();

        Long runTime_2 = runTime;
        Helper.log("runTime2: " + (runTime_2 - runTime_1));
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        runTime = System.currentTimeMillis();

        Long runTime_3 = runTime;
        Helper.log("runTime3: " + (runTime_3 - runTime_2));
        PridazaClient.init();
        runTime = System.currentTimeMillis();
        Long runTime_4 = runTime;
        Helper.log("runTime4: " + (runTime_4 - runTime_3));

        BasePath.createFileDirectory();
        runTime = System.currentTimeMillis();
        Long runTime_5 = runTime;
        Helper.log("runTime5: " + (runTime_5 - runTime_4));
        PridaZaImageLoader.getInstance().init(this);

        initTalkCloud();

        Helper.log("runTime Count: " + (runTime_5 - runTime_0));

    }


    /**
     * 初始化直播云课堂
     */
    private void initTalkCloud() {
        // Gives the application context to the classroom SDK, to xUtils (with debug logging on)
        // and to screen scaling before the skin manager loads the stored skin.
        DBYHelper.getInstance().initDBY(this, false, true);
        x.Ext.init(this);
        x.Ext.setDebug(true);
        ScreenScale.init(this);
        // 换肤初始化
        SkinCompatManager.withoutActivity(this).loadSkin();
        SkinCompatManager.getInstance().setSkinAllActivityEnable(false);
    }

    public String getKey() {

        // The key is looked up only while the cached value is empty; when nobody is logged in it
        // stays an empty string, so every later call queries LoginCache again.
        if (TextUtils.isEmpty(key)) {
            LoginCache cache = new LoginCache(this);
            UserInfo info = cache.getLastLoginUser();
            // The cache is closed right after reading the last user, as in isLogin and getPerson,
            // so no LoginCache instance is kept open between calls.
            cache.close();
            key = isLogin(info) ? info.getKey() : "";
        }
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLogin() {
        LoginCache cache = new LoginCache(this);
        UserInfo info = cache.getLastLoginUser();
        cache.close();
        return isLogin(info);
    }

    private boolean isLogin(UserInfo info) {
        // A null user and a user with an empty password both count as logged out.
        if (info != null && !TextUtils.isEmpty(info.getPassword())) {
            return true;
        }
        return false;
    }

    public MyPerson getPerson() {
        // Built once from the cached last user and reused until setPerson replaces it; building it
        // also refreshes key. When nobody is logged in, null is returned and nothing is cached, so
        // the next call reads the cache again.
        if (person == null) {
            LoginCache cache = new LoginCache(this);
            UserInfo info = cache.getLastLoginUser();
            cache.close();
            if (!isLogin(info)) {
                return null;
            }
            key = info.getKey();
            person = new MyPerson();
            person.setNickName(info.getNickName());
            person.setAvatar(info.getAvatar());
            person.setBirthday(info.getBrithday());
            person.setId(info.getUserId());
            person.setUserName(info.getUserName());
            person.setClassList(info.getClassInfo());
            person.setPersonType(info.getPersonType());

            person.setShowPicture(info.showPicture());
            person.setMobile(info.getMobile());
        }


        return person;
    }

    public void setPerson(MyPerson person) {
        this.person = person;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void onSaveInstanceState(Bundle outState) {
        // The person must be Parcelable to go into the bundle; restoring reads the same Key and
        // PersonInfo entries and ignores a null bundle.
        outState.putString("Key", key);
        outState.putParcelable("PersonInfo", person);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            key = savedInstanceState.getString("Key");
            person = savedInstanceState.getParcelable("PersonInfo");
        }
    }
}
