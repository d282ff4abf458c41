/*
 * Holds an audit event as two ordered attribute maps, read from and written back to Xml where an
 * Event element contains TraceInfo and MessageInfo. unmarshal parses the whole stream through
 * DOMHelper and copies each child's attributes into a LinkedHashMap; toXml writes them back
 * through XmlWriter in the same order. A section that was absent stays null and is left out on
 * output. EventLogger.sendEvent(Event) logs the result of toXml.
 */
package com.evtetec.logging.audit;

import com.evtetec.exception.WrappedException;
import com.evtetec.xml.DOMHelper;
import com.evtetec.xml.XmlWriter;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An audit event: an Event element holding a TraceInfo and a MessageInfo, whose attributes are
 * kept in the order the parser gives them.
 */
public class Event implements Serializable {

    /**
     * Null when the section was not in the parsed Xml, and writeInfo then skips it; an empty map
     * instead writes an empty element such as <TraceInfo/>.
     */
    private Map traceInfo = null;
    private Map messageInfo = null;

    /**
     * Reads an Event element; any child element other than TraceInfo and MessageInfo is refused.
     */
    public static Event unmarshal(InputStream in) throws WrappedException {
        try {
            // The stream is read to its end and decoded with the platform default charset before
            // parsing.
            Element root = DOMHelper.createDomFromString(new String(in.readAllBytes())).getDocumentElement();
            if (!"Event".equals(root.getNodeName())) {
                throw new WrappedException("Not an Event: " + root.getNodeName(), ErrorCode.XML_PARSE_EXCEPTION);
            }
            Event event = new Event();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                // If a section appears twice, the later one replaces the earlier.
                if ("TraceInfo".equals(child.getNodeName())) {
                    event.traceInfo = readAttributes(child);
                } else if ("MessageInfo".equals(child.getNodeName())) {
                    event.messageInfo = readAttributes(child);
                } else {
                    throw new WrappedException("Unexpected element in Event: " + child.getNodeName(),
                                               ErrorCode.XML_PARSE_EXCEPTION);
                }
            }
            return event;
        } catch (WrappedException we) {
            throw we;
        } catch (Exception e) {
            throw new WrappedException("Error reading Event.", e, ErrorCode.XML_PARSE_EXCEPTION);
        }
    }

    private static Map readAttributes(Node node) {
        Map values = new LinkedHashMap();
        NamedNodeMap attrs = node.getAttributes();
        for (int a = 0; a < attrs.getLength(); a++) {
            // Values arrive with entities already resolved, and XmlWriter escapes them again when
            // toXml writes them out.
            values.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
        }
        return values;
    }

    public String toXml() {
        XmlWriter xw = XmlWriter.getInstance();
        xw.start("Event");
        writeInfo(xw, "TraceInfo", traceInfo);
        writeInfo(xw, "MessageInfo", messageInfo);
        xw.end("Event");
        return xw.toXml();
    }

    private void writeInfo(XmlWriter xw, String name, Map values) {
        if (values == null) {
            return;
        }
        xw.start(name);
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // The casts hold because readAttributes fills the maps only with String names and
            // values.
            xw.attribute((String) entry.getKey(), (String) entry.getValue());
        }
        xw.end(name);
    }
}
