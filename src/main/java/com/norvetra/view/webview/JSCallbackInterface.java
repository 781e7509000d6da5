/*
 * Declares the native actions a web page can ask the app to perform. These cover payments,
 * choosing and uploading images, media and audio, location, code scanning, opening, closing,
 * refreshing and sharing windows, chat and live rooms, phone calls, notifications, evaluations and
 * homework results. Many methods take a callbackname string along with their data, and an
 * implementation supplies the behavior for each request.
 */
package com.norvetra.view.webview;

public interface JSCallbackInterface {
    void callAlipayJS(String data);

    /**
     * The payment parameters arrive as seven separate strings, including the timestamp, in the
     * order listed.
     */
    void callWeiXinpayJS(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String package_, String sign);

    void chooseImageFileJS(String callbackname, String divisionidlist);

    void locationJS(String callbackname);

    void openWindowJS(String url);

    void scanCodeJS(String callbackname);

    void closeWindowJS();

    void uploadMediaDataJS(String cityCode, String mediatype, String callbackname, String mediadata);

    void getShareContentJS(String callbackname);

    /**
     * Overloads the one-argument scanCodeJS with an extra type string.
     */
    void scanCodeJS(String callbackname, String type);

    void CallAlipay(String callbackname, String mediadata);

    void refreshWindowJS(String url);

    void openShareWindowJS(String shareContent);

    void uploadImagesJS(String cityCode, String callbackname, int count);

    void joinRoom(String chatInfo, String chatId, String chatName);

    void CallTel(String Tel);


    /**
     * 作业提交回调
     *
     * @param homeworkId         作业ID
     * @param submitStatus       提交状态
     * @param totalHomeworkCount 总作业数量
     */
    void onHomeworkResult(final String homeworkId, final int submitStatus, final int totalHomeworkCount);


    void uploadImages1(String cityCode, String divisionidlist, int count);

    void startEvaluating(String evaluateInfo, String fileId, String name, String unitId);

    void postNotification(String content, String title);

    /**
     * The player and pusher variants take the same room, name, live id and member count.
     */
    void liveplayerJS(String roomnum, String chatname, String liveid,int memberCount);

    void livepushJS(String roomnum, String chatname,String liveid,int memberCount);

    void callDoMediaWorkJS(String mediaType, String mediaId, String callbackName);

    void uploadAudioJS(String div1, String downfilesid);
}
