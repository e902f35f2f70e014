package com.lorbevia.dsi.cia.em;

import com.lorbevia.dsi.cia.CIALogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's event: it carries its name, type and message, logs them and keeps
 * the values stored on it.
 */
public class CIAEvent {
    public static final String EVENT_KEY_ID_RESULTNTT = "ID_RESULTNTT";

    private final String name;
    private final String eventType;
    private final String message;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public CIAEvent(String name, String eventType, String message) {
        this.name = name;
        this.eventType = eventType;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void logEvent() {
        CIALogger.getLogger(CIAEvent.class).info(eventType + " '" + name + "': " + message + " " + values);
    }

    public void storeValue(String key, String value) {
        values.put(key, value);
    }
}
