/*
 * Reports which transport carries the active network and forwards network gains and losses to one
 * NetworkListener. startMonitoring registers a default-network callback on API 24 and above, or a
 * CONNECTIVITY_ACTION broadcast receiver below that, and stopMonitoring unregisters whichever one
 * is held. The listener field is read at each event, so it may be set before or after starting,
 * and a null listener just drops events. Pair each start with a stop so the registration is
 * released.
 */
package com.alrilor.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkMonitor {

    public enum ConnectionType {
        WIFI,
        CELLULAR,
        NONE,
        OTHER // Any transport other than Wi-Fi or cellular
    }

    public interface NetworkListener {
        void onNetworkAvailable(ConnectionType connectionType);
        void onNetworkLost();
    }

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private NetworkListener listener;
    private BroadcastReceiver networkReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;

    public NetworkMonitor(Context context) {
        // Holding the application context keeps a long-lived monitor from pinning an Activity;
        // registerReceiver and unregisterReceiver both go through this one context, so they match.
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public ConnectionType getConnectionType() {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return ConnectionType.NONE;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return ConnectionType.NONE;
        }
        // Wi-Fi is checked before cellular, so a network with both transports reports WIFI. A null
        // network or null capabilities gives NONE.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectionType.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectionType.CELLULAR;
        } else {
            return ConnectionType.OTHER;
        }
    }

    public void setNetworkListener(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * A second start replaces what the first one registered instead of adding to it.
     */
    public void startMonitoring() {
        stopMonitoring();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android N (API 24) and above
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (listener != null) {
                        // Looks up the current active network through getConnectionType instead of
                        // using the network argument, so the reported type is that of the default
                        // network at the moment of the call.
                        listener.onNetworkAvailable(getConnectionType());
                    }
                }

                @Override
                public void onLost(Network network) {
                    if (listener != null) {
                        listener.onNetworkLost();
                    }
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            // Fallback for older devices
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast reads the state again, so repeated broadcasts can call the
                    // listener again with the same result. NONE maps to onNetworkLost and any
                    // other type maps to onNetworkAvailable.
                    ConnectionType connectionType = getConnectionType();
                    if (connectionType == ConnectionType.NONE) {
                        if (listener != null) {
                            listener.onNetworkLost();
                        }
                    } else {
                        if (listener != null) {
                            listener.onNetworkAvailable(connectionType);
                        }
                    }
                }
            };
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Clearing networkCallback and networkReceiver makes a second call do nothing.
     */
    public void stopMonitoring() {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
