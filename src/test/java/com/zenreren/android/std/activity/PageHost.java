/*
 * Drives WebviewActivity from a test. Page messages go into the bridge object registered on its
 * WebView, and the service intents the app starts and stops are turned into a Robolectric-built
 * VPN service lifecycle. Replies are read back from the activity's log. A test builds one host,
 * calls send for each page message and then queries page or logged. It calls runHost itself after
 * any step that starts or stops services outside send.
 */
package com.zenreren.android.std.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.android.std.service.NgrouterVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host around WebviewActivity under Robolectric: the page's side of the bridge, and the
 * VPN service that the app starts and stops, with the VPN permission granted.
 */
public class PageHost {

    public final WebviewActivity activity;
    private final WebviewActivity.Bridge bridge;
    /**
     * Null whenever no VPN service is alive. One controller is reused for every later start intent
     * until the service is destroyed.
     */
    private ServiceController<NgrouterVpnService> service;

    public PageHost() {
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so no consent activity is needed.
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.setupActivity(WebviewActivity.class);
        // The WebView is taken to be the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (WebviewActivity.Bridge) shadowOf(webView).getJavascriptInterface("AndroidBridge");
    }

    /** Sends one line of the page's JSON through the bridge, then does the host's part. */
    public void send(String json) {
        bridge.postMessage(json);
        runHost();
    }

    /** Starts and stops the services that the app asked for and runs what the main looper holds. */
    public void runHost() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(getMainLooper()).idle();
        // Each start intent is delivered as a start command, and the looper is idled after each
        // one so the work it posts runs before the next intent.
        for (Intent intent; (intent = app.getNextStartedService()) != null; shadowOf(getMainLooper()).idle()) {
            if (service == null) {
                service = Robolectric.buildService(NgrouterVpnService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        // Only one stop request is consumed per call.
        boolean stopped = app.getNextStoppedService() != null;
        // The service is torn down when the app stopped it or when it stopped itself.
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The running VPN service, or null. */
    public NgrouterVpnService service() {
        return service == null ? null : service.get();
    }

    /** The events of the given type that the app has sent to the page so far, oldest first. */
    public List<JsonObject> page(String eventType) {
        List<JsonObject> sent = new ArrayList<>();
        // Replies are recovered from the activity's log lines that carry the sendEventToWebview:
        // prefix, each holding one JSON event.
        for (String json : logged("sendEventToWebview:")) {
            JsonObject event = JsonParser.parseString(json).getAsJsonObject();
            if (eventType.equals(event.get("eventType").getAsString())) {
                sent.add(event);
            }
        }
        return sent;
    }

    /** The activity's log lines that start with prefix, without it. */
    public List<String> logged(String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebviewActivity")) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg.substring(prefix.length()));
            }
        }
        return lines;
    }
}
