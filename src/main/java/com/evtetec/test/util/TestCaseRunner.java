/*
 * Runs XML test cases: a SAX parse turns the test case document into a request object, then each
 * test message is built as a DOM request, passed through mappers, sent over JMS, and its text
 * reply is checked by verifiers. Requests and responses are kept in two maps keyed by message id,
 * and the runner passes itself to each mapper, so mappers can read earlier messages through
 * getRequest and getResult. The content handler is shared state: it is reused across parses and
 * told of every message result. All results are gathered into a TestCaseRS that is returned as
 * XML.
 */
package com.evtetec.test.util;

import com.evtetec.exception.WrappedException;
import com.evtetec.jms.JmsWriter;
import com.evtetec.logging.EventLogger;
import com.evtetec.logging.SystemLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;
import com.evtetec.logging.audit.MessageTracker;
import com.evtetec.test.message.TestCaseRQ;
import com.evtetec.test.message.TestCaseRS;
import com.evtetec.test.message.TestMessage;
import com.evtetec.test.message.TestMessageResult;
import com.evtetec.test.message.map.Mapper;
import com.evtetec.test.message.verify.Verifier;
import com.evtetec.util.AbstractInitializer;
import com.evtetec.xml.DOMHelper;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Runs an XML test case: each test message is mapped, sent over JMS,
 * and its response is checked by the configured verifiers.
 */
public class TestCaseRunner implements MessageContainer {

    /**
     * The parser class is fixed, so createXMLReader fails if that class cannot be loaded; the
     * failure is caught and wrapped in runTestCase.
     */
    private static final String SAX_IMPLEMENTATION = "org.apache.xerces.parsers.SAXParser";

    private EventLogger evl;
    /**
     * Mapped request documents by test message id; entries are replaced on a repeated id but never
     * removed.
     */
    private Map requestMap;
    /**
     * Response documents by test message id, cleared at the start of each test case so lookups
     * only see the current run.
     */
    private Map resultMap;
    /**
     * Passed along with every logged event; null when the no-argument constructor is used.
     */
    private MessageTracker msgTracker = null;
    /**
     * Parses test case XML and receives each message result; created lazily when none was
     * supplied.
     */
    private TestCaseContentHandler handler = null;

    /**
     * Leaves the tracker and handler null.
     */
    public TestCaseRunner()  {
        requestMap = new HashMap();
        resultMap = new HashMap();
        evl = EventLogger.getLogger(getClass());
    }

    public TestCaseRunner(MessageTracker msgTracker)  {
        this();
        this.msgTracker = msgTracker;
	}

    /**
     * A supplied handler is not replaced; its data is cleared before each parse.
     */
    public TestCaseRunner(MessageTracker msgTracker, TestCaseContentHandler handler)  {
        this(msgTracker);
        this.handler = handler;
    }

    /**
     * Without a file argument it only logs the usage text and exits with status 0.
     */
    public static void main (String[] args) {
        if (args.length == 0) {
            SystemLogger.debug("Usage: TestCaseRunner [Filename]");
            System.exit(0);
        }

        TestCaseRunner runner = new TestCaseRunner();
        runner.runTestCaseFile(args[0]);
        // ActiveMQ's connection threads would keep the JVM alive after the run.
        System.exit(0);
    }

