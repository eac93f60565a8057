/*
 * Holds process-wide state. onCreate publishes the instance, opens the shared PrefUtil, classifies
 * the start through the stored version name and starts the network monitor. The monitor's listener
 * turns each change into a fresh VPNNetworkReachabilityChangedEvent, held in one volatile field
 * that others read through a getter. Per-app selections travel as one comma-joined string, and the
 * installed-app list can be narrowed to apps that ask for INTERNET.
 */
package com.zenreren.android.std;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alrilor.android.AppStart;
import com.alrilor.android.loader.event.VPNNetworkReachabilityChangedEvent;
import com.alrilor.android.util.AppInfoUtility;
import com.alrilor.android.util.NetworkMonitor;
import com.alrilor.android.util.PrefUtil;
import com.zenreren.android.util.WifiIpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets up the preferences, works out what kind of start this is and keeps the current network
 * state from the network monitor.
 */
public class AlriLorApplication extends Application {

    /**
     * Set in onCreate, so both are null before the application object has been created.
     */
    public static PrefUtil PREF_UTIL;
    public static AppStart appStart;

    private static AlriLorApplication instance;

    private NetworkMonitor networkMonitor;
    /**
     * Null until the monitor reports for the first time; it is volatile because the listener
     * writes it and the getter may read it on another thread.
     */
    private volatile VPNNetworkReachabilityChangedEvent currentNetworkStatusEvent;

    public static AlriLorApplication getInstance() {
        return instance;
    }

    public static AlriLorApplication getCurrentApplication() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must come before checkAppStart, which reads and writes through PREF_UTIL.
        PREF_UTIL = new PrefUtil(this);
        appStart = checkAppStart();
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.setNetworkListener(new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkAvailable(NetworkMonitor.ConnectionType connectionType) {
                boolean wifi = connectionType == NetworkMonitor.ConnectionType.WIFI;
                // Wi-Fi maps to 1, cellular to 2 and any other connection type to 3, matching the
                // event's reachability codes.
                int reachability = wifi ? 1 : connectionType == NetworkMonitor.ConnectionType.CELLULAR ? 2 : 3;
                currentNetworkStatusEvent = new VPNNetworkReachabilityChangedEvent(reachability, wifi ? WifiIpUtils.getWifiIpv4(AlriLorApplication.this) : null, true);
            }

            @Override
            public void onNetworkLost() {
                currentNetworkStatusEvent = new VPNNetworkReachabilityChangedEvent(0, null, false);
            }
        });
        networkMonitor.startMonitoring();
    }

    /**
     * Compares the stored version name with the running one, and stores the running one when they
     * differ.
     */
    private AppStart checkAppStart() {
        String version = AppInfoUtility.getVersionName(this);
        String lastVersion = PREF_UTIL.getString("maikr_last_version", null);
        // Example: stored "1.0" and running "1.0" gives NORMAL with no write. Stored "1.0" and
        // running "1.1" stores "1.1" and gives FIRST_TIME_VERSION, and nothing stored gives
        // FIRST_TIME. A null running version never matches.
        if (version != null && version.equals(lastVersion)) {
            return AppStart.NORMAL;
        }
        PREF_UTIL.putString("maikr_last_version", version);
        PREF_UTIL.commit();
        return lastVersion == null ? AppStart.FIRST_TIME : AppStart.FIRST_TIME_VERSION;
    }

    /**
     * The stored form of a package selection, read back by getPerAppsDisenabledSet.
     */
    public String getAppsString(Set<String> packages) {
        return String.join(",", packages);
    }

    public Set<String> getPerAppsDisenabledSet(PrefUtil prefUtil) {
        // Splitting "" yields one empty element, which is removed below, so an unset key gives an
        // empty set; "a,b,a" gives {a, b}.
        Set<String> packages = new HashSet<>(Arrays.asList(prefUtil.getString("maikr_per_apps", "").split(",")));
        packages.remove("");
        return packages;
    }

    /**
     * The installed apps, or with internetOnly only those that request the INTERNET permission.
     */
    public List<ApplicationInfo> getFilteredAppInfos(boolean internetOnly) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // requestedPermissions is filled only because of GET_PERMISSIONS, and it is null for
            // an app that requests no permissions, which then counts as not using the internet.
            if (info.applicationInfo != null && (!internetOnly || (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)))) {
                apps.add(info.applicationInfo);
            }
        }
        return apps;
    }

    /**
     * The app's private folder where the engine's configuration is written.
     */
    public String getExecutableDirectory() {
        return getFilesDir().getAbsolutePath();
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public VPNNetworkReachabilityChangedEvent getCurrentNetworkStatusEvent() {
        return currentNetworkStatusEvent;
    }
}
