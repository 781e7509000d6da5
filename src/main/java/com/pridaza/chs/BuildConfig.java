package com.pridaza.chs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.pridaza.bwqs";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "bwqs";
    public final static int VERSION_CODE = 120;
    public final static String VERSION_NAME = "3.7.3";
    public final static String AUDIO_SPEECH = "YOUR_SPEECH_APP_ID";
    public final static String JX_LIST_URL = "GetJxList_7_1.ashx";
    public final static String HOST_NAME = "https://api.sample-host.example/";
    public final static String APP_SDCARD_DIR = "bwqs";

    public final static boolean LOG_DEBUG = false;
}
