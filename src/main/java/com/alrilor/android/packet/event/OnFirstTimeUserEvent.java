/*
 * An outgoing event filled through its two setters; Gson writes both booleans by field name, so
 * one left unset goes out as false.
 */
package com.alrilor.android.packet.event;

/**
 * Sent once on a first start; battery_optimizations is true while the app is still optimized.
 */
public class OnFirstTimeUserEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-first-time-user";

    /**
     * Renaming either field changes the key the page reads.
     */
    private boolean first_time;
    private boolean battery_optimizations;

    public void setFirst_time(boolean first_time) {
        this.first_time = first_time;
    }

    public void setBattery_optimizations(boolean battery_optimizations) {
        this.battery_optimizations = battery_optimizations;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public OnFirstTimeUserEvent newInstance() {
        return new OnFirstTimeUserEvent();
    }
}
