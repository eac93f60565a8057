/*
 * NgrouterVpnService checks for this class after parsing an IPC message, and then stops the
 * engine.
 */
package com.alrilor.android.packet.event;

/**
 * Tells the VPN side to stop the engine and itself.
 */
public class StopVPNEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-stop-vpn";

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public StopVPNEvent newInstance() {
        return new StopVPNEvent();
    }
}
