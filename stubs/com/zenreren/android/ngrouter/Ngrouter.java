/*
 * Stand-in for the ngrouter VPN engine, which is outside code and not to be had here. It moves no
 * traffic and opens no tunnel: start reads the config and reports progress and connected (or an
 * error when the config cannot be read), send keeps every event it is given, stop reports stopped.
 */
package com.zenreren.android.ngrouter;

import android.net.VpnService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Ngrouter {

    public interface Callback {
        void onProgress(int progress);

        void onConnected();

        void onStopped();

        void onError(String message);
    }

    private final Callback callback;
    private final List<String> received = new ArrayList<>();
    private boolean running;

    public Ngrouter(Callback callback) {
        this.callback = callback;
    }

    /**
     * The real engine builds its tunnel through service; the stand-in only checks the config.
     */
    public void start(String confPath, VpnService service) {
        // Only a readable file is required here: its contents are never parsed, and service goes
        // unused.
        try {
            Files.readAllBytes(Paths.get(confPath));
        } catch (IOException e) {
            callback.onError("cannot read " + confPath);
            return;
        }
        callback.onProgress(50);
        running = true;
        callback.onProgress(100);
        callback.onConnected();
    }

    public void send(String json) {
        received.add(json);
    }

    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        if (running) {
            running = false;
            callback.onStopped();
        }
    }
}
