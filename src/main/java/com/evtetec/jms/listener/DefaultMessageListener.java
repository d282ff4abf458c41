package com.evtetec.jms.listener;

import com.evtetec.exception.WrappedException;
import com.evtetec.jms.JmsReplier;
import com.evtetec.jms.MessageUtility;
import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;
import com.evtetec.util.PrintStack;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Abstract utility for jms listeners. Children need to implement the
 * 
 * process method.
 */
public abstract class DefaultMessageListener implements MessageListener {
    /**
     * Logger
     */
    private EventLogger log = EventLogger.getLogger(getClass());

    /**
     * Get text message from {@link MessageUtility#extractString(Message)} and
     * call {@link #process(String)}
     * for string response.
     * 
     * @param msgRQ
     *            Incoming message for processing.
     */
    public void onMessage(Message msgRQ) {
    	// Any exception from extracting, processing or replying is logged here and never rethrown,
    	// so the message gets no reply and the listener keeps running.
    	try {
    		String xmlRQ = MessageUtility.extractString(msgRQ);
	        String xmlRS = null;
	        try {
	            xmlRS = process(xmlRQ);
	        } catch (WrappedException we) {
	            // A WrappedException from process is not treated as a failure: its stack trace
	            // text becomes the reply body, so the caller still gets an answer.
	            xmlRS = PrintStack.getTraceString(we);
	        }
		    // Load reply and send msg
		    JmsReplier replier = new JmsReplier(msgRQ.getJMSReplyTo());
		    Message msgRS = replier.createTextMessage(xmlRS);
		    // The reply carries the request's message ID as its correlation ID so the sender can
		    // match it to the request.
		    msgRS.setJMSCorrelationID(msgRQ.getJMSMessageID());
		    replier.sendMessage(msgRS);
    	} catch (Exception e) {
    		log.sendException("Error processing message: ", EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, e, this, msgRQ, null);
    	}
    }

    /**
     * Process supplied string and return string response.
     * 
     * @param xmlString
     *            String to process.
     * @return Returns wrapped xml response.
     */
    public abstract String process(String xmlString) throws WrappedException;

}
