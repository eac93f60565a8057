/*
 * Tests the VPN start and stop path as the page drives it. An ipc-vpn-start event makes the
 * activity copy or render the ngrouter config into the files directory, start NgrouterVpnService
 * and relay the engine's progress and status to the page. PageHost turns the start and stop
 * requests into a real service lifecycle, and the engine records the events forwarded to it. Tests
 * can therefore inspect both the config file and what reached the engine.
 */
package com.zenreren.android.std.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.android.std.R;
import com.zenreren.android.std.activity.PageHost;
import com.zenreren.android.std.activity.WebviewActivityDownHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgrouterVpnServiceTest {

    private static final String START = "{\"eventType\":\"ipc-vpn-start\",\"start\":true}";
    /**
     * Asks for the Wi-Fi proxy. The two ports appear in the rendered config only while on Wi-Fi.
     */
    private static final String START_WITH_PROXY = "{\"eventType\":\"ipc-vpn-start\",\"start\":true,\"localWifiProxyEnabled\":true,"
            + "\"localHttpsProxyPort\":8443,\"localSocksProxyPort\":1080}";

    private Context app;
    private PageHost host;
    private File conf;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new PageHost();
        // The path the app writes the config to, which the tests read back.
        conf = new File(app.getFilesDir(), "ngrouter.conf_");
    }

    private void joinWifi() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private String confText() throws IOException {
        return new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
    }

    private String asset(String name) throws IOException {
        return new String(app.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    private boolean connected() {
        List<JsonObject> status = host.page("ipc-vpn-status");
        return status.get(status.size() - 1).get("connected").getAsBoolean();
    }

    @Test
    public void vpnStartCopiesTheConfAndConnects() throws IOException {
        host.send(START);
        assertEquals(asset("ngrouter.conf"), confText());
        // The config is left readable and writable by everyone.
        assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(conf.toPath())));
        assertNotNull(host.service());
        List<Integer> progress = new ArrayList<>();
        host.page("ipc-vpn-connecting-progress").forEach(event -> progress.add(event.get("progress").getAsInt()));
        // The engine reports 50 and then 100, and the service relays both in order.
        assertEquals(List.of(50, 100), progress);
        assertTrue(connected());

        host.send("{\"eventType\":\"ipc-vpn-status-query\"}");
        // A status query sends one more status event and changes nothing else.
        assertEquals(2, host.page("ipc-vpn-status").size());
        assertTrue(connected());
    }

    @Test
    public void vpnStartWithWifiProxyRendersTheProxyConfOnWifiOnly() throws IOException {
        host.send(START_WITH_PROXY);
        // Off Wi-Fi the proxy request is ignored and the plain config is copied.
        assertEquals(asset("ngrouter.conf"), confText());

        joinWifi();
        host.send(START_WITH_PROXY);
        String rendered = confText();
        // On Wi-Fi the address and each port fill the proxy lines.
        assertTrue(rendered, rendered.contains("https_proxy = 192.168.1.23:8443\nsocks_proxy = 192.168.1.23:1080"));
        assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(conf.toPath())));
        assertTrue(connected());
    }

    @Test
    public void proxyConfThatCannotBeWrittenSendsTheErrorAndStartsNothing() throws IOException {
        // A directory at the config path makes the write fail.
        assertTrue(conf.mkdirs());
        joinWifi();
        host.send(START_WITH_PROXY);
        // The failure reaches the page as the error_unkown_ip string, and no service starts.
        assertEquals(app.getString(R.string.error_unkown_ip), host.page("ipc-vpn-connect-error").get(0).get("message").getAsString());
        assertNull(host.service());
    }

    @Test
    public void vpnStartFalseStopsTheServiceAndSaysDisconnected() {
        host.send(START);
        host.send("{\"eventType\":\"ipc-vpn-start\",\"start\":false}");
        // The service is destroyed, and the last status says disconnected.
        assertNull(host.service());
        assertFalse(connected());
    }

    @Test
    public void forwardedEventsReachTheEngineWithEveryField() {
        String setup = "{\"eventType\":\"ipc-setup-ngrouter\",\"sid\":\"s1\",\"servers\":[{\"id\":\"7\",\"host\":\"a.example\"}],"
                + "\"rules\":[{\"domain\":\"x.example\",\"route\":\"proxy\"}],\"wifi\":true}";
        String change = "{\"eventType\":\"ipc-change-vpn-mode\",\"mode\":\"global\"}";
        host.send(setup);
        host.send(change);
        host.send(START);
        // Both events were sent before the service existed, yet they reach the engine in order
        // with every field intact. They are compared as parsed JSON, so field order does not
        // matter.
        List<String> received = host.service().engine.getReceived();
        assertEquals(JsonParser.parseString(setup), JsonParser.parseString(received.get(0)));
        assertEquals(JsonParser.parseString(change), JsonParser.parseString(received.get(1)));
        assertTrue(connected());
    }

    @Test
    public void stopVPNEventStopsTheVpnSideAndTellsThePage() {
        host.send(START);
        // The stop comes from the activity's handler rather than the page, and runHost then
        // carries out the stop request.
        new WebviewActivityDownHandler(host.activity).sendStopVPNEvent();
        host.runHost();
        assertNull(host.service());
        assertFalse(connected());
    }
}
