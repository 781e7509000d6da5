/*
 * Starts a WeChat payment through the WeChat SDK and defines the broadcast action and extra key
 * that carry the result back.
 */
package com.norvetra.util.pay;

import android.content.Context;

import com.pridaza.chs.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付。支付结果由 WXPayEntryActivity 以广播 PAY_FINISH 送回，错误码（字符串）在 PAY_CODE 中。
 */
public class WeixinPay {
    public static final String PAY_FINISH = "norvetra.action.weixin_pay_finish";
    public static final String PAY_CODE = "pay_code";

    /**
     * Returns false for a null request; otherwise returns sendReq's result, which only says
     * whether the request was handed off. The payment result comes later through the PAY_FINISH
     * broadcast.
     */
    public static boolean pay(Context context, PayReq payReq) {
        if (payReq == null) {
            return false;
        }
        // The API is created with the app id from resources, but registered with the id carried in
        // payReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_appid));
        api.registerApp(payReq.appId);
        return api.sendReq(payReq);
    }
}
