/*
 * Events name their wire type through type(), which senders copy into eventType before
 * serializing, and newInstance gives an empty object of the same class. The deserializer sets json
 * on every event it reads, and toJson then lays the current fields over that text.
 */
package com.alrilor.android.packet.event;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Base of every event exchanged with the web view and the VPN side. An event read from JSON keeps
 * the text it came from, so fields that its class does not model are passed on too.
 */
public abstract class WebviewEvent {

    private String eventType;
    transient String json;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * The text this event was read from, or null for an event built in code.
     */
    public String getJson() {
        return json;
    }

    /**
     * The received text with this event's own fields written over it, so values set since it was
     * read win and nothing else is lost.
     */
    public String toJson(Gson gson) {
        if (json == null) {
            return gson.toJson(this);
        }
        JsonObject merged = JsonParser.parseString(json).getAsJsonObject();
        // Example: received {"eventType":"t","x":1,"mode":"a"} with mode now "b" gives
        // {"eventType":"t","x":1,"mode":"b"}. A field that is now null is omitted by Gson, so it
        // keeps its received value.
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(this).getAsJsonObject().entrySet()) {
            merged.add(field.getKey(), field.getValue());
        }
        return merged.toString();
    }

    public abstract String type();

    public abstract WebviewEvent newInstance();
}
