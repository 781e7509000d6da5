/*
 * Holds the server endpoints as string constants, each built by appending a path to BASE_URL.
 * Entries with parameters are String.format templates with positional specifiers: FORGET_PASSWORD
 * takes clienttype, oid and key, USER_AGREEMENT takes clienttype and oid, SHOW_LIVE_INFO takes
 * roomid and key, and REGISTER_WEB_PAGE takes one path segment. W_HOMEWORK_ONLINE uses %2$d and
 * %3$d, so itemid and type must be integers; a String there makes String.format throw
 * IllegalFormatConversionException. Entries without specifiers are used as is.
 */
package com.norvetra.base.model;

public class BaseURL {
    /**
     * Every path is appended with no separator, so this value must keep its trailing slash. As
     * compile-time constants, these strings are inlined into callers, so changing one requires
     * recompiling its callers.
     */
    public static final String BASE_URL = "https://api.edu-app.example/api/";
    /**
     * Has no format specifiers and is used as is, like most entries here.
     */
    public static final String UPDATE_URL = BASE_URL + "GetNewVersion.ashx";
    //登陆
    public static final String LOGIN = BASE_URL + "login_7_0.ashx";
    //注册
    public static final String REGISTER_WEB_PAGE = BASE_URL + "UserReg/%1$s";
    //意见反馈
    public static final String FEEDBACK_URL = BASE_URL + "feedback.ashx";
    //上传头像
    public static final String UPLOAD_USER_PHOTO = BASE_URL + "UpdateHeadImg_7_0.ashx";
    //找回密码
    public static final String FORGET_PASSWORD = BASE_URL + "MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s";
    //阅读协议
    public static final String USER_AGREEMENT = BASE_URL + "MobilePage/UserAgreement.aspx?clienttype=%1$s&oid=%2$s";
    //首页主要数据
    public static final String GET_HOME_PAGE = BASE_URL + "GetHomePage_7_0.ashx";
    //主播直播信息
    public static final String SHOW_LIVE_INFO = BASE_URL + "v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s";
    //直播资源信息
    public static final String LIVE_GET_RESOURCE = BASE_URL + "getLiveResource.ashx";
    //直播资源位置统计信息
    public static final String LOCATION_GEOCODER_STATISTICS = BASE_URL + "geocoderStatistics.ashx";
    //修改用户信息
    public static final String CHANGE_USERINFO = BASE_URL + "UpdateUserInfo_7_0.ashx";
    //修改密码
    public static final String CHANGE_PASSWORD = BASE_URL + "UpdatePassword_7_0.ashx";
    //课程表安排
    public static final String JX_LIST = BASE_URL + "GetJxList_7_1.ashx";
    //获取广告信息
    public static final String GET_ADVERTISEMENT = BASE_URL + "getAdvertisementInfo.ashx";
    //获取学习项目
    public static final String GET_STUDY_ITEMS = BASE_URL + "GetStudyItem_8_0.ashx";
    /**
     * Takes key, id and Lang as strings, in that order.
     */
    public static final String STUDY_GET_WORD = BASE_URL + "getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s";
    /**
     * Same three arguments in the same order as STUDY_GET_WORD, on a different path.
     */
    public static final String STUDY_PICTURE_BOOK = BASE_URL + "GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s";
    public static final String STUDY_COUNT = BASE_URL + "AddStudySituation.ashx";
    public static final String STUDY_PICTURE_BOOK_UPLOAD = BASE_URL + "UploadPictureBook.ashx";
    //home相关
    public static final String GET_ME_LIST = BASE_URL + "GetMeList.ashx";
    //老师学生网站作业
    public static final String W_HOMEWORK_ONLINE = BASE_URL + "v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d";
    //收藏
    public static final String SAVE_TO_ALBUM = BASE_URL + "savePicture.ashx";
    public static final String DEL_IMAGE_FROM_ALBUM=BASE_URL+"deletePicture.ashx";
    public static final String ALBUM_LIST=BASE_URL+"getAlbumList.ashx";
    //提交作业
    public static final String W_DO_MEDIA_WORK = BASE_URL + "doMediaWork.ashx";
    //查看作业
    public static final String W_GET_MEDIA_WORK = BASE_URL + "viewMediaWork.ashx";
    public static final String W_GET_STU_MEDIA_WORK = BASE_URL + "viewStuMediaWork.ashx";

    //给作业评分
    public static final String W_SCORE_MEDIA_WORK = BASE_URL + "addMediaWorkScore.ashx";
    //获取作业的数据信息
    public static final String W_GET_MEDIA_WORK_DATA = BASE_URL + "viewMediaData.ashx";
    //布置作业
    public static final String W_ASSIGN_MEDIA_WORK = BASE_URL + "AssignMediaWork.ashx";
    //获取作业场景
    public static final String W_GET_MEDIA_WORK_SECNE = BASE_URL + "getMediaWorkScene.ashx";
    //上传MediaData
    public static final String W_UPLOAD_MEDIA_WORK_DATA = BASE_URL + "uploadMediaData.ashx";

    //讨论区
    public static final String LINK_LIST = BASE_URL + "GetTalkList_7_0.ashx";
    public static final String LINK_LIST_MAIL = BASE_URL + "GetMailTalkList.ashx";
    public static final String LINK_LIST_HOMEWORK = BASE_URL + "GetHomeworkStudentList.ashx";
    //聊天接口
    public static final String CHAT_LIST = BASE_URL + "GetChatList_7_0.ashx";
    public static final String CHAT_ADD_DATA = BASE_URL + "AddChat_7_0.ashx";
    public static final String CHAT_FORWARD_DATA = BASE_URL + "ForwardChat.ashx";
    public static final String CHAT_RECALL_MESSAGE = BASE_URL + "RecallChatMessage.ashx";

    public static final String CHAT_LIST_MAIL = BASE_URL + "GetMailChatList.ashx";
    public static final String CHAT_ADD_DATA_MAIL = BASE_URL + "AddMailChat.ashx";
    public static final String CHAT_FORWARD_DATA_MAIL = BASE_URL + "ForwardMailChat.ashx";

    public static final String GET_NEW_MESSAGE = BASE_URL + "GetNewList_7_1.ashx";
    //获取动态列表
    public static final String DYANMIC_LIST = BASE_URL + "get_trends_list_page.ashx";
    //获取最新更新的动态
    public static final String DYANMIC_UPDATE_LIST = BASE_URL + "get_trends_list_0.ashx";
    //获取指定班级的动态列表
    public static final String DYNAMIC_LIST_BY_CLASSID = BASE_URL + "get_class_trends_list_page.ashx";

    public static final String DYNAMIC_LIST_BY_USERID=BASE_URL+"get_user_trends_list_page.ashx";

    //获取指定的文化圈
    public static final String DYNAMIC_LIST_SINGLE = BASE_URL + "get_trend.ashx";
    //发布一条动态
    public static final String DYANMIC_ADD = BASE_URL + "trends_add.ashx";
    //删除一条动态
    public static final String DYANMIC_DELETE = BASE_URL + "trends_delete.ashx";
    //评论
    public static final String COMMENT_ADD = BASE_URL + "trends_comment.ashx";
    //删除评论
    public static final String COMMENT_DELETE = BASE_URL + "trends_comment_delete.ashx";
    //更新文化圈封面
    public static final String UPLOAD_TRENDS_COVER = BASE_URL + "upload_trends_cover.ashx";

}