    /**
     * Failures are logged rather than thrown, and the response XML is discarded, so a caller
     * learns nothing of the outcome.
     */
    public void runTestCaseFile(String filename) {

        FileReader xmlReader = null;
        try {
            File file = new File(filename);
            xmlReader = new FileReader(file);
            InputSource xmlIn = new InputSource(xmlReader);
            runTestCase(xmlIn);
        } catch (Exception e) {
             evl.sendException("Exception trying to run TestCase from file.", EventType.EXCEPTION,
                    ErrorCode.APPLICATION_EXCEPTION, e, this, filename, this.msgTracker);
        } finally {
            // The reader is closed even when parsing fails; errors on close are ignored.
            if (xmlReader != null) {
                try {
                    xmlReader.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Returns the TestCaseRS as XML. A WrappedException is rethrown unlogged, since runTestCase
     * has already logged the ones it creates; any other exception is wrapped, logged with the
     * input XML and thrown.
     */
    public String runTestCaseXml(String xml) throws WrappedException{

        StringReader xmlReader = null;
        try {
            xmlReader = new StringReader(xml);
            InputSource xmlIn = new InputSource(xmlReader);
            return runTestCase(xmlIn);
        } catch (WrappedException we) {
            throw we;
        } catch (Exception e) {
            WrappedException we = new WrappedException("Exception trying to run TestCase from Xml.", e);
            evl.sendException(EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION,
                    we, this, xml, this.msgTracker);
            throw we;
        } finally {
            if (xmlReader != null) {
                try {
                    xmlReader.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    private String runTestCase(InputSource xmlIn) throws WrappedException {
        try {

            // External entities and external DTDs are switched off before parsing.
            XMLReader myReader = XMLReaderFactory.createXMLReader(SAX_IMPLEMENTATION);
            // Do not resolve external entities or load external DTDs
            myReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            myReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            myReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // clearData drops the previous parse's data so one test case does not carry over into
            // the next.
            if (this.handler == null) {
                this.handler = new TestCaseContentHandler();
            } else {
                this.handler.clearData();
            }

            myReader.setContentHandler(this.handler);

            // The parse fills the handler, which then yields the test case; its debug flag chooses
            // how much toXml writes.
            myReader.parse(xmlIn);
            TestCaseRQ testCase = handler.getTestCaseRQ();
            TestCaseRS response = runTestCase(testCase);
            String xmlRs = response.toXml(testCase.isDebug());
            evl.sendEvent("TestCaseRS returned.", EventType.DEBUG, this, xmlRs, this.msgTracker);
            return xmlRs;
        } catch (WrappedException we) {
            throw we;
        } catch (Exception e) {
            WrappedException we = new WrappedException("Exception trying to run TestCase.", e);
            evl.sendException(EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION,
                    we, this, xmlIn, this.msgTracker);
            throw we;
        }
    }

    /**
     * Runs every test message of the test case; the test case's own mappers and
     * verifiers are appended to each message's lists.
     */
    public TestCaseRS runTestCase(TestCaseRQ testCase) {

        // Only results are cleared; requests from earlier runs stay available by id.
        this.resultMap.clear();
        // A runner called directly, before any parse and without a handler, makes its own.
        if (this.handler == null) {
            this.handler = new TestCaseContentHandler();
        }

        TestCaseRS rs = new TestCaseRS();
        rs.setName(testCase.getName());

        int successCount = 0;
        evl.sendEvent("Starting Test Case: " + testCase.getName(), EventType.INFO, this, testCase, this.msgTracker);
        // Messages run in list order and stop early only when a failing message asks for it.
        // Example: with three messages and the second failing with stopOnError set, rs holds two
        // results and the log reports 1 successful of 3 total, since the total is the list size,
        // not the number run.
        for (Iterator messages = testCase.getTestMessageList().iterator(); messages.hasNext();) {
            TestMessage message = (TestMessage) messages.next();
            // These calls append to the message's own lists, so test-case mappers and verifiers
            // run after the message's own ones.
            message.getMapList().addAll(testCase.getMapList());
            message.getVerifyList().addAll(testCase.getVerifyList());
            TestMessageResult result = runTestMessage(message);
            this.handler.updateTestMessageResult(result);
            rs.getTestMessageResultList().add(result);
            if (result.isSuccess()) {
                successCount++;
            } else {
                if (message.stopOnError()) {
                    evl.sendEvent("Stopping Test Case execution due to fatal error.", EventType.INFO, this, testCase, this.msgTracker);
                    break;
                }
            }
        }
        evl.sendEvent("Finished Test Case: " + testCase.getName() + " Successful Messages: " + successCount +
                " Total Messages: " + testCase.getTestMessageList().size(),
                EventType.INFO, this, testCase, this.msgTracker);
        return rs;
    }

    /**
     * Builds the request from inline data or from a file in the test message
     * directory, applies the mappers, sends it and verifies the response.
     */
    private TestMessageResult runTestMessage(TestMessage testMessage) {

        // Never throws: each failure is logged and added to the result's error list, and success
        // is set false.
        TestMessageResult result = new TestMessageResult();
        result.setId(testMessage.getId());
        try {
            Document rq = null;
            // Null or whitespace-only inline data means the request is read from the named file
            // under the test message directory.
            if (testMessage.getTestMessageData()==null || testMessage.getTestMessageData().trim().length()==0) {
                File workingDir = new File(AbstractInitializer.getInitializer().getTEST_MSG_DIR());
                File xmlFile = new File(workingDir, testMessage.getFileName());
                rq = DOMHelper.createDomFromFile(xmlFile);
            } else {
                rq = DOMHelper.createDomFromString(testMessage.getTestMessageData());
            }

            for (Iterator mappers = testMessage.getMapList().iterator(); mappers.hasNext();) {
                Mapper mapper = (Mapper) mappers.next();
                // A failing mapper is logged and recorded, but later mappers and the send still go
                // ahead; the recorded error later makes the message fail.
                try {
                    mapper.map(rq, this);
                } catch (Exception e) {
                    evl.sendException("Error performing mapping.", EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION,
                         e, this, mapper, this.msgTracker);
                    result.getErrorList().add(e);
                }
            }
            // Stored after mapping but before sending, so the request can be looked up even when
            // the send or verification fails.
            requestMap.put(testMessage.getId(), rq);
            result.setRequest(rq);
            String xmlRq = DOMHelper.toXml(rq);

            evl.sendEvent("Sending Test Message Request.", EventType.DEBUG, this, xmlRq, this.msgTracker);
            JmsWriter writer = new JmsWriter(testMessage.getJmsDef());
            TextMessage txtMsgRq = writer.createTextMessage(xmlRq);
            // A null reply is treated as a timeout.
            Message msgRs = writer.sendMessage(txtMsgRq, testMessage.getTimeout());
            if (msgRs == null) {
                throw new WrappedException("Timed out waiting for response from " + testMessage.getJmsDef(),
                                           ErrorCode.MESSAGING_EXCEPTION);
            } else if (msgRs instanceof TextMessage) {
                String xmlRs = ((TextMessage) msgRs).getText();
                evl.sendEvent("Received Test Message Response.", EventType.DEBUG, this, xmlRs, this.msgTracker);
                Document rs = DOMHelper.createDomFromString(xmlRs);
                result.setResponse(rs);
                for (Iterator verifiers = testMessage.getVerifyList().iterator(); verifiers.hasNext();) {
                    Verifier verifier = (Verifier) verifiers.next();
                    try {
                        // Verifier failures are collected the same way, so every verifier runs
                        // even after one fails.
                        verifier.verify(rs);
                    } catch (Exception e) {
                        evl.sendException("Error performing verification.", EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION,
                                          e, this, verifier, this.msgTracker);
                        result.getErrorList().add(e);
                    }
                }
                // Mapper and verifier errors share one list. Example: one mapper error and all
                // verifiers passing gives a count of 1, so the message fails.
                int totalErrors = result.getErrorList().size();
                if (totalErrors == 0) {
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                }
                // Only text replies are stored, so getResult returns null for a message that timed
                // out or got another kind of reply.
                resultMap.put(testMessage.getId(), rs);
            } else {
                throw new WrappedException("Non-Text Message returned: " + msgRs, ErrorCode.MESSAGING_EXCEPTION);
            }
        } catch (WrappedException we) {
            result.setSuccess(false);
            result.getErrorList().add(we);
            // Keeps the error code carried by the exception, such as the messaging code for
            // timeouts.
            evl.sendException(EventType.EXCEPTION, we.getWrappedErrorCode(), we, this, testMessage, this.msgTracker);
        } catch (Exception e) {
            WrappedException we = new WrappedException("Exception trying to run TestMessage.", e);
            evl.sendException(EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION,
                              we, this, testMessage, this.msgTracker);
            result.setSuccess(false);
            result.getErrorList().add(we);
        }
        return result;
    }

    /**
     * Returns null for an id with no stored request.
     */
    public Document getRequest(String id) {
        return (Document)requestMap.get(id);
    }

    public Document getResult(String id) {
        return (Document)resultMap.get(id);
    }
}
