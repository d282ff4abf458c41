/*
 * Answers text messages that carry a reply-to destination by sending the text back wrapped in a
 * REPLY element. Each reply is correlated to the request's message ID. Messages with no reply-to,
 * and any message that is not text, are only logged at debug level. Exceptions are logged rather
 * than rethrown.
 */
package com.evtetec.jms;

import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * This class simply implements the MessageListener interface, and is
 * used as a sample client which gets started by a MessageBeanContainer.
 */
public class MessageBeanSample implements MessageListener
{
    private static final EventLogger log = EventLogger.getLogger(MessageBeanSample.class);

    public void onMessage(Message msg)
    {
        try
        {
            log.sendEvent("onMessage: "+msg, EventType.DEBUG, this);
            
            if (msg instanceof TextMessage)
            {
                TextMessage tMsg = (TextMessage) msg;

                Destination replyTo = tMsg.getJMSReplyTo();

                if (replyTo != null)
                {
                    // A new replier is built for each message, aimed at that request's reply-to
                    // destination.
                    JmsReplier jmsReplier = new JmsReplier(replyTo);

                    String xmlData = tMsg.getText();

                    // For example, "<a/>" becomes "<REPLY><a/></REPLY>"; the text is neither
                    // parsed nor escaped.
                    TextMessage reply = jmsReplier.createTextMessage("<REPLY>" + xmlData + "</REPLY>");

                    // The request's message ID becomes the reply's correlation ID, so the
                    // requester can match the reply to its request.
                    reply.setJMSCorrelationID(tMsg.getJMSMessageID());

                    jmsReplier.sendMessage(reply);

                    log.sendEvent("Sent Reply message to: " + tMsg.getJMSReplyTo(), 
                        EventType.DEBUG, this);
                }
                else
                {
                    log.sendEvent("No Reply To Specified.", EventType.DEBUG, this);
                }
            }
            else
            {
                // Non-text messages, including BytesMessage, get no reply.
                log.sendEvent("Non-Text Message Received by Message Bean Sample: "+msg.toString(), 
                    EventType.DEBUG, this);
            }
        }
        catch(Exception e)
       {
            log.sendException("Exception in MessageBeanSample : ", 
                EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, e, this);
        }
    }
}
