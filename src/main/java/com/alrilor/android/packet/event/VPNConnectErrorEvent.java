/*
 * Built both by the VPN service's error callback and by WebviewActivity; the no-argument
 * constructor serves newInstance and Gson, leaving message null and so absent from the JSON.
 */
package com.alrilor.android.packet.event;

/**
 * Why the VPN could not be started.
 */
public class VPNConnectErrorEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-vpn-connect-error";

    private String message;

    public VPNConnectErrorEvent() {
    }

    public VPNConnectErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public VPNConnectErrorEvent newInstance() {
        return new VPNConnectErrorEvent();
    }
}
