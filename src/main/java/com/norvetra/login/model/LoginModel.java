/*
 * Holds the login reply: the session key, the app's title and logo, the invite text and link, and
 * the signed-in person. Fields are set one by one through setters and read through matching
 * getters, with nothing checked or derived here.
 */
package com.norvetra.login.model;

import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;

/**
 * 登录返回
 */
public class LoginModel extends BaseModel {
    /**
     * Stays null until setKey is called.
     */
    private String key;
    private String appTitle;
    private String logoUrl;
    private String inviteDesc;
    private String inviteUrl;
    /**
     * Null until setPerson is called.
     */
    private MyPerson person;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public void setInviteDesc(String inviteDesc) {
        this.inviteDesc = inviteDesc;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public MyPerson getPerson() {
        return person;
    }

    public void setPerson(MyPerson person) {
        this.person = person;
    }
}
