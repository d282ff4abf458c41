package com.evtetec.util;

/**
 * Counts down a time budget from its creation.
 */
public class Timer {

    private long endTime;

    public Timer(long millis) {
        // Fixed from the wall clock at construction, so a clock change shifts the deadline.
        endTime = System.currentTimeMillis() + millis;
    }

    /**
     * The milliseconds left, never below 0.
     */
    public long getTimeRemaining() {
        // Example: Timer(5000) read after 6000 ms gives 0, not -1000.
        return Math.max(0, endTime - System.currentTimeMillis());
    }
}
