/*
 * Turns incoming JSON into the subclass whose type() matches its eventType, using one prototype
 * per type held in a static map built when the class loads. Every result keeps the received text,
 * so WebviewEvent.toJson can pass on fields that no class models.
 */
package com.alrilor.android.packet.event;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the event class registered for the JSON's eventType. A type with no class of its own
 * becomes a GenericEvent that reports the received type.
 */
public class WebviewEventDeserializer implements JsonDeserializer<WebviewEvent> {

    private static final Map<String, WebviewEvent> EVENTS = new HashMap<>();

    static {
        register(new VPNStartEvent());
        register(new RequestIgnoreBatteryOptimizationEvent());
        register(new PerAppsUpdateEvent());
        register(new IPCChangePerAppModeEvent());
        register(new PerAppsInfoEvent());
        register(new GotoBatteryOptimizationEvent());
        register(new UserStatusUpdateEvent());
        register(new IPCProxiesUpdateEvent());
        register(new IPCSetupNgrouterEvent());
        register(new StopVPNEvent());
        register(new VPNConnectingProgressEvent());
        register(new VPNStatusEvent());
        register(new VPNConnectErrorEvent());
    }

    /**
     * Keyed by type(); registering a second event with the same type replaces the first.
     */
    private static void register(WebviewEvent event) {
        EVENTS.put(event.type(), event);
    }

    @Override
    public WebviewEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // With no eventType, type is null; HashMap accepts a null key and finds nothing, so the
        // result is a GenericEvent with a null type.
        String type = object.has("eventType") ? object.get("eventType").getAsString() : null;
        WebviewEvent registered = EVENTS.get(type);
        // Deserializing as the concrete class matters: this adapter is registered for WebviewEvent
        // itself only, so Gson uses its reflective adapter here rather than calling back into this
        // method.
        WebviewEvent event = registered == null ? new GenericEvent(type) : context.deserialize(json, registered.getClass());
        event.json = object.toString();
        return event;
    }

    /**
     * An event that is only passed on; its type is the one it was received with.
     */
    public static class GenericEvent extends WebviewEvent {

        private final transient String type;

        public GenericEvent(String type) {
            this.type = type;
            setEventType(type);
        }

        @Override
        public String type() {
            return type;
        }

        @Override
        public GenericEvent newInstance() {
            return new GenericEvent(type);
        }
    }
}
