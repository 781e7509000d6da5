/*
 * Carries one mutable message string in a public field set by the constructor.
 */
package com.norvetra.notice.event;

public class MessageEvent {
    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
