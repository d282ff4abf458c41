/*
 * Receives JMS messages and turns them into Event objects that are passed to the EventLogger's
 * sendEvent. onMessage sends an ObjectMessage's payload straight to the private persistMessage. A
 * TextMessage's text goes to the public persistMessage(String), which unmarshals it with
 * createEventObject. If the XML does not unmarshal, translateR1toR2 rewrites
 * TransactionInfo/TraceInfo and EventInfo elements into TraceInfo and MessageInfo elements, and
 * unmarshalling is tried once more. Errors caught along these paths are reported through
 * evl.sendException rather than thrown to the JMS provider.
 */
package com.evtetec.log4j.jms;

import com.evtetec.exception.WrappedException;
import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.Event;
import com.evtetec.logging.audit.EventType;
import com.evtetec.xml.DOMHelper;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is MDB for the JMSAppender.
 */
public class LogMessageBean implements MessageListener {


    /**
     * Set once in the constructor; every persisted Event and every reported error in this class
     * goes through it.
     */
    private EventLogger evl = null;


    /**
     * Public constructor.
     */
    public LogMessageBean() {
        evl = EventLogger.getLogger(this.getClass());
    }


    /**
     * Implements <i>onMessage</i> for the MessageListener interface; expects
     * to receive either a TextMessage (unmarshalled into an Event object for
     * persistence) or an ObjectMessage.
     * For an ObjectMessage, the <i>getObject()</i> will return a Serializable
     * object, which will need to be an Event object to be persisted.
     */
    public void onMessage(Message msg) {

        // Routing is by message type: object payloads skip XML parsing, text payloads are parsed
        // as Event XML, and any other type is only reported.
        if (msg instanceof ObjectMessage) {

            try {

                ObjectMessage objMsg = (ObjectMessage) msg;
                Serializable obj = objMsg.getObject();

                // persist object
                persistMessage(obj);


            } catch (Exception e) {
                WrappedException ee = new WrappedException(
                        "Error retrieving Object from Object Message.",
                        e,
                        ErrorCode.MESSAGING_EXCEPTION
                );
                evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
            }

        } else if (msg instanceof TextMessage) {

            String strMsg = null;
            // If getText fails, strMsg stays null and is still handed to persistMessage below;
            // only a non-null Event from createEventObject is passed on.
            try {
                TextMessage txtMsg = (TextMessage) msg;
                strMsg = txtMsg.getText();
            } catch (Exception e) {
                WrappedException ee = new WrappedException(
                        "Error retrieving String from Text Message: " + msg.toString(),
                        e,
                        ErrorCode.MESSAGING_EXCEPTION
                );
                evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
            }
            persistMessage(strMsg);

        } else {

            WrappedException ee = new WrappedException(
                    "Retrieving Non Object or Text Message from Queue: " + msg.toString(),
                    ErrorCode.MESSAGING_EXCEPTION
            );
            evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);

        }

    }


    public void persistMessage(String xmlData) {

        // createEventObject returns null when neither the raw XML nor its translated form
        // unmarshals, and then nothing is sent.
        Event e = createEventObject(xmlData);
        if (e != null) {
            persistMessage(e);
        }
    }

    /**
     * Receives the Serializable from an ObjectMessage and the Event from createEventObject; their
     * static types select this overload rather than the String one. Only Event instances reach
     * sendEvent, and any other object is reported as unrecognized.
     */
    private void persistMessage(Object msgObject) {

        try {

            if (msgObject instanceof Event) {

                Event event = (Event) msgObject;

                evl.sendEvent(event);

            } else {
                WrappedException ee = new WrappedException(
                        "Unrecognized Object received into LogMessageListener: " + msgObject.toString(),
                        ErrorCode.MESSAGING_EXCEPTION
                );
                evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
            }

        } catch (Exception e) {
            WrappedException ee = new WrappedException(
                    "Error persisting logging Object from Message: " + msgObject.toString(),
                    e,
                    ErrorCode.MESSAGING_EXCEPTION
            );
            evl.sendException(EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
        }


    }

    public Event createEventObject(String xmlData) {

        Event event = null;

        try {
            // getBytes uses the platform default charset, so the bytes fed to unmarshal depend on
            // that setting.
            ByteArrayInputStream xmlIn = new ByteArrayInputStream(xmlData.getBytes());
            event = Event.unmarshal(xmlIn);

        } catch (Throwable th) {
            // The first unmarshal failed: a warning carrying the raw XML is logged, then the text
            // is rewritten from R1 to R2 and parsed exactly once more.
            evl.sendException("Could not parse input Xml.. trying to " +
                    "translate to R2:", EventType.WARN, ErrorCode.XML_PARSE_EXCEPTION, th, this, xmlData, null);
            String newXmlData = translateR1toR2(xmlData);

            try {
                ByteArrayInputStream xmlIn = new ByteArrayInputStream(newXmlData.getBytes());
                event = Event.unmarshal(xmlIn);

            } catch (Throwable t) {
                evl.sendException("Could not parse input Xml:",
                        EventType.EXCEPTION, ErrorCode.XML_PARSE_EXCEPTION, t, this, newXmlData, null);
            }

        }

        // Null when both attempts fail, which persistMessage(String) treats as nothing to send.
        return event;

    }


    /**
     * Replaces the first TransactionInfo element, or the first TraceInfo when no TransactionInfo
     * exists, with a new TraceInfo, and the first EventInfo with a new MessageInfo. Only the
     * attributes copied below carry over; other attributes and any child nodes of the replaced
     * elements are dropped, and a missing source attribute is written as an empty one because DOM
     * getAttribute returns an empty string for it. On any failure the input text is returned
     * unchanged.
     */
    private String translateR1toR2(String xmlData) {

        try {
            Document doc = DOMHelper.createDomFromString(xmlData);

            // TransactionInfo -> TraceInfo
            Node event = null;
            Element transInfo = (Element) XPathAPI.selectSingleNode(doc, "//*/TransactionInfo");
            if (transInfo == null) {
                transInfo = (Element) XPathAPI.selectSingleNode(doc, "//*/TraceInfo");
            }

            if (transInfo != null) {

                Element traceInfo = doc.createElement("TraceInfo");
                traceInfo.setAttribute("componentId", transInfo.getAttribute("componentId"));
                traceInfo.setAttribute("bpId", transInfo.getAttribute("bpId"));
                traceInfo.setAttribute("bpStep", transInfo.getAttribute("bpStep"));
                // A TraceInfo that already has the R2 names keeps them.
                traceInfo.setAttribute("nodeName", transInfo.hasAttribute("wasNode")
                        ? transInfo.getAttribute("wasNode") : transInfo.getAttribute("nodeName"));
                // wasApp takes precedence over appName when both are present, e.g. wasApp="a1"
                // with appName="a2" yields appName="a1"; nodeName is chosen from wasNode the same
                // way.
                traceInfo.setAttribute("appName", transInfo.hasAttribute("wasApp")
                        ? transInfo.getAttribute("wasApp") : transInfo.getAttribute("appName"));

                // Inserting before the old element and then removing it keeps the replacement at
                // the same position among its siblings.
                event = transInfo.getParentNode();
                event.insertBefore(traceInfo, transInfo);
                event.removeChild(transInfo);
            }

            // EventInfo -> MessageInfo
            Element eventInfo = (Element) XPathAPI.selectSingleNode(doc, "//*/EventInfo");
            if (eventInfo != null) {

                Element msgInfo = doc.createElement("MessageInfo");
                msgInfo.setAttribute("messageId", eventInfo.getAttribute("messageId"));
                msgInfo.setAttribute("conversationId", eventInfo.getAttribute("conversationId"));
                msgInfo.setAttribute("serviceName", eventInfo.getAttribute("serviceName"));
                msgInfo.setAttribute("serviceType", eventInfo.getAttribute("serviceType"));
                msgInfo.setAttribute("action", eventInfo.getAttribute("action"));
                msgInfo.setAttribute("timestamp", eventInfo.getAttribute("timestamp"));
                msgInfo.setAttribute("from", eventInfo.getAttribute("from"));

                event = eventInfo.getParentNode();
                event.insertBefore(msgInfo, eventInfo);
                event.removeChild(eventInfo);

            }


            return DOMHelper.toXml(doc);

        } catch (Throwable th) {

            evl.sendException("Could not translate R1 to R2...:", EventType.WARN,
                    ErrorCode.XML_PARSE_EXCEPTION, th, this, xmlData, null);
            // Returning the untouched input lets createEventObject still make its second parse
            // attempt, which then sees the same text as the first.
            return xmlData;
        }

    }


}
