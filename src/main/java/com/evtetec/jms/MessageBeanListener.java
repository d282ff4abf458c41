package com.evtetec.jms;

import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This class wraps an existing MessageListener object, keeping track of
 * whether it is active, how many messages it processed and how long
 * processing took.
 *
 */
public class MessageBeanListener implements MessageListener
{
    private static final EventLogger evl = EventLogger.getLogger(MessageBeanListener.class);

    /**
     * Stores the MessageListener object to be used when onMessage called.
     */
    private MessageListener msgListener = null;
    
    /**
     * Stores whether or not this instance is currently active
     */
    private volatile boolean active = false;
    
    /**
     * Stores the count of the messages processed
     */
    private volatile long count = 0;
    
    /**
     * Stores the StatusMessageIF object if the 
     * given MessageListener implements it.
     * Otherwise, this will be null.
     */
    private StatusMessageIF status = null;
    
    /**
     * Stores the time (long) that this MessageBeanListener's onMessage()
     * method was called for the current message.
     * When onMessage() finishes, this is reset to 0. This is a measure of
     * how long this bean has been "active", and can be used to find
     * "hung" threads.
     */
    private volatile long startTime = 0;

    /**
     *  Stores the time (long) how long it took to handle a message (how long
     *  the onMessage() method took in milliseconds).
     *  This is found by taking the difference between currentTimeMillis() at the
     *  end of the method, and the startTime
     */
    private volatile long lastExecutionDuration = 0;
    
    
    /**
     * Constructor requires MessageListener.
     * 
     * @param msgListener_ the MessageListener that should receive messages.
     */
    public MessageBeanListener(MessageListener msgListener_)
    {
        msgListener = msgListener_;
        if(msgListener instanceof StatusMessageIF)
        {
            status = (StatusMessageIF)msgListener;
        }
    }

    /**
     * This method called by the JMS listening implementation to inform
     * this class it has retrieved a message from the assigned channel.
     */
    public void onMessage(Message msg) 
    {
        try
        {
            // The start time is set before the active flag, so a monitor that sees active true
            // also sees a non-zero start.
            startTime = System.currentTimeMillis();
            active = true;
            // The count is incremented before delivery, so messages whose processing throws are
            // counted too.
            count++;
            msgListener.onMessage(msg);
        }
        catch (Throwable th)
        {
            // log the throwable instead of letting it propagate
            JmsException ee = new JmsException("Throwable caught during onMessage():", th);
            evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
        }
        finally
        {
            // Runs even after a failure, so the duration covers failed messages as well; resetting
            // the start time to 0 is what makes getActiveTime report idle.
            lastExecutionDuration = System.currentTimeMillis() - startTime;
            startTime = 0;
            active = false;
        }
    }

    /**
     * Returns whether this bean is currently processing a message.
     * @return true if a message is being processed.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Method implemented to determine count of messages processed
     * @return the count of messages processed
     */
    public long getCount()
    {
        return count;
    }

    /**
     * Method implemented by StatusMessageIF interface.
     * 
     * Returns the status of this MessageListener if it implements StatusMessageIF.
     * Otherwise, returns "Unknown".
     */
    public String getStatus()
    {
        return status == null ? "Unknown" : status.getStatusMessage();
    }
    
    /**
     * This method returns the amount of time that this MessageBeanListener has been
     * active in processing a message, in milliseconds, as determined by using
     * System.currentTimeMillis() and the start time. This is used by the 
     * refreshMessageBeanReaders() method in the {@link MessageBeanContainerFacade},
     * to find elapsed times greater than a threshold and reset/close those listeners.
     * 
     * @return long containing the millisecond amount of time spent actively processing
     * a message, or 0 if it's not active.
     */
    public long getActiveTime()
    {
        // The start time is read once into a local so a concurrent finally block resetting it to 0
        // cannot produce a huge elapsed value.
        long st = startTime;
        long elapsed = 0;
        if(st > 0)
        {
            elapsed = System.currentTimeMillis() - st;
        }
        return elapsed;
    }

    /**
     * Returns the startTime, which if 0, means that we are not actively 
     * working on a message.  How long we've been processing a message (active)
     * is found by taking {@link System#currentTimeMillis()} and subtracting the
     * startTime (which is set to currentTimeMillis() at the beginning of the listener), 
     * the difference we get is what we've been processing a message, in milliseconds.
     * 
     * @return currentTimeMillis() at the time of the beginning 
     * of the last message.
     */
    public long getStartTime()
    {
        return startTime;
    }
    
    /**
     * This returns the value of lastExecutionDuration which contains the number of
     * milliseconds the last onMessage() call took.  This is a measure of how
     * long it took to finish processing a message.
     * @return long value specifying milliseconds the last onMessage() call took.
     */
    public long getLastExecutionDuration()
    {
        return lastExecutionDuration;
    }
}
