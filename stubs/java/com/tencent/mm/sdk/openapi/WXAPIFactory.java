// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served; billing): never pays. Each request is answered, as
// WeChat does, by starting the app's <package>.wxapi.WXPayEntryActivity, with the answer of a user who cancelled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** BaseResp.ErrCode.ERR_USER_CANCEL */
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                // whatever the intent carries: this stand-in never pays
                resp.errCode = ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
