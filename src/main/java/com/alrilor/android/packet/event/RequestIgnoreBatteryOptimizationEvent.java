/*
 * Registered with the deserializer, so the page's request arrives as this class; setIgnored fills
 * the reply's only field, which stays false until set.
 */
package com.alrilor.android.packet.event;

/**
 * Asks to leave battery optimization; the reply tells whether it is now ignored.
 */
public class RequestIgnoreBatteryOptimizationEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-request-ignore-battery-optimization";

    private boolean ignored;

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public RequestIgnoreBatteryOptimizationEvent newInstance() {
        return new RequestIgnoreBatteryOptimizationEvent();
    }
}
