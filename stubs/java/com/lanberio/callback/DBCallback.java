// Stand-in for the live-class SDK (com.lanberio, not served): what the live service reports to the player.
package com.lanberio.callback;

import com.lanberio.bean.DrawTextBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public interface DBCallback {
    void showMessage(ArrayList<HashMap<String, byte[]>> chatContentArrr, boolean clear);

    void statusCode(int code);

    void statusCode(int code, String date);

    void presentationOff();

    void clientkickOff();

    void clientOnline(String uuid, String username, int i);

    void teacherStatus(boolean isclass, String name);

    void onlineUsers(int onlineUsers);

    void clientOffline(String uuid);

    void requestStudentOpenCamera(String uuid);

    void clientDownHand(String uuid);

    void clientCanChat(boolean iscanchat);

    void clientBroadcast(HashMap<String, String> map);

    void initRoomActivityPolicy(HashMap<String, String> map);

    int initAudioPcm(String pcm_uuid);

    int pushPcmData(int audioHandle, byte[] src, int length);

    void destroyPcmPlayer(int audioHandle);

    int initVideoPlay(String uuid);

    void destroyVideoPlayer(int handle);

    void initPPT(String uuid, int slideCount, int pageID);

    void drawLine(HashMap<String, String> map);

    void presentationClean();

    void pptSlideChange(int pageID);

    void drawText(DrawTextBean textBean);

    void presentationSlideScroll(double pagePos);

    void pushLocalVideoDatabuffer(int handle, ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int stride, int width, int height);

    String initVideoRecord();

    void destoryVideoRecord();

    String initRecordPcm();

    void destroyRecordPcm();

    void pushVideoDatabuffer(int handle, ByteBuffer byteBufferY, ByteBuffer byteBufferU, ByteBuffer byteBufferV, int stride, int width, int height);

    void pushVideoDatabuffer(int handle, ByteBuffer bytebuffer, int width, int height, int videoflag);

    void startTimestampCallBack(long startTimestamp);

    void playEndCallBack();

    void durationCallBack(long duration);

    void totalTimeCallBack(long totalTime);
}
