/*
 * Reads the IPv4 address of the current Wi-Fi connection from the system WifiManager and formats
 * it as dotted text, giving null when the service, the connection info or the address is missing.
 */
package com.zenreren.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiIpUtils {

    /**
     * The Wi-Fi interface's IPv4 address in dotted form, or null when there is none.
     */
    public static String getWifiIpv4(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // Zero means no address. For example, 0x1701A8C0 becomes 192.168.1.23.
        if (ip == 0) {
            return null;
        }
        // The int holds the address low byte first.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
