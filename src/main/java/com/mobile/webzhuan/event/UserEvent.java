package com.mobile.webzhuan.event;

/**
 * Result of a login / register: 1 success, 2 failure.
 */
public class UserEvent {

    private int type;

    public UserEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
