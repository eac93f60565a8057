/*
 * Request and reply share this class: Gson fills mode and internet_only from the page, and setApps
 * adds the list that goes back.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.PerAppInfo;

import java.util.List;

/**
 * Asks for the installed apps; the reply carries them in apps.
 */
public class PerAppsInfoEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-per-apps-info";

    private String mode;
    private boolean internet_only;
    /**
     * Null until setApps is called, and Gson leaves apps out of the JSON while it is null; each
     * entry is serialized from PerAppInfo's fields.
     */
    private List<PerAppInfo> apps;

    public String getMode() {
        return mode;
    }

    public boolean isInternet_only() {
        return internet_only;
    }

    public void setApps(List<PerAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public PerAppsInfoEvent newInstance() {
        return new PerAppsInfoEvent();
    }
}
