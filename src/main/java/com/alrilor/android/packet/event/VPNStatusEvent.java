/*
 * Travels from NgrouterVpnService to the activity as a broadcast, where isConnected updates the
 * activity's cached state before the event is passed to the page.
 */
package com.alrilor.android.packet.event;

/**
 * Whether the VPN is connected.
 */
public class VPNStatusEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-vpn-status";

    private boolean connected;

    public VPNStatusEvent() {
    }

    public VPNStatusEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public VPNStatusEvent newInstance() {
        return new VPNStatusEvent();
    }
}
