package com.norvetra.notice.event;

/**
 * A login asked for by a web page.
 */
public class LoginEvent {
    private final String userName;
    private final String password;

    public LoginEvent(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
