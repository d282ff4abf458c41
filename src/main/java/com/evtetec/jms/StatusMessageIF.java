package com.evtetec.jms;

/**
 * This interface defines the method implemented by
 * classes wanting to identify where in their process
 * they are with human readable messages.
 */
public interface StatusMessageIF
{
    /**
     * This method is implemented by classes wanting
     * to provide a status of where in their process
     * they are by returning human readable messages.
     * @return string human readable status message.
     */
    public String getStatusMessage();
}
