/*
 * Carries a network-reachability snapshot under the type string "ipc-network-reachability": an int
 * reachability code, a Wi-Fi address string and a connected flag. It is filled either through the
 * setters after the no-argument constructor, which newInstance uses, or all at once from a
 * VPNNetworkReachabilityChangedEvent.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.loader.event.VPNNetworkReachabilityChangedEvent;

public class IPCNetworkReachabilityEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-network-reachability";

    private int reachability;
    private String wifi_address;
    private boolean connected;

    public int getReachability() {
        return reachability;
    }

    public String getWifi_address() {
        return wifi_address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setReachability(int reachability) {
        this.reachability = reachability;
    }

    public void setWifi_address(String wifi_address) {
        this.wifi_address = wifi_address;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    public IPCNetworkReachabilityEvent(){}

    /**
     * Copies the three values once, so later changes to the source event are not seen here.
     */
    public IPCNetworkReachabilityEvent(VPNNetworkReachabilityChangedEvent event){
        this.connected = event.isConnected();
        this.reachability = event.getReachability();
        this.wifi_address = event.getWifi_address();
    }

    @Override
    public IPCNetworkReachabilityEvent newInstance() {
        return new IPCNetworkReachabilityEvent();
    }

}
