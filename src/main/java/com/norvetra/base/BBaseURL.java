/*
 * Constants for the remote endpoints, each a fixed HTTPS address for home data, the order list and
 * version checks.
 */
package com.norvetra.base;

/**
 * 所有外网Url在此管理
 *
 */
public class BBaseURL {
    //获取首页数据
    public static final String GET_HOME_PAGE= "https://api.reading.example/api/GetHomePage_8_0.ashx";
    //订单列表url
    public static final String ORDER_FORM_URL = "https://api.reading.example/api/v3/Order/index";

    public static final String UPDATE_APP = "https://api.reading.example/api/GetNewVersion.ashx";
}
