/*
 * Outgoing only: setVer fills ver, which Gson writes under that name, and type() gives the
 * eventType stamped on before sending.
 */
package com.alrilor.android.packet.event;

/**
 * The app's version name, sent to the web view after a ping.
 */
public class IPCVersionEvent extends WebviewEvent {

    public static final String EVENT_TYPE = "ipc-version";

    private String ver;

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public IPCVersionEvent newInstance() {
        return new IPCVersionEvent();
    }
}
