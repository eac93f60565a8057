/*
 * An immutable snapshot of one network report, built by the application on each change and read
 * back only through the getters.
 */
package com.alrilor.android.loader.event;

/**
 * The network state as the network monitor last reported it. reachability is 0 when there is no
 * network, 1 on Wi-Fi, 2 on cellular and 3 on any other transport.
 */
public class VPNNetworkReachabilityChangedEvent {

    /**
     * Only Wi-Fi reports carry an address in wifi_address; every other report leaves it null.
     */
    private final int reachability;
    private final String wifi_address;
    private final boolean connected;

    public VPNNetworkReachabilityChangedEvent(int reachability, String wifi_address, boolean connected) {
        this.reachability = reachability;
        this.wifi_address = wifi_address;
        this.connected = connected;
    }

    public int getReachability() {
        return reachability;
    }

    public String getWifi_address() {
        return wifi_address;
    }

    public boolean isConnected() {
        return connected;
    }
}
