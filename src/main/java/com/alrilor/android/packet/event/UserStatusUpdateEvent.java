/*
 * Read only on the app side: Gson fills name and remember from the page by field name, and
 * remember stays false when its key is absent.
 */
package com.alrilor.android.packet.event;

/**
 * The signed-in user's name; remember false forgets the stored choices.
 */
public class UserStatusUpdateEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-user-status";

    private String name;
    private boolean remember;

    public String getName() {
        return name;
    }

    public boolean isRemember() {
        return remember;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public UserStatusUpdateEvent newInstance() {
        return new UserStatusUpdateEvent();
    }
}
