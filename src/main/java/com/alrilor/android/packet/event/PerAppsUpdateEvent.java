/*
 * Inherits mode, internet_only and apps, and Gson reads and writes those inherited fields too; its
 * own type() keeps it a separate entry in the deserializer's registry.
 */
package com.alrilor.android.packet.event;

import java.util.List;

/**
 * Stores the per-app mode and the selected packages; the reply carries the apps, as the
 * per-apps info reply does.
 */
public class PerAppsUpdateEvent extends PerAppsInfoEvent {

    public static final String EVENT_TYPE = "ipc-per-apps-update";

    private List<String> packages;

    public List<String> getPackages() {
        return packages;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public PerAppsUpdateEvent newInstance() {
        return new PerAppsUpdateEvent();
    }
}
