/*
 * Runs test-case XML end to end. Before each test, setUp starts a message-bean container on QSTUB
 * that answers HelloRQ requests, and tearDown stops it. TestCaseRunner sends each TestMessage to
 * its jmsDef, checks the reply with the verifiers and builds a TestCaseRS. The ask helper drives
 * listeners by calling onMessage directly and then reads their reply from SAMPLE.REPLY. The
 * stub-response listener and the JmsSample client are also exercised.
 */
package com.evtetec.test;

import com.evtetec.jms.JmsReader;
import com.evtetec.jms.JmsWriter;
import com.evtetec.jms.MessageBeanContainerFacade;
import com.evtetec.jms.MessageBeanContainerFacadeFactory;
import com.evtetec.jms.listener.SimpleResponseMessageListener;
import com.evtetec.jms.listener.TestCaseMessageListener;
import com.evtetec.jms.sample.JmsSample;
import com.evtetec.test.message.TestCaseRQ;
import com.evtetec.test.message.TestMessage;
import com.evtetec.test.message.TestMessageResult;
import com.evtetec.test.util.SimpleTestCaseMessageListener;
import com.evtetec.test.util.TestCaseRunner;

import java.util.Properties;

import javax.jms.MessageListener;
import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.activemq.command.ActiveMQQueue;

/**
 * Test cases run against a stub container, the stub responders and the client sample.
 */
public class TestCaseTest extends TestCase {

    /**
     * One request to QSTUB carrying the name Alice, passed only if the reply echoes Alice. It is
     * shared by both listener checks in testTestCaseOverJms.
     */
    private static final String HELLO_CASE =
        "<TestCaseRQ name='hello'><TestMessage id='1' jmsDef='QSTUB' timeout='5000'>"
        + "<TestMessageData><![CDATA[<HelloRQ><Name>Alice</Name></HelloRQ>]]></TestMessageData>"
        + "<VerifyEquals XPath='/HelloRS/Echo/text()' value='Alice'/></TestMessage></TestCaseRQ>";

    private MessageBeanContainerFacade stub;

    protected void setUp() throws Exception {
        stub = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QSTUB");
        stub.start();
    }

    protected void tearDown() throws Exception {
        stub.stop();
    }

    /**
     * Sends the text to the listener as a request whose reply goes to SAMPLE.REPLY, and reads the
     * reply.
     */
    private String ask(MessageListener listener, String text) throws Exception {
        JmsWriter writer = new JmsWriter("QPLAIN");
        TextMessage request = writer.createTextMessage(text);
        // The listener gets the message by a direct call, not through a send, so the message ID
        // and reply destination are set by hand here.
        request.setJMSMessageID("ID:" + text.hashCode());
        request.setJMSReplyTo(new ActiveMQQueue("SAMPLE.REPLY"));
        listener.onMessage(request);
        return ((TextMessage) new JmsReader("SAMPLE.REPLY").readMessage(10000)).getText();
    }

