/*
 * Hosts the page and routes events both ways. Page messages arrive through Bridge.postMessage and
 * go to WebviewActivityDownHandler. sendIPCMessageEvent forwards an event to NgrouterVpnService as
 * an ACTION_IPC intent, and the service's ACTION_REPORT broadcasts are parsed, tracked for
 * connection state and passed to the page through onIPCEvent. Two request codes share
 * onActivityResult: one for the VPN consent screen, which starts the service, and one for any
 * other screen, which runs a stored callback.
 */
package com.zenreren.android.std.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.alrilor.android.packet.event.PerAppCountEvent;
import com.alrilor.android.packet.event.VPNConnectErrorEvent;
import com.alrilor.android.packet.event.VPNStatusEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.packet.event.WebviewEventDeserializer;
import com.alrilor.android.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenreren.android.std.R;
import com.zenreren.android.std.service.NgrouterVpnService;

/**
 * The app's screen: a web view whose page talks to the app through the "AndroidBridge" object and
 * hears back through its onIPCEvent function. Events for the VPN side go to NgrouterVpnService,
 * whose reports come back as broadcasts limited to this package.
 */
public class WebviewActivity extends Activity {

    static Logger logger = Logger.getLogger(WebviewActivity.class);

    private static final int REQUEST_VPN_PERMISSION = 1;
    private static final int REQUEST_ANSWER = 2;

    /**
     * Uses the same deserializer as the service, so reports come back as their own classes and
     * unknown ones as GenericEvent.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(WebviewEvent.class, new WebviewEventDeserializer()).create();
    private WebView webView;
    private WebviewActivityDownHandler downHandler;
    /**
     * Cached from the latest status report; it is volatile because the main thread writes it and
     * other threads may read it.
     */
    private volatile boolean vpnConnected;
    /**
     * Holds only one pending callback: a second startActivityForResult with a Runnable before the
     * first answer replaces it.
     */
    private Runnable onAnswer;

    private final BroadcastReceiver vpnReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds the JSON that NgrouterVpnService.report wrote.
            WebviewEvent event = gson.fromJson(intent.getStringExtra(NgrouterVpnService.EXTRA_JSON), WebviewEvent.class);
            if (event instanceof VPNStatusEvent) {
                vpnConnected = ((VPNStatusEvent) event).isConnected();
            }
            sendEventToWebview(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downHandler = new WebviewActivityDownHandler(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "AndroidBridge");
        setContentView(webView);
        IntentFilter filter = new IntentFilter(NgrouterVpnService.ACTION_REPORT);
        // RECEIVER_NOT_EXPORTED exists from Android 13 on and keeps other apps from delivering to
        // this receiver; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(vpnReportReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(vpnReportReceiver, filter);
        }
        webView.loadUrl(getString(R.string.webview_url));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(vpnReportReceiver);
        super.onDestroy();
    }

    class Bridge {
        @JavascriptInterface
        public void postMessage(String jsonData) {
            // The WebView calls this on a background thread, not the main thread, so anything done
            // with views from here has to go through the main thread.
            downHandler.webviewReceive(jsonData);
        }
    }

    public void sendEventToWebview(WebviewEvent event) {
        event.setEventType(event.type());
        String json = event.toJson(gson);
        logger.d("sendEventToWebview:" + json);
        // Gson writes the JSON as a quoted, escaped string literal, so the page's onIPCEvent
        // receives a string to parse, not an object.
        String script = "onIPCEvent(" + gson.toJson(json) + ")";
        // evaluateJavascript has to run on the main thread, while this method can be called from
        // the bridge or from the receiver.
        runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    /**
     * An event read from the page goes on as the text it came in.
     */
    public void sendIPCMessageEvent(WebviewEvent event) {
        event.setEventType(event.type());
        // A read event goes out as its received text, so setEventType above changes only events
        // that were built in code.
        String json = event.getJson() != null ? event.getJson() : gson.toJson(event);
        logger.d("sendIPCMessageEvent:" + json);
        startService(new Intent(this, NgrouterVpnService.class).setAction(NgrouterVpnService.ACTION_IPC).putExtra(NgrouterVpnService.EXTRA_JSON, json));
    }

    /**
     * Asks for the VPN permission when it is not granted yet; the VPN starts once it is.
     */
    public void startService() {
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION);
        } else {
            // Permission is already granted, so the consent path is reused with a success result.
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    /**
     * Starts a system screen and runs onAnswer when the user leaves it, whatever the answer.
     */
    public void startActivityForResult(Intent intent, Runnable onAnswer) {
        this.onAnswer = onAnswer;
        startActivityForResult(intent, REQUEST_ANSWER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_PERMISSION && resultCode == RESULT_OK) {
            startService(new Intent(this, NgrouterVpnService.class).setAction(NgrouterVpnService.ACTION_START));
        }
        // Runs on any result code, cancel included, and then clears the callback so it runs only
        // once.
        if (requestCode == REQUEST_ANSWER && onAnswer != null) {
            onAnswer.run();
            onAnswer = null;
        }
    }

    public void stopService() {
        stopService(new Intent(this, NgrouterVpnService.class));
    }

    public void sendCurrentVPNStatus() {
        sendEventToWebview(new VPNStatusEvent(vpnConnected));
    }

    public void sendVPNDisconnected() {
        vpnConnected = false;
        sendEventToWebview(new VPNStatusEvent(false));
    }

    public void sendIPCVPNConnectErrorMessage(String message) {
        sendEventToWebview(new VPNConnectErrorEvent(message));
    }

    public void sendPerAppCountEvent(String mode, String count) {
        sendEventToWebview(new PerAppCountEvent(mode, count));
    }

    public void clearWebViewStorage() {
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
        webView.clearCache(true);
    }
}
