// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served; billing): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String openId;
    public String transaction;
}
