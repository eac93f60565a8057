/*
 * Tests WebviewActivity's handling of page events end to end through PageHost. Each test sends
 * JSON lines into the bridge, then checks the events sent back to the page, the shared preferences
 * written, the dialogs shown and the activities started. setUp installs two packages before
 * building the host: mail requests INTERNET and clock requests nothing, so the per-app lists
 * contain both and the internet filter can tell them apart. Preferences are read from the file
 * named after the app's own package.
 */
package com.zenreren.android.std.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreren.android.std.AlriLorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * The app's own package, which is also the preferences file name and the expected data of the
     * settings intents.
     */
    private static final String OWN = "com.zenreren.android.std";
    private Context app;
    private PageHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install("com.example.mail", Manifest.permission.INTERNET);
        install("com.example.clock");
        host = new PageHost();
    }

    /**
     * Registers a package with Robolectric's package manager together with the permissions it
     * requests. A package requesting none is left out when internet_only is set.
     */
    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(OWN, Context.MODE_PRIVATE);
    }

    /**
     * Returns the newest event of a type, and throws if none was sent.
     */
    private JsonObject last(String eventType) {
        List<JsonObject> events = host.page(eventType);
        return events.get(events.size() - 1);
    }

    /**
     * Finds a package's entry in a reply's apps array, or returns null when it is absent.
     */
    private JsonObject app(JsonObject reply, String packageName) {
        for (JsonElement entry : reply.getAsJsonArray("apps")) {
            if (packageName.equals(entry.getAsJsonObject().get("packageName").getAsString())) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Idling lets the click's posted work, such as starting an activity, run before the test
     * looks.
     */
    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pingSendsFirstTimeEventOnceAndForwardsThePing() {
        host.send("{\"eventType\":\"ipc-ping\"}");
        host.send("{\"eventType\":\"ipc-ping\"}");

        // Only the first ping produces a first-time event, while both pings are logged as
        // forwarded unchanged.
        assertEquals(1, host.page("ipc-first-time-user").size());
        assertTrue(last("ipc-first-time-user").get("battery_optimizations").getAsBoolean());
        assertEquals(List.of("{\"eventType\":\"ipc-ping\"}", "{\"eventType\":\"ipc-ping\"}"), host.logged("sendIPCMessageEvent:"));
        assertFalse(last("ipc-vpn-status").get("connected").getAsBoolean());
        assertEquals("1.0", last("ipc-version").get("ver").getAsString());
        // No reachability is sent while the network monitor has reported nothing.
        assertTrue(host.page("ipc-network-reachability").isEmpty());
    }

    @Test
    public void networkMonitorFeedsReachabilityUntilStopped() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The active network is made cellular before the callbacks fire, so the monitor reads a
        // cellular transport when it is told the network is available.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);

        // Calls every callback the app registered, standing in for the system reporting the
        // network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        host.send("{\"eventType\":\"ipc-ping\"}");
        // Cellular reports reachability 2, and the next ping carries the latest state.
        assertEquals(2, last("ipc-network-reachability").get("reachability").getAsInt());
        assertTrue(last("ipc-network-reachability").get("connected").getAsBoolean());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        host.send("{\"eventType\":\"ipc-ping\"}");
        // After onLost the same network reads as unreachable: 0 and not connected.
        assertEquals(0, last("ipc-network-reachability").get("reachability").getAsInt());
        assertFalse(last("ipc-network-reachability").get("connected").getAsBoolean());

        // Starting while already monitoring still leaves one callback registered, so start does
        // not register twice, and stop removes it.
        AlriLorApplication.getInstance().getNetworkMonitor().startMonitoring();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        AlriLorApplication.getInstance().getNetworkMonitor().stopMonitoring();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void perAppsInfoListsAppsWithIconsAndCount() {
        host.send("{\"eventType\":\"ipc-per-apps-info\",\"mode\":\"all_apps\",\"internet_only\":false}");
        JsonObject reply = last("ipc-per-apps-info");
        int all = reply.getAsJsonArray("apps").size();
        JsonObject clock = app(reply, "com.example.clock");
        assertFalse(clock.get("enabled").getAsBoolean());
        byte[] png = Base64.decode(clock.get("icon").getAsString(), Base64.NO_WRAP);
        // Icons are base64 PNG data without line breaks, and bytes 1 to 3 of a PNG header read
        // PNG.
        assertEquals("PNG", new String(png, 1, 3));
        // The count string is written as a number over the list's total, here one less than the
        // total.
        assertEquals((all - 1) + " / " + all, last("ipc-per-app-count").get("count").getAsString());

        host.send("{\"eventType\":\"ipc-per-apps-info\",\"mode\":\"all_apps\",\"internet_only\":true}");
        reply = last("ipc-per-apps-info");
        // internet_only drops clock, which requested no permissions, and nothing else.
        assertNull(app(reply, "com.example.clock"));
        assertEquals(all - 1, reply.getAsJsonArray("apps").size());
    }

    @Test
    public void perAppsUpdateKeepsTheSelectionWithoutTheOwnPackage() {
        host.send("{\"eventType\":\"ipc-per-apps-update\",\"mode\":\"per_app\",\"packages\":[\"com.example.mail\",\"" + OWN + "\"]}");
        JsonObject reply = last("ipc-per-apps-update");
        assertTrue(app(reply, "com.example.mail").get("enabled").getAsBoolean());
        // The app's own package stays in the list but is disabled, and it is left out of the
        // stored selection.
        assertFalse(app(reply, OWN).get("enabled").getAsBoolean());
        assertEquals("com.example.mail", prefs().getString("maikr_per_apps", null));

        // A later info request in per_app mode reads the stored selection back.
        host.send("{\"eventType\":\"ipc-per-apps-info\",\"mode\":\"per_app\"}");
        reply = last("ipc-per-apps-info");
        int all = reply.getAsJsonArray("apps").size();
        assertTrue(app(reply, "com.example.mail").get("enabled").getAsBoolean());
        assertFalse(app(reply, "com.example.clock").get("enabled").getAsBoolean());
        // With one package selected, the count is the total minus one over the total.
        assertEquals((all - 1) + " / " + all, last("ipc-per-app-count").get("count").getAsString());
    }

    @Test
    public void changePerAppModeStoresModeAndSendsCount() {
        host.send("{\"eventType\":\"ipc-per-apps-update\",\"mode\":\"per_app\",\"packages\":[\"com.example.mail\",\"com.example.clock\"]}");
        host.send("{\"eventType\":\"ipc-change-per-app-mode\",\"mode\":\"per_app\"}");
        // The total is taken from the update reply's apps list.
        int all = last("ipc-per-apps-update").getAsJsonArray("apps").size();
        // Two selected packages give the total minus two over the total.
        assertEquals((all - 2) + " / " + all, last("ipc-per-app-count").get("count").getAsString());

        host.send("{\"eventType\":\"ipc-change-per-app-mode\",\"mode\":\"all_apps\"}");
        // In all_apps mode the count string is empty, and the mode is stored under per_app_mode.
        assertEquals("", last("ipc-per-app-count").get("count").getAsString());
        assertEquals("all_apps", prefs().getString("per_app_mode", null));
    }

    @Test
    public void unknownPerAppModeIsIgnored() {
        host.send("{\"eventType\":\"ipc-per-apps-update\",\"mode\":\"some_apps\",\"packages\":[\"com.example.mail\"]}");
        host.send("{\"eventType\":\"ipc-change-per-app-mode\",\"mode\":\"some_apps\"}");
        // An unknown mode is dropped entirely: no reply, no count and no stored mode.
        assertTrue(host.logged("sendEventToWebview:").isEmpty());
        assertNull(prefs().getString("per_app_mode", null));
    }

    @Test
    public void userStatusWithoutRememberForgetsTheStoredChoices() {
        host.send("{\"eventType\":\"ipc-ping\"}");
        host.send("{\"eventType\":\"ipc-per-apps-update\",\"mode\":\"per_app\",\"packages\":[\"com.example.mail\"]}");
        host.send("{\"eventType\":\"ipc-user-status\",\"name\":\"ann\",\"remember\":true}");
        assertTrue(prefs().contains("maikr_per_apps"));

        // With remember false the name is still stored, but the first-time flag, the per-app
        // selection and the mode are cleared.
        host.send("{\"eventType\":\"ipc-user-status\",\"name\":\"bob\",\"remember\":false}");
        assertEquals("bob", prefs().getString("maikr_user_name", null));
        assertFalse(prefs().contains("maikr_first_time_user_event_sent"));
        assertFalse(prefs().contains("maikr_per_apps"));
        assertFalse(prefs().contains("per_app_mode"));
    }

    @Test
    public void requestIgnoreBatteryOptimizationAsksUnlessAlreadyIgnored() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        host.send("{\"eventType\":\"ipc-request-ignore-battery-optimization\"}");
        // The request first shows a dialog, so no reply is sent before OK is pressed.
        assertTrue(host.page("ipc-request-ignore-battery-optimization").isEmpty());

        clickOk();
        // OK opens the system request screen for this package.
        Intent request = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.getAction());
        assertEquals("package:" + OWN, request.getDataString());
        // The user takes a while to answer; the reply waits for the answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.page("ipc-request-ignore-battery-optimization").isEmpty());
        // The power manager reports the app as ignored before the result comes back, so the reply
        // reads true.
        shadowOf(pm).setIgnoringBatteryOptimizations(OWN, true);
        shadowOf(host.activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(last("ipc-request-ignore-battery-optimization").get("ignored").getAsBoolean());

        // The reset means a new dialog would be visible. Once the app is ignored, the request
        // replies at once without asking.
        ShadowAlertDialog.reset();
        host.send("{\"eventType\":\"ipc-request-ignore-battery-optimization\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // There are two replies in all: the one after the result and this immediate one.
        assertEquals(2, host.page("ipc-request-ignore-battery-optimization").size());
    }

    @Test
    public void gotoBatteryOptimizationOpensAppDetails() {
        host.send("{\"eventType\":\"ipc-goto-battery-optimization\"}");
        // OK on the dialog opens this app's details page in Settings.
        clickOk();
        Intent details = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + OWN, details.getDataString());
    }
}
