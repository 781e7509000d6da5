/*
 * Holds an int actionType in a public, mutable field set by the constructor.
 */
package com.norvetra.notice.event;

public class PushNoticeEvent {
    public int actionType;

    public PushNoticeEvent(int actionType) {
        this.actionType = actionType;
    }
}