    public void testRunTestCaseAgainstStub() throws Exception {
        // Three messages in order. "pass" should succeed. "fail" expects Dave while the stub
        // echoes Carol, and it has stopOnError set. "never" follows it and should not run.
        String rs = new TestCaseRunner().runTestCaseXml(
            "<TestCaseRQ name='stub' debug='true'>"
            + "<TestMessage id='pass' jmsDef='QSTUB' timeout='5000'>"
            + "<TestMessageData><![CDATA[<HelloRQ><Name>Bob</Name></HelloRQ>]]></TestMessageData>"
            + "<VerifyEquals XPath='/HelloRS/Echo/text()' value='Bob'/>"
            + "<VerifyExists XPath='/HelloRS/@Id'/></TestMessage>"
            + "<TestMessage id='fail' jmsDef='QSTUB' timeout='5000' stopOnError='true'>"
            + "<TestMessageData><![CDATA[<HelloRQ><Name>Carol</Name></HelloRQ>]]></TestMessageData>"
            + "<VerifyEquals XPath='/HelloRS/Echo/text()' value='Dave'/></TestMessage>"
            + "<TestMessage id='never' jmsDef='QSTUB' timeout='5000'>"
            + "<TestMessageData><![CDATA[<HelloRQ/>]]></TestMessageData></TestMessage>"
            + "</TestCaseRQ>");

        // startsWith also shows that results keep the request order, with "pass" first and marked
        // Success.
        assertTrue(rs, rs.startsWith("<TestCaseRS name=\"stub\"><TestMessageResult id=\"pass\"><Success/>"));
        assertTrue(rs, rs.contains("<TestMessageResult id=\"fail\"><RequestMsgData>"));
        // The failure text quotes the value actually found, Carol.
        assertTrue(rs, rs.contains("Node Value:'Carol'"));
        // The reply XML is stored as escaped text inside ResponseMsgData, so its "<" appears as
        // "&lt;".
        assertTrue(rs, rs.contains("<ResponseMsgData>&lt;HelloRS"));
        // stopOnError on "fail" ends the run, so no result for "never" exists.
        assertFalse(rs, rs.contains("never"));

        // A request object run directly, with no parse before it.
        TestMessage message = new TestMessage();
        message.setId("direct");
        message.setJmsDef("QSTUB");
        message.setTimeout(5000);
        // The MessageData element's MessageId, m7, is what the result later reports as its
        // messageId attribute.
        message.setTestMessageData("<HelloRQ><MessageData MessageId='m7'/><Name>Eve</Name></HelloRQ>");
        TestCaseRQ rq = new TestCaseRQ();
        rq.getTestMessageList().add(message);
        // With no verifiers on the message, a reply is enough for success, and the only result is
        // at index 0.
        TestMessageResult result = (TestMessageResult) new TestCaseRunner().runTestCase(rq)
            .getTestMessageResultList().get(0);
        assertTrue(result.isSuccess());
        assertEquals("m7", result.getAttributeValue("messageId"));
    }

    public void testSimpleResponseChoosesStub() throws Exception {
        SimpleResponseMessageListener listener = new SimpleResponseMessageListener();
        // The stub is chosen by root element and Action attribute. Greet gives a reply containing
        // "greet", another Action still gives a HelloRS, and an unknown root, ByeRQ, falls back to
        // a reply containing "default".
        assertTrue(listener.process("<HelloRQ Action='Greet'/>").contains("greet"));
        assertTrue(listener.process("<HelloRQ Action='Other'/>").contains("HelloRS"));
        assertTrue(listener.process("<ByeRQ/>").contains("default"));

        // These properties hold only RESPONSE_DIR and no fallback setting, so ByeRQ no longer
        // matches any stub.
        Properties noDefault = new Properties();
        noDefault.setProperty("RESPONSE_DIR", "stubs");
        listener.onPropertiesUpdate(noDefault);
        // The WrappedException from process() comes back as the reply text.
        String reply = ask(listener, "<ByeRQ/>");
        assertTrue(reply, reply.startsWith("com.evtetec.exception.WrappedException"));
        assertTrue(reply, reply.contains("No stub reponse setting found"));
    }

    public void testTestCaseOverJms() throws Exception {
        // Both listener classes take the same case as message text, run it, and reply with the
        // same Success result.
        String rs = ask(new TestCaseMessageListener(), HELLO_CASE);
        assertTrue(rs, rs.startsWith("<TestCaseRS name=\"hello\"><TestMessageResult id=\"1\"><Success/>"));
        rs = ask(new SimpleTestCaseMessageListener(), HELLO_CASE);
        assertTrue(rs, rs.startsWith("<TestCaseRS name=\"hello\"><TestMessageResult id=\"1\"><Success/>"));
    }

    public void testJmsSample() throws Exception {
        // The sample client only gets replies while a container on MY_DEF_NAME is running.
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("MY_DEF_NAME");
        container.start();
        try {
            JmsSample sample = new JmsSample();
            assertEquals("<REPLY>one</REPLY>", sample.sendXmlRQ("one"));
            // The array form returns one reply per request in send order, so "a" is at index 0 and
            // "c" at index 2.
            String[] replies = sample.sendXmlRQ(new String[] {"a", "b", "c"});
            assertEquals("<REPLY>a</REPLY>", replies[0]);
            assertEquals("<REPLY>c</REPLY>", replies[2]);
        } finally {
            container.stop();
        }
    }
}
