/*
 * Gson fills mode and internet_only from the page's JSON by field name, because no naming policy
 * is set; there are no setters, so nothing else writes them.
 */
package com.alrilor.android.packet.event;

/**
 * Switches between "all_apps" and "per_app"; the reply is the per-app count.
 */
public class IPCChangePerAppModeEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-change-per-app-mode";

    private String mode;
    private boolean internet_only;

    public String getMode() {
        return mode;
    }

    public boolean isInternet_only() {
        return internet_only;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public IPCChangePerAppModeEvent newInstance() {
        return new IPCChangePerAppModeEvent();
    }
}
