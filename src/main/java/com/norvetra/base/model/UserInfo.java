/*
 * One saved login account holding credentials, profile, class membership and app settings, all set
 * and read through plain accessors. getClassId is the one derived value, recomputed from classInfo
 * on each call through MyPerson and NorvetraPush.
 */
package com.norvetra.base.model;

import com.norvetra.service.NorvetraPush;

/**
 * 保存在本地的登录账号 (a row of login_user)
 */
public class UserInfo {
    private String userName;
    /**
     * Stored exactly as set; this class does no encoding.
     */
    private String password;
    private String nickName;
    private String avatar;
    private boolean lastLogin;
    private String userId;
    private String classInfo;
    private int lastId;
    private int firstId;
    private String brithday;
    private String key;
    /**
     * Stored as a raw int rather than a PersonType; nothing here checks that it is one of the
     * PersonType codes.
     */
    private int personType;
    private boolean showPicture;
    private int recordMaxTime;
    private String mobile;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(boolean lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(String classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * The class ids joined by commas, as the push tags take them.
     */
    public String getClassId() {
        // Builds a fresh MyPerson on every call and gives it only the class list, so the result
        // reflects the current classInfo and no other field of this account.
        MyPerson person = new MyPerson();
        person.setClassList(classInfo);
        // Delegates the joining to NorvetraPush.getTags, so this value matches the tag string that
        // push code computes for the same classes.
        return NorvetraPush.getTags(person);
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getFirstId() {
        return firstId;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public String getBrithday() {
        return brithday;
    }

    public void setBrithday(String brithday) {
        this.brithday = brithday;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    /**
     * Named without an is or get prefix, unlike the other boolean getter, isLastLogin.
     */
    public boolean showPicture() {
        return showPicture;
    }

    public void setShowPicture(boolean showPicture) {
        this.showPicture = showPicture;
    }

    public int getRecordMaxTime() {
        return recordMaxTime;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        this.recordMaxTime = recordMaxTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
