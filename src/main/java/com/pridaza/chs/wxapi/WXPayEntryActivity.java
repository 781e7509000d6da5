/*
 * Receives payment results from the WeChat SDK and passes them on inside the app. The activity
 * creates the API with the app id from string resources and hands each incoming intent to it with
 * itself as the handler. onResp sends the result code in a broadcast and then finishes the
 * activity.
 */
package com.pridaza.chs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvetra.util.Helper;
import com.norvetra.util.pay.WeixinPay;
import com.pridaza.chs.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity- chs";

    private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, this.getResources().getString(R.string.weixin_appid));
        api.handleIntent(getIntent(), this);
        Helper.log("WXPayEntryActivity- chs, onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent before the SDK handles it.
        setIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        Helper.log("WXPayEntryActivity- chs, onNewIntent");
    }

    @Override
    public void onReq(BaseReq arg0) {
        Helper.log("WXPayEntryActivity- chs, onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Also logs the openId and transaction fields of the response.
        Log.d(TAG, "onPayFinish, errCode = " + resp.openId + ", " + resp.transaction + ", ");

        Intent inten = new Intent(WeixinPay.PAY_FINISH);
        // The code is sent as a string, so receivers must read it as a string extra.
        inten.putExtra(WeixinPay.PAY_CODE, String.valueOf(resp.errCode));
        sendBroadcast(inten);
        // Closes the activity once the result is broadcast.
        finish();
    }
}
