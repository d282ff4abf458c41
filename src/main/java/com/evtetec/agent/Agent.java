package com.evtetec.agent;

import com.evtetec.logging.EventLogger;

/**
 * The base of agents: init() once, then doWork() on each pass, with a status for whoever runs it.
 */
public abstract class Agent {

    /**
     * Null until a subclass sets it, so getStatus returns null before the first status is set.
     */
    protected String status = null;

    /**
     * getClass() gives the concrete subclass, so each agent logs under its own name.
     */
    protected EventLogger evl = EventLogger.getLogger(getClass());

    public abstract void init();

    public abstract void doWork();

    public String getStatus() {
        return status;
    }
}
