/*
 * Static pass-throughs to one log4j logger named after SystemLogger, for messages with no owning
 * class; the private constructor keeps it from being instantiated.
 */
package com.evtetec.logging;

import org.apache.log4j.Logger;

/**
 * Static logging for the framework's own messages.
 */
public class SystemLogger {

    private static final Logger logger = Logger.getLogger(SystemLogger.class);

    private SystemLogger() {
    }

    public static void debug(String msg) {
        logger.debug(msg);
    }

    public static void warn(String msg) {
        logger.warn(msg);
    }

    public static void error(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
