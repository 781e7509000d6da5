/*
 * Static helpers for the login session. loginServer logs in again with the cached last-login
 * credentials, and requestLoginServer posts the credentials to the login endpoint. On success,
 * saveUserInfo writes the result to LoginCache, MyApplication, AppConfigUtil and the push service
 * before the listener is told. exitLogin clears the key and password, so a later loginServer call
 * fails without touching the network until the user logs in again.
 */
package com.norvetra.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.LoginParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.MD5;
import com.norvetra.util.loaction.LocationStatistics;
import com.pridaza.chs.R;

import org.json.JSONObject;

/**
 * 登陆相关
 */
public class LoginHelper {

    /**
     * 从本地取出用户，用户名，密码登录
     *
     * @param application
     * @param loginListener
     */
    public static void loginServer(Application application, final LoginListener loginListener) {
        LoginCache helper = new LoginCache(application);
        UserInfo userInfo = helper.getLastLoginUser();
        if (userInfo != null) {
            Helper.log(" login server person: " + userInfo.getNickName() + ", "
                    + userInfo.getUserName());
        }
        helper.close();

        // A missing user or an empty password (as exitLogin leaves it) reports an error at once,
        // with no request.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getPassword())) {
            Helper.log(" login server onError: Can't find Account");
            loginListener.onError("未找到有效账号");
            return;
        }

        requestLoginServer(application, userInfo.getUserName(), userInfo.getPassword(), loginListener);
    }


    /**
     * 采用用户名和密码登陆
     *
     * @param application
     * @param userName
     * @param password
     * @param loginListener
     */
    public static void requestLoginServer(final Application application, final String userName,
                                          final String password, final LoginListener loginListener) {

        // Location statistics are reset before each login attempt.
        LocationStatistics.reset(application);
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("UserName", userName);
        // Hash is the MD5 of the username and password joined together; for example "amy" and
        // "pw1" hash the string "amypw1".
        String hash = MD5.encrypt(userName + password);

        // The plain password is also sent as NewHash, but only when the package name contains
        // "bwqs".
        if (application.getPackageName().contains("bwqs")) {
            params.put("NewHash", password);
        }

        params.put("Hash", hash);
        params.put("Version", Helper.getVersionName(application));
        params.put("Core", application.getString(R.string.platform_versions_str));
        params.put("oid", application.getString(R.string.app_old));
        params.put("platform", application.getString(R.string.platform));
        PridazaClient.post(application, "https://api.study-portal.example/api/login_7_0.ashx", params, new RequestInterface() {
            // Set when the callback object is created; onFinish turns it into elapsed whole
            // seconds.
            private long time = System.currentTimeMillis();

            @Override
            public void onSuccess(int statusCode, JSONObject responseMessage) {
                super.onSuccess(statusCode, responseMessage);

                LoginModel loginModel = LoginParse.loginValidate(responseMessage);
                // ParseJSON.baseModel decides whether the response counts as a success. Saving
                // runs before onSuccess, so the listener already sees the updated MyApplication
                // person and key.
                if (ParseJSON.baseModel(application, loginModel)) {
                    saveUserInfo((MyApplication) application, userName, password, loginModel);
                    loginListener.onSuccess(loginModel);
                } else {
                    loginListener.onError(loginModel.getErrorInfo());
                }
                // The UMeng login report runs after a parsed response and after a network failure
                // alike.
                UMengHelper.login(application);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                time = (System.currentTimeMillis() - time) / 1000;
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // The listener gets a fixed timeout message, while the raw error text is shown in
                // a toast.
                loginListener.onError("网络超时");
                Helper.toast(application, error);
                UMengHelper.login(application);
            }
        });
    }

    /**
     * 用户登陆成功之后，保存自己的信息
     */
    private static void saveUserInfo(Application application, String userName, String password, LoginModel loginModel) {
        LoginCache loginCache = new LoginCache(application);
        MyPerson person = loginModel.getPerson();
        // An existing cached record for this username is reused, so fields this method does not
        // set keep their stored values; otherwise a fresh UserInfo is filled in.
        UserInfo userInfo = loginCache.getLoginUser(userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setUserName(userName);
        userInfo.setPassword(password);
        userInfo.setNickName(person.getNickName());
        userInfo.setAvatar(person.getAvatar());
        userInfo.setLastLogin(true);
        userInfo.setUserId(person.getId());
        userInfo.setClassInfo(person.getClassStr());
        userInfo.setBrithday(person.getBirthday());
        userInfo.setMobile(person.getMobile());
        userInfo.setKey(loginModel.getKey());
        userInfo.setPersonType(person.getPersonType());
        userInfo.setShowPicture(person.isShowPicture());
        userInfo.setRecordMaxTime(person.getRecordMaxTime());
        loginCache.saveUser(userInfo);
        loginCache.close();

        // The cast requires the Application object to be a MyApplication, or it throws
        // ClassCastException.
        MyApplication myApplication = (MyApplication) application;
        myApplication.setPerson(person);
        myApplication.setKey(loginModel.getKey());

        AppConfigUtil.saveAppName(application, loginModel.getAppTitle());
        AppConfigUtil.saveLogoImage(application, loginModel.getLogoUrl());
        AppConfigUtil.saveInviteDesc(application, loginModel.getInviteDesc());
        AppConfigUtil.saveInviteUrl(application, loginModel.getInviteUrl());

        // Push registration uses the class id stored on the record, which this method does not
        // set.
        NorvetraPush.getInstance().registerPush(application.getBaseContext(),
                userInfo.getUserId(), userInfo.getClassId());
    }

    /**
     * The flag travels under NEW_LOGIN, which BaseLoginActivity.main reads to pick add-account or
     * normal mode.
     */
    public static void startLogin(Activity activity, int requestCode, boolean addAccount) {
        Bundle data = new Bundle();
        data.putBoolean(LoginActivity.NEW_LOGIN, addAccount);
        IntentUtil.start_activity(activity, LoginActivity.class, requestCode, data);
    }

    /**
     * 退出登陆
     */
    public static void exitLogin(Application application) {
        // Clears the in-memory person and key, then the cached key and password of the last user.
        // The username stays, so the login screen can still prefill it.
        MyApplication myApplication = (MyApplication) application;
        myApplication.setPerson(null);
        myApplication.setKey("");
        LoginCache loginCache = new LoginCache(application);
        UserInfo userInfo = loginCache.getLastLoginUser();
        userInfo.setKey("");
        userInfo.setPassword("");
        loginCache.saveUser(userInfo);
        loginCache.close();
    }

    /**
     * Result callbacks for both login paths; onError receives either a server error text or a
     * fixed message.
     */
    public static interface LoginListener {
        void onSuccess(LoginModel loginModel);

        void onError(String error);
    }
}
