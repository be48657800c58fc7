/*
 * Carries one event, made of its EventType and an optional payload object that the single-argument
 * constructor leaves null. EventType names Wi-Fi state changes, downloads and error kinds.
 */
package com.evnorio.freewificonnect.ninegame.event;

public class Event {

    private EventType type;
    private Object payload;

    public Event(EventType type) {
        this(type, null);
    }

    public Event(EventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public EventType getType() {
        return type;
    }

    public enum EventType {
        WIFI_ENABLED,
        WIFI_DISABLED,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED,
        WIFI_SUPPLICANT_STATE_CHANGE,
        ERROR,
        WIFI_DOWNLOADED,
        ADDRESS_ERROR,
    }
}
