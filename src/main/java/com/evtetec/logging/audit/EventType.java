/*
 * A closed set of event types compared by identity; EventLogger turns toString into a log4j level,
 * so renaming a constant changes the level its events are logged at.
 */
package com.evtetec.logging.audit;

/**
 * Type-safe event types.
 */
public class EventType {
    public static final EventType DEBUG = new EventType("DEBUG");
    public static final EventType INFO = new EventType("INFO");
    public static final EventType WARN = new EventType("WARN");
    public static final EventType EXCEPTION = new EventType("EXCEPTION");
    public static final EventType FATAL = new EventType("FATAL");

    private final String name;

    private EventType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
