/*
 * Logs in to the server and then, whatever the login outcome, requests the launch-screen
 * advertising settings. login hands LoginHelper a listener whose two callbacks both call
 * requestADHttp, so the advertising request always follows the login result. requestADHttp sends a
 * GET with client parameters, passes the reply through ParseJSON for validation, and reads the
 * Result object only if validation passes; every failure is only logged.
 */
package com.norvetra.login.model;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import org.json.JSONObject;

public class LoginViewModel{


    public LoginViewModel(){

    }

    public void login(final MyApplication application) {
        //登陆服务器后，无论成功与否都申请启动广告配置
        LoginHelper.loginServer(application, new LoginHelper.LoginListener() {
            @Override
            public void onSuccess(LoginModel model) {
                requestADHttp(application);
            }

            @Override
            public void onError(String msg) {
                requestADHttp(application);
            }
        });
    }

    /**
     * 请求启动页广告
     */
    private void requestADHttp(final MyApplication application){
        // The query carries a fixed ClientType of "0", the app version from Helper and the string
        // resource app_old as oid.
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("ClientType",String.valueOf(0));
        params.put("Version",Helper.getVersionName(application));
        params.put("oid",application.getString(R.string.app_old));
        PridazaClient.get(application, "https://api.app-service.example/api/getAdvertisementInfo.ashx", params, new RequestInterface() {
            @Override
            public void onFinish() {
                // Only defers to the base implementation; no finish-time work is done here.
                super.onFinish();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("onSuccess:" + jsonObject);
                // baseValidate turns the raw reply into a BaseModel, and ParseJSON.baseModel
                // decides from it whether the payload counts as usable.
                BaseModel baseModel = ParseJSON.baseValidate(jsonObject);

                if(ParseJSON.baseModel(application,baseModel)){
                    // The image and target addresses are read from the Result object of the reply.
                    JSONObject dataJSON = jsonObject.optJSONObject("Result");
                    String imagePath = dataJSON.optString("ImageUrl");
                    String webPath = dataJSON.optString("TargetUrl");
                }else{
                    // A reply rejected by validation is logged and not retried.
                    Helper.log("Logo-AD-Success-JSON Error");
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                // A transport failure is logged only and leaves the login outcome untouched.
                Helper.log("Logo-AD-Failure");
            }
        });
    }
}
