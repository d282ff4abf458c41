package com.evtetec.logging.audit;

/**
 * Tracks a message through the services that handle it; passed along with events and written
 * into their log lines.
 */
public class MessageTracker {
}
