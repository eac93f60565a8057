/*
 * Runs the engine inside a VpnService and connects it to the activity through intents. ACTION_IPC
 * passes raw event JSON to the engine and stops everything on a StopVPNEvent. ACTION_START starts
 * the engine with this service as its callback, and each callback becomes an event that a report
 * broadcast carries back. The engine exists from onCreate and is stopped in onDestroy.
 */
package com.zenreren.android.std.service;

import android.content.Intent;
import android.net.VpnService;

import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.packet.event.VPNConnectErrorEvent;
import com.alrilor.android.packet.event.VPNConnectingProgressEvent;
import com.alrilor.android.packet.event.VPNStatusEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.packet.event.WebviewEventDeserializer;
import com.alrilor.android.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenreren.android.ngrouter.Ngrouter;
import com.zenreren.android.std.AlriLorApplication;

/**
 * The VPN side. ACTION_IPC hands an event's JSON to the engine (a setup sent before the start is
 * kept by it), ACTION_START starts the engine on the written config; the engine's reports go back
 * to the activity as ACTION_REPORT broadcasts limited to this package.
 */
public class NgrouterVpnService extends VpnService implements Ngrouter.Callback {

    public static final String ACTION_START = "com.zenreren.android.std.action.VPN_START";
    public static final String ACTION_IPC = "com.zenreren.android.std.action.IPC";
    public static final String ACTION_REPORT = "com.zenreren.android.std.action.VPN_REPORT";
    public static final String EXTRA_JSON = "json";

    static Logger logger = Logger.getLogger(NgrouterVpnService.class);

    private final Gson gson = new GsonBuilder().registerTypeAdapter(WebviewEvent.class, new WebviewEventDeserializer()).create();
    Ngrouter engine;

    @Override
    public void onCreate() {
        super.onCreate();
        engine = new Ngrouter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like an unknown action and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            // The config path is fixed, so whatever writes the config has to use the folder from
            // getExecutableDirectory and this file name.
            engine.start(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/ngrouter.conf_", this);
        } else if (ACTION_IPC.equals(action)) {
            String json = intent.getStringExtra(EXTRA_JSON);
            logger.d("toEngine:" + json);
            // Every message, a stop included, reaches the engine before the type check below.
            engine.send(json);
            // Parses only to test the class; unknown types give a GenericEvent and are simply
            // forwarded.
            if (gson.fromJson(json, WebviewEvent.class) instanceof StopVPNEvent) {
                engine.stop();
                stopSelf();
            }
        }
        // The system does not recreate the service after killing it, so no restart with a null
        // intent follows.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        engine.stop();
        super.onDestroy();
    }

    @Override
    public void onProgress(int progress) {
        report(new VPNConnectingProgressEvent(progress));
    }

    @Override
    public void onConnected() {
        report(new VPNStatusEvent(true));
    }

    @Override
    public void onStopped() {
        report(new VPNStatusEvent(false));
    }

    @Override
    public void onError(String message) {
        report(new VPNConnectErrorEvent(message));
    }

    private void report(WebviewEvent event) {
        event.setEventType(event.type());
        String json = gson.toJson(event);
        logger.d("fromEngine:" + json);
        // setPackage limits delivery to this app's receivers, which is where the activity
        // registers for ACTION_REPORT.
        sendBroadcast(new Intent(ACTION_REPORT).setPackage(getPackageName()).putExtra(EXTRA_JSON, json));
    }
}
