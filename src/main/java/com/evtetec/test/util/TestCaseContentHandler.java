/*
 * SAX handler that builds a TestCaseRQ from test case XML. The TestCaseRQ element starts the case.
 * Each TestMessage element is appended to the case and becomes the current message, and
 * TestMessageData text is gathered into that message. Map* elements become mappers and Verify*
 * elements become verifiers. These go to the current TestMessage, or to the test case itself when
 * no TestMessage has started. Exceptions in a callback are logged and parsing continues.
 * updateTestMessageResult separately copies a MessageId attribute from a result's request into the
 * result.
 */
package com.evtetec.test.util;

import com.evtetec.logging.SystemLogger;
import com.evtetec.test.message.TestCaseRQ;
import com.evtetec.test.message.TestMessage;
import com.evtetec.test.message.TestMessageResult;
import com.evtetec.test.message.map.MapDate;
import com.evtetec.test.message.map.MapGUID;
import com.evtetec.test.message.map.MapMessage;
import com.evtetec.test.message.map.MapProperties;
import com.evtetec.test.message.map.MapRandomNum;
import com.evtetec.test.message.map.MapValue;
import com.evtetec.test.message.map.Mapper;
import com.evtetec.test.message.verify.Verifier;
import com.evtetec.test.message.verify.VerifyContents;
import com.evtetec.test.message.verify.VerifyCount;
import com.evtetec.test.message.verify.VerifyEquals;
import com.evtetec.test.message.verify.VerifyExists;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TestCaseContentHandler extends DefaultHandler {
	
	private TestCaseRQ testCase;
	/**
	 * Holds the latest TestMessage. No end-tag handler clears it, so mappers and verifiers that
	 * follow a closed TestMessage still attach to it until another TestMessage starts or clearData
	 * runs.
	 */
	private TestMessage testMessage;
	/**
	 * Non-null only inside a TestMessageData element.
	 */
	private StringBuffer msgData;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			// Text may arrive in several chunks, so each chunk is appended.
			if (msgData != null)
				msgData.append(ch, start, length);
	    } catch (Exception e) {
	    	SystemLogger.error("Error on characters: '" + new String(ch) + '\'', e);
	    }
  	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			if ("TestMessageData".equalsIgnoreCase(localName)) {
				// The data goes to the latest TestMessage. If none has started, the exception is
				// caught and logged.
				testMessage.setTestMessageData(msgData.toString());
				msgData = null;
			}
		
	    } catch (Exception e) {
	    	SystemLogger.error("Error on end element: '" + localName + '\'', e);
	    }
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)	throws SAXException {
		
	    try {
			if ("TestCaseRQ".equalsIgnoreCase(localName)) {
				// A new TestCaseRQ replaces any earlier one, but testMessage is not reset here.
				testCase = new TestCaseRQ();
				testCase.setName(atts.getValue("name"));
				testCase.setDebug(parseBoolean(atts.getValue("debug"), false));
				
			} else if ("TestMessage".equalsIgnoreCase(localName)) {
				testMessage = new TestMessage();
				testMessage.setId(atts.getValue("id"));
				testMessage.setFileName(atts.getValue("fileName"));
				testMessage.setJmsDef(atts.getValue("jmsDef"));
				testMessage.setStopOnError(parseBoolean(atts.getValue("stopOnError"), false));
				
				// Zero is kept when the timeout attribute is missing or is not a valid long.
				long timeout = 0;
				try {
					String timeoutStr = atts.getValue("timeout");
					timeout = Long.parseLong(timeoutStr);
				} catch (Exception ignore) { }
				testMessage.setTimeout(timeout);
				
				// If no TestCaseRQ preceded this element, testCase is null and the add fails.
				// testMessage has already been assigned, though, so later mappers attach to a
				// message that is in no list.
				testCase.getTestMessageList().add(testMessage);
				
			} else if ("TestMessageData".equalsIgnoreCase(localName)) {
				msgData = new StringBuffer();
				
			} else if ("MapDate".equalsIgnoreCase(localName)) {
				MapDate mapDate = new MapDate();
				mapDate.setFormat(atts.getValue("format"));
				mapDate.setToXPath(atts.getValue("toXPath"));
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
				// Here the id and the request flag come from attributes, and request defaults to
				// false.
				mapMsg.setId(atts.getValue("id"));
				mapMsg.setRequest(parseBoolean(atts.getValue("request"), false));
				mapMsg.setIncludeChildren(parseBoolean(atts.getValue("includeChildren"), true));
				mapMsg.setAsChild(parseBoolean(atts.getValue("asChild"), false));
				mapMsg.setFromXPath(atts.getValue("fromXPath"));
				mapMsg.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapMsg);
				
			} else if ("MapRandomNum".equalsIgnoreCase(localName)) {
				MapRandomNum mapRNum = new MapRandomNum();
				mapRNum.setFormat(atts.getValue("format"));
				// A missing or non-numeric min or max throws, so this mapper is skipped and the
				// error is logged.
				mapRNum.setMin(Double.parseDouble(atts.getValue("min")));
				mapRNum.setMax(Double.parseDouble(atts.getValue("max")));
				mapRNum.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapRNum);
				
			} else if ("MapValue".equalsIgnoreCase(localName)) {
				MapValue mapValue = new MapValue();
				mapValue.setValue(atts.getValue("value"));
				mapValue.setToXPath(atts.getValue("toXPath"));
				addRequestMapper(mapValue);
				
			} else if ("VerifyContents".equalsIgnoreCase(localName)) {
				VerifyContents verifyContents = new VerifyContents();
				verifyContents.setXPath(atts.getValue("XPath"));
				verifyContents.setStartsWith(atts.getValue("startsWith"));
				verifyContents.setContains(atts.getValue("contains"));
				verifyContents.setEndsWith(atts.getValue("endsWith"));
				addResponseVerifier(verifyContents);
				
			} else if ("VerifyCount".equalsIgnoreCase(localName)) {
				VerifyCount verifyCount = new VerifyCount();
				verifyCount.setXPath(atts.getValue("XPath"));
				// A missing or non-integer count throws, so this verifier is not added.
				verifyCount.setCount(Integer.parseInt(atts.getValue("count")));
				addResponseVerifier(verifyCount);
				
			} else if ("VerifyEquals".equalsIgnoreCase(localName)) {
				VerifyEquals verifyEquals = new VerifyEquals();
				verifyEquals.setXPath(atts.getValue("XPath"));
				verifyEquals.setValue(atts.getValue("value"));
				addResponseVerifier(verifyEquals);
				
			} else if ("VerifyExists".equalsIgnoreCase(localName)) {
				VerifyExists verifyExists = new VerifyExists();
				verifyExists.setXPath(atts.getValue("XPath"));
				// When existsFlag is absent or blank, the verifier defaults to expecting the node
				// to exist.
				verifyExists.setExistsFlag(parseBoolean(atts.getValue("existsFlag"), true));
				addResponseVerifier(verifyExists);
				
			}
	    } catch (Exception e) {
	    	SystemLogger.error("Error on element: " + localName + " -- " + atts, e);
	    }
	}

	/**
	 * Returns null until a TestCaseRQ start tag has been parsed, or after clearData.
	 */
	public TestCaseRQ getTestCaseRQ() {
		return testCase;
	}

	/**
	 * Null or blank text yields defaultVal. Otherwise the result is true only for "true" in any
	 * case, so "1" gives false.
	 */
	private boolean parseBoolean(String value, boolean defaultVal) {
		if ((value == null)
			|| (value.trim().length() == 0)) {
			return defaultVal;
		}
		return Boolean.valueOf(value).booleanValue();
	}
	
	/**
	 * Routing order: the current TestMessage first, then the test case. Before any TestCaseRQ
	 * element, the mapper is dropped.
	 */
	protected void addRequestMapper(Mapper mapper) {
		if (testMessage != null) {
			testMessage.getMapList().add(mapper);
		} else if (testCase != null) {
			// only valid for Simple TestCase (no TestMessages)
			testCase.getMapList().add(mapper);
		}
	}
	
	/**
	 * Uses the same routing as addRequestMapper: the current message first, then the case,
	 * otherwise dropped.
	 */
	protected void addResponseVerifier(Verifier verifier) {
		if (testMessage != null) {
			testMessage.getVerifyList().add(verifier);
		} else if (testCase != null) {
			// only valid for Simple TestCase (no TestMessages)
			testCase.getVerifyList().add(verifier);
		}
	}

	/**
	 * msgData is not reset, so clearing in the middle of a TestMessageData element keeps
	 * collecting text.
	 */
	public void clearData() {
		testCase = null;
		testMessage = null;	
	}

	/**
	 * Attempts to update the test message result to set the attribute name with the MessageId from the request.
	 * <p>The <i>messageId</i> attribute is set if it is defined in the request.</p>
	 * @param result	the <code>TestMessageResult</code> to update
	 */
	public void updateTestMessageResult(TestMessageResult result) {
		// Look for the message id in an attribute of the request and add it to the result
		try {
			// Matches a MessageId attribute on a MessageData element nested under another element.
			// If nothing matches, getNodeValue on the empty result throws and the result is left
			// unchanged.
			Node node = DOMHelper.selectSingleNode(result.getRequest(), "//*/MessageData/@MessageId");
			String msgId = node.getNodeValue();
			if ((msgId != null)
					&& (msgId.trim().length() > 0)) {
				result.addAttribute("messageId", msgId);
			}
		} catch (Exception ignore) { 
			// just continue on, the attribute may not be present
		}
		
	}
}
