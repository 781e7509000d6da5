// Stand-in for the live-class SDK (com.lanberio, not served): one chat message of a live room.
package com.lanberio.bean;

public class ChatBean {
    private String username;
    private int role;
    private String message;
    private long time;
    private boolean myself;

    public ChatBean(String username, int role, String message, long time, boolean myself) {
        this.username = username;
        this.role = role;
        this.message = message;
        this.time = time;
        this.myself = myself;
    }

    public String getUsername() {
        return username;
    }

    /** 1 teacher, 2 student, 4 assistant */
    public int getRole() {
        return role;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMyself() {
        return myself;
    }
}
