/*
 * Carries a start request under the type string "ipc-vpn-start": two local proxy port numbers, a
 * local Wi-Fi proxy flag and a start flag. Only the no-argument constructor exists, so newInstance
 * and callers get ports of 0 and both flags false until the setters run.
 */
package com.alrilor.android.packet.event;

public class VPNStartEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-vpn-start";

    private int localHttpsProxyPort;
    private int localSocksProxyPort;
    private boolean localWifiProxyEnabled;
    private boolean start;

    public VPNStartEvent() {
    }



    public int getLocalHttpsProxyPort() {
        return localHttpsProxyPort;
    }

    public int getLocalSocksProxyPort() {
        return localSocksProxyPort;
    }

    public boolean isLocalWifiProxyEnabled() {
        return localWifiProxyEnabled;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Ports are stored as given, with no check against the range 0 to 65535.
     */
    public void setLocalHttpsProxyPort(int localHttpsProxyPort) {
        this.localHttpsProxyPort = localHttpsProxyPort;
    }

    public void setLocalSocksProxyPort(int localSocksProxyPort) {
        this.localSocksProxyPort = localSocksProxyPort;
    }

    public void setLocalWifiProxyEnabled(boolean localWifiProxyEnabled) {
        this.localWifiProxyEnabled = localWifiProxyEnabled;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public VPNStartEvent newInstance() {
        return new VPNStartEvent();
    }

}
