/*
 * An outgoing event, built by WebviewActivity.sendPerAppCountEvent through the two-argument
 * constructor.
 */
package com.alrilor.android.packet.event;

/**
 * How many apps go through the VPN in the given mode, as "used / all".
 */
public class PerAppCountEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-per-app-count";

    private String mode;
    private String count;

    /**
     * Left empty for newInstance; mode and count then stay null, and Gson omits them from the
     * JSON.
     */
    public PerAppCountEvent() {
    }

    public PerAppCountEvent(String mode, String count) {
        this.mode = mode;
        this.count = count;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public PerAppCountEvent newInstance() {
        return new PerAppCountEvent();
    }
}
