/*
 * Carries no data: type() gives the key under which the deserializer registers it, and newInstance
 * gives a fresh empty copy.
 */
package com.alrilor.android.packet.event;

/**
 * Asks for the app details settings page, where battery use can be set to unrestricted.
 */
public class GotoBatteryOptimizationEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-goto-battery-optimization";

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public GotoBatteryOptimizationEvent newInstance() {
        return new GotoBatteryOptimizationEvent();
    }
}
