/*
 * Answers each incoming JMS message by running its text through a TestCaseRunner as a test case.
 * The returned XML is sent to the request's reply-to destination. Any exception along the way is
 * logged with the request message and is not rethrown.
 */
package com.evtetec.test.util;

import com.evtetec.jms.JmsReplier;
import com.evtetec.jms.MessageUtility;
import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;

import javax.jms.Message;
import javax.jms.MessageListener;

public class SimpleTestCaseMessageListener implements MessageListener {

	private EventLogger log;
	
	public SimpleTestCaseMessageListener() {
		log = EventLogger.getLogger(getClass());
	}

	public void onMessage(Message msgRQ) {
		try {
			String xmlRQ = MessageUtility.extractString(msgRQ);
			TestCaseRunner runner = new TestCaseRunner();
			String xmlRS = runner.runTestCaseXml(xmlRQ);
 
			JmsReplier replier = new JmsReplier(msgRQ.getJMSReplyTo());
			Message msgRS = replier.createTextMessage(xmlRS);
			// The reply carries the request's message ID as its correlation ID, so the requester
			// can match this reply to the request it sent.
			msgRS.setJMSCorrelationID(msgRQ.getJMSMessageID());
			replier.sendMessage(msgRS);
		} catch (Exception e) {
			log.sendException("Error processing message: ", EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, e, this, msgRQ, null);
		}
	}
}
