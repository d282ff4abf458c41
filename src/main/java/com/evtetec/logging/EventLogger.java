/*
 * Turns event and exception calls into single log4j lines at the level the event type names, each
 * EventLogger bound to the log4j logger of one class. Every overload but sendEvent(Event) funnels
 * into log, which picks the level, skips all work when that level is disabled, and builds a line
 * from an optional code, message, data and tracker; the source argument is never written.
 * sendEvent(Event) instead writes the event's Xml at INFO.
 */
package com.evtetec.logging;

import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.Event;
import com.evtetec.logging.audit.EventType;
import com.evtetec.logging.audit.MessageTracker;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes events and exceptions through the log4j logger of the class it was made for.
 */
public class EventLogger {

    private Logger logger;

    private EventLogger(Class clazz) {
        logger = Logger.getLogger(clazz);
    }

    public static EventLogger getLogger(Class clazz) {
        // A new wrapper on every call and nothing is cached, but log4j hands back one logger per
        // class name, so wrappers for the same class write to the same logger.
        return new EventLogger(clazz);
    }

    public void sendEvent(String msg, EventType type, Object source) {
        log(msg, type, null, null, null, null);
    }

    public void sendEvent(String msg, EventType type, Object source, Object data, MessageTracker tracker) {
        log(msg, type, null, null, data, tracker);
    }

    public void sendEvent(Event event) {
        logger.info(event.toXml());
    }

    public void sendException(EventType type, ErrorCode code, Throwable t, Object source) {
        log(null, type, code, t, null, null);
    }

    public void sendException(EventType type, ErrorCode code, Throwable t, Object source, Object data,
                              MessageTracker tracker) {
        log(null, type, code, t, data, tracker);
    }

    public void sendException(String msg, EventType type, ErrorCode code, Throwable t, Object source) {
        log(msg, type, code, t, null, null);
    }

    public void sendException(String msg, EventType type, ErrorCode code, Throwable t, Object source,
                              Object data, MessageTracker tracker) {
        log(msg, type, code, t, data, tracker);
    }

    private void log(String msg, EventType type, ErrorCode code, Throwable t, Object data, MessageTracker tracker) {
        // DEBUG, INFO, WARN and FATAL are log4j level names; EXCEPTION falls back to ERROR.
        Level level = Level.toLevel(type.toString(), Level.ERROR);
        // Returning here, before the StringBuffer exists, keeps calls at disabled levels from
        // costing any string building.
        if (!logger.isEnabledFor(level)) {
            return;
        }
        StringBuffer line = new StringBuffer();
        // Example: code XML_PARSE_EXCEPTION, msg "bad", data 7 and no tracker give
        // "[XML_PARSE_EXCEPTION] bad data=7"; with no code and no message only the data and
        // tracker parts remain, each with its leading space, and all nulls give an empty line.
        if (code != null) {
            line.append('[').append(code).append("] ");
        }
        if (msg != null) {
            line.append(msg);
        }
        if (data != null) {
            line.append(" data=").append(data);
        }
        if (tracker != null) {
            line.append(" tracker=").append(tracker);
        }
        // t may be null, and log4j then writes the line without a stack trace.
        logger.log(level, line.toString(), t);
    }
}
