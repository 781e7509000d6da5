/*
 * Keeps one app-wide unread count in an eagerly created single instance; it starts at 0 and holds
 * whatever setMessageNum last stored.
 */
package com.norvetra;

/**
 * 点歌单未读消息数，推送和“我的”页面共用
 */
public class OrderFormMessage {
    private static final OrderFormMessage instance = new OrderFormMessage();
    private int messageNum;

    public static OrderFormMessage getInstance() {
        return instance;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }
}
