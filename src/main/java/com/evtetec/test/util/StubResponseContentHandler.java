/*
 * SAX handler that builds one StubResponseMessage from StubResponse XML. A StubResponse element
 * creates the message. The text between MessageData start and end tags becomes its message data.
 * Each Map* element is turned into a mapper and appended to the message's map list in document
 * order. Callers read the result with getStubResponseMessage after parsing, and call clearData
 * before reusing the handler. An exception inside any callback is logged, and parsing goes on with
 * the next event.
 */
package com.evtetec.test.util;

import com.evtetec.logging.SystemLogger;
import com.evtetec.test.message.StubResponseMessage;
import com.evtetec.test.message.map.MapDate;
import com.evtetec.test.message.map.MapGUID;
import com.evtetec.test.message.map.MapMessage;
import com.evtetec.test.message.map.MapProperties;
import com.evtetec.test.message.map.MapRandomNum;
import com.evtetec.test.message.map.MapValue;
import com.evtetec.test.message.map.Mapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StubResponseContentHandler extends DefaultHandler {
	
	private StubResponseMessage stubMessage;
	/**
	 * Non-null only between a MessageData start and end tag, so character data anywhere else is
	 * dropped.
	 */
	private StringBuffer msgData;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			// SAX may deliver one element's text in several chunks, so each chunk is appended
			// rather than assigned.
			if (msgData != null)
				msgData.append(ch, start, length);
	    } catch (Exception e) {
	    	SystemLogger.error("Error on characters: '" + new String(ch) + '\'', e);
	    }
  	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			if ("MessageData".equalsIgnoreCase(localName)) {
				// If MessageData closes before any StubResponse element was seen, stubMessage is
				// null and the resulting exception is caught and logged below.
				stubMessage.setMessageData(msgData.toString());
				msgData = null;
			}
		
	    } catch (Exception e) {
	    	SystemLogger.error("Error on end element: '" + localName + '\'', e);
	    }
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)	throws SAXException {
		
	    try {
			if ("StubResponse".equalsIgnoreCase(localName)) {
				stubMessage = new StubResponseMessage();
				
			} else if ("MessageData".equalsIgnoreCase(localName)) {
				msgData = new StringBuffer();
				
			} else if ("MapDate".equalsIgnoreCase(localName)) {
				MapDate mapDate = new MapDate();
				mapDate.setFormat(atts.getValue("format"));
				mapDate.setToXPath(atts.getValue("toXPath"));
				// The offset stays 0 when the attribute is missing or is not an integer: parseInt
				// throws for null or for text such as "abc", and the exception is swallowed.
				int offset = 0;
				try {
					String offsetStr = atts.getValue("offset");
					offset = Integer.parseInt(offsetStr);
				} catch (Exception ignore) { }
				mapDate.setOffset(offset);
				addRequestMapper(mapDate);
				
			} else if ("MapGUID".equalsIgnoreCase(localName)) {
				MapGUID mapGUID = new MapGUID();
				mapGUID.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapGUID);
				
			} else if ("MapProperties".equalsIgnoreCase(localName)) {
				MapProperties mapProps = new MapProperties();
				mapProps.setKey(atts.getValue("key"));
				mapProps.setPropsFile(atts.getValue("propsFile"));
				mapProps.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapProps);

			} else if ("MapMessage".equalsIgnoreCase(localName)) {
				MapMessage mapMsg = new MapMessage();
				mapMsg.setId(null);  // always map from the request
				mapMsg.setRequest(true);
				mapMsg.setIncludeChildren(parseBoolean(atts.getValue("includeChildren"), true));
				mapMsg.setAsChild(parseBoolean(atts.getValue("asChild"), false));
				mapMsg.setFromXPath(atts.getValue("fromXPath"));
				mapMsg.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapMsg);
				
			} else if ("MapRandomNum".equalsIgnoreCase(localName)) {
				MapRandomNum mapRNum = new MapRandomNum();
				mapRNum.setFormat(atts.getValue("format"));
				// A missing or non-numeric min or max makes parseDouble throw, so the outer catch
				// logs the error and this mapper is never added.
				mapRNum.setMin(Double.parseDouble(atts.getValue("min")));
				mapRNum.setMax(Double.parseDouble(atts.getValue("max")));
				mapRNum.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapRNum);
				
			} else if ("MapValue".equalsIgnoreCase(localName)) {
				MapValue mapValue = new MapValue();
				mapValue.setValue(atts.getValue("value"));
				mapValue.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapValue);
				
			}
	    } catch (Exception e) {
	    	SystemLogger.error("Error on element: " + localName + " -- " + atts, e);
	    }
	}

	public StubResponseMessage getStubResponseMessage() {
		return stubMessage;
	}

	/**
	 * Null or blank text gives the default. Other text is true only if it equals "true" ignoring
	 * case, so "yes" gives false.
	 */
	private boolean parseBoolean(String value, boolean defaultVal) {
		if ((value == null)
			|| (value.trim().length() == 0)) {
			return defaultVal;
		}
		return Boolean.valueOf(value).booleanValue();
	}

	/**
	 * A mapper that appears before the StubResponse element is silently dropped.
	 */
	protected void addRequestMapper(Mapper mapper) {
		if (stubMessage != null) {
			stubMessage.getMapList().add(mapper);
		}
	}

	/**
	 * Only the built message is reset. msgData is left as it is.
	 */
	public void clearData() {
		stubMessage = null;
	}
}
