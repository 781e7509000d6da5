/*
 * One chat message as stored locally. It links the local row id, the server message id, sender and
 * receiver, and media fields such as path, duration, image size, thumbnail, book id and recalled
 * id. Message type and send state are raw ints holding ChatFileType.value and ChatState.value
 * codes. toString builds a one-line summary of most fields.
 */
package com.norvetra.chat.model;

/**
 * 一条聊天消息, one row of jx_chat_table.
 */
public class ChatItem {
    private int id;             // 数据库 _id
    private int chatID;         // 服务器消息id, 本地未发送的为负数
    private String senderID;
    private String receiverID;
    private String content;
    /**
     * The zero-padded, fixed-width form means comparing two dates as strings gives their time
     * order.
     */
    private String date;        // yyyy-MM-dd HH:mm:ss
    private int fileType;       // ChatFileType.value
    private String path;        // 本地文件或服务器Url
    private int duration;       // 语音/视频时长(秒)
    private int sendType;       // ChatState.value
    /**
     * Set per message rather than derived from date; nothing in this class computes it.
     */
    private boolean timeShow;   // 是否显示时间
    private int imageWidth;
    private int imageHeight;
    private String smallImage;  // 小图或封面
    private boolean unRead;
    private int bookId;         // 绘本id
    private int recallChatID;   // 被撤回的消息id
    private String senderAvatar;

    public int getId() {
        return id;
    }

    /**
     * Local database row id, separate from the server id in chatID. Both are ints, so mixing them
     * up compiles without error.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Accepts any int; nothing here checks it against the ChatFileType codes 0 to 7.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSendType() {
        return sendType;
    }

    /**
     * Accepts any int; the ChatState codes are 0 sent, 1 sending and 2 failed.
     */
    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isTimeShow() {
        return timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getRecallChatID() {
        return recallChatID;
    }

    /**
     * Holds the chatID of the recalled message and stays 0 unless set.
     */
    public void setRecallChatID(int recallChatID) {
        this.recallChatID = recallChatID;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    @Override
    public String toString() {
        // Covers most fields but leaves out timeShow, imageWidth, imageHeight, unRead and
        // senderAvatar; null strings print as "null".
        return "ChatItem{id=" + id + ", chatID=" + chatID + ", senderID=" + senderID
                + ", receiverID=" + receiverID + ", content=" + content + ", date=" + date
                + ", fileType=" + fileType + ", path=" + path + ", duration=" + duration
                + ", sendType=" + sendType + ", smallImage=" + smallImage
                + ", bookId=" + bookId + ", recallChatID=" + recallChatID + "}";
    }
}
