package com.alrilor.android.packet.event;

import com.alrilor.android.model.PerAppInfo;

import java.util.List;

/**
 * Stores the per-app mode and the selected packages; the reply carries the apps.
 */
public class PerAppsUpdateEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-per-apps-update";

    private String mode;
    private List<String> packages;
    private boolean internet_only;
    private List<PerAppInfo> apps;

    public String getMode() {
        return mode;
    }

    public List<String> getPackages() {
        return packages;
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
    public PerAppsUpdateEvent newInstance() {
        return new PerAppsUpdateEvent();
    }
}
