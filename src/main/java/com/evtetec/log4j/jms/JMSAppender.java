/*
 * A log4j appender that formats each logging event with its layout and sends the text as a JMS
 * text message through a JmsWriter named by jmsDefName; exceptions are caught and reported to
 * SystemLogger instead of reaching the logging caller.
 */
package com.evtetec.log4j.jms;

import com.evtetec.jms.JmsWriter;
import com.evtetec.logging.SystemLogger;

import javax.jms.TextMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class JMSAppender extends AppenderSkeleton {


    private String jmsDefName = null;


    protected void append(LoggingEvent le) {

        String logMsg = "";
        try {

            logMsg = getLayout().format(le);

            // A new JmsWriter is built for each event from the current jmsDefName, so a call to
            // setJmsDefName takes effect on the next appended event.
            JmsWriter jmsWriter = new JmsWriter(jmsDefName);
            TextMessage msg = jmsWriter.createTextMessage(logMsg);
            jmsWriter.sendMessage(msg);

        } catch (Exception e) {
            SystemLogger.error("Error logging message to JMS: " + logMsg, e);
        }


    }


    public boolean requiresLayout() {
        // True tells log4j this appender needs a layout; append calls getLayout().format without
        // checking for null.
        return true;
    }

    public void close() {
    }


    // getters / setters

    public String getJmsDefName() {
        return jmsDefName;
    }

    public void setJmsDefName(String jmsDefName) {
        this.jmsDefName = jmsDefName;
    }
}
