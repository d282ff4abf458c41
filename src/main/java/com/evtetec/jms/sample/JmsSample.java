package com.evtetec.jms.sample;

import com.evtetec.jms.JmsException;
import com.evtetec.jms.JmsReplier;
import com.evtetec.jms.JmsReplyReader;
import com.evtetec.jms.JmsWriter;
import com.evtetec.jms.MessageUtility;
import com.evtetec.util.Timer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Various methods for using JMS classes. These methods are intended to
 * 
 * demonstrate various ways to use JMS client code.
 */
public class JmsSample {
    // ////////////////////////////////////////////////////
    // Static/Final Variables
    // ////////////////////////////////////////////////////
    /** The global instance of the timeout for below method. */
    private static final int SAMPLE_TIMEOUT = 60 * 1000;

    // ////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////
    public JmsSample() {
    }

    // ////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////
    /**
     * Send xml request and return xml response. Simplest use of JMS classes. No
     * 
     * consideration made to timing. No logs or monitors are used. Method simply
     * returns result string.
     * 
     * @param xmlRQ
     *            Request string to transmit.
     * @return Returns result xml string.
     * @throws JmsException
     *             Thrown on jms exceptions.
     */
    public String sendXmlRQ(String xmlRQ) throws JmsException {
        String xmlRS = null;
        JmsWriter writer = new JmsWriter("MY_DEF_NAME");
        // Load and send text msg
        TextMessage msgRQ = writer.createTextMessage(xmlRQ);
        // This blocks for the reply for at most SAMPLE_TIMEOUT, which is 60 * 1000 = 60000 ms.
        Message msgRS = writer.sendMessage(msgRQ, SAMPLE_TIMEOUT);
        xmlRS = MessageUtility.extractString(msgRS);
        return xmlRS;
    }

    /**
     * Send an array of xml request and return array of xml response. This
     * example shows how to use a timeout across multiple JMS calls. Once again,
     * 
     * no logs or monitors are used. Method simply returns result string list.
     * 
     * @param xmlRQ
     *            Array of request strings to transmit.
     * @return Returns array of result xml strings.
     * @throws JmsException
     *             Thrown on jms exceptions.
     */
    public String[] sendXmlRQ(String[] xmlRQ) throws JmsException {
        String[] xmlRS = new String[xmlRQ.length];
        JmsReplyReader[] readers = new JmsReplyReader[xmlRQ.length];
        JmsWriter writer = new JmsWriter("MY_DEF_NAME");
        // Load, send and start reply for all transmissions.
        for (int i = 0; i < xmlRQ.length; i++) {
            TextMessage msgRQ = writer.createTextMessage(xmlRQ[i]);
            // All requests are sent before any reply is read, so the replies can be handled in
            // parallel on the other side.
            readers[i] = writer.sendMessageCreateReplyReader(msgRQ);
        }
        // The timer starts only after every send, so the 60 s budget covers reading the replies,
        // not sending the requests.
        Timer timer = new Timer(SAMPLE_TIMEOUT);
        // Read all replies within the shared timeout.
        for (int i = 0; i < readers.length; i++) {
            // Each read waits only for whatever time is left, so the whole loop ends within one
            // shared 60 s budget and not 60 s per reply.
            Message msgRS = readers[i].readReply(timer.getTimeRemaining());
            xmlRS[i] = MessageUtility.extractString(msgRS);
        }
        return xmlRS;
    }

    /**
     * A guide of how to set up a message listener.
     * 
     * @param msgRQ
     *            Message requesting processing.
     * @throws JmsException
     *             Thrown on jms exceptions.
     */
    public void onMessage(Message msgRQ) throws JmsException, JMSException {
        // Extract xm request string
        String xmlRQ = MessageUtility.extractString(msgRQ);
        // Process msgRQ data.
        String xmlRS = process(xmlRQ);
        // Load reply and send msg
        JmsReplier replier = new JmsReplier(msgRQ.getJMSReplyTo());
        Message msgRS = replier.createTextMessage(xmlRS);
        // The reply carries the request's message ID as its correlation ID so the sender can match
        // it to the request.
        msgRS.setJMSCorrelationID(msgRQ.getJMSMessageID());
        replier.sendMessage(msgRS);
    }

    /**
     * Provide XML response given request.
     * 
     * @param xmlRQ
     *            Request string to process.
     * @return Returns string xml response.
     */
    private String process(String xmlRQ) {
        // DO something with request here and return the result.
        return null;
    }

}
