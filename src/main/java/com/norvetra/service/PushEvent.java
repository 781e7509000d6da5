package com.norvetra.service;

/**
 * The push connection came up or went down.
 */
public class PushEvent {
    public boolean connected;

    public PushEvent(boolean connected) {
        this.connected = connected;
    }
}
