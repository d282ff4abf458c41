package com.evtetec.jms;

/**
 * This class simply represents information used to describe
 * a pooled message bean.
 * 
 *
 */
public class MessageBeanInfo
{
    /**
     * Stores the active state of this message bean.
     * True if currently processing a message.
     */
    private boolean active = false;

    /**
     * Stores the connected state of this message bean.
     * False if its connection has close (error or by choice).
     */
    private boolean connected = false;

    /**
     * Stores the number of messages processed by this beans.
     */
    private long count = 0;

    /**
     * Stores a human readable status message.
     */
    private String status = null;

    /**
     * Stores the time (millis) this bean has been processing
     * its current message, or 0 if it is not active.
     */
    private long activeTime = 0;

    /**
     * Stores the duration of the last message processed 
     * This is the measure of how long it took to process
     * the message from start to finish.
     */
    private long lastActiveDuration = 0;

    
    /**
     * Constructor
     */
    public MessageBeanInfo()
    {
    }

    /**
     * Returns whether this bean is actively receiving messages.
     * @return boolean indicating active state.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Sets the active state of this bean to property to given value.
     * @param active_ the new value of the property.
     */
    public void setActive(boolean active_)
    {
        this.active = active_;
    }

    /**
     * Returns the connected state of this bean. 
     * @return boolean indicating connected status.
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Sets the connected state of this bean to property to given value.
     * @param connected_ the new value of the property.
     */
    public void setConnected(boolean connected_)
    {
        this.connected = connected_;
    }

    /**
     * Returns the number of messages this bean has processed.
     * @return long representing the number of msgs processed.
     */
    public long getCount()
    {
        return count;
    }

    /**
     * Sets the count of this bean to property to given value.
     * @param count_ the new value of the property.
     */
    public void setCount(long count_)
    {
        this.count = count_;
    }

    /**
     * Returns the time active (processing messages)
     * in milliseconds
     * @return long of active time in milliseconds.
     */
    public long getActiveTime()
    {
        return activeTime;
    }

    /**
     * Returns a human readable status message.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the active time this bean has processed messages
     * in milliseconds.
     * @param activeTime_ the new value of the property.
     */
    public void setActiveTime(long activeTime_)
    {
        this.activeTime = activeTime_;
    }

    /**
     * Sets the status message of this bean
     * @param status_ the new value of the property.
     */
    public void setStatus(String status_)
    {
        this.status = status_;
    }

    /**
     * Get the message processing time of the last processed
     * message.
     * @return long of millisecs the time it took to last process
     * a message.
     */
    public long getLastActiveDuration()
    {
        return lastActiveDuration;
    }

    /**
     * Set the message processing time of the last processed
     * message.
     * @param lastActiveDuration_ the value of the property;
     * time in millisecs it took to process last message.
     */
    public void setLastActiveDuration(long lastActiveDuration_)
    {
        this.lastActiveDuration = lastActiveDuration_;
    }

}
