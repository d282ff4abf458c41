/*
 * Tests the log path from both ends. A logger fitted with JMSAppender puts each line on QLOG as a
 * text message. LogMessageBean is then fed text, object and bytes messages, and it logs what it
 * persists. setUp hangs a WriterAppender on the bean's logger so each test can read those lines
 * from a StringWriter, and tearDown takes it off again. The last test joins the two ends through a
 * message-bean container listening on QLOG.
 */
package com.evtetec.log4j.jms;

import com.evtetec.jms.JmsReader;
import com.evtetec.jms.JmsWriter;
import com.evtetec.jms.MessageBeanContainerFacade;
import com.evtetec.jms.MessageBeanContainerFacadeFactory;
import com.evtetec.logging.audit.Event;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * JMSAppender puts log lines on a queue; LogMessageBean persists the Events it reads.
 */
public class LoggingTest extends TestCase {

    /**
     * A full Event with every TraceInfo and MessageInfo attribute filled in. It serves as log text
     * and as the expected persisted output, so its attribute order must match what the bean
     * writes, since the tests compare with startsWith.
     */
    private static final String R2 = "<Event><TraceInfo appName=\"a1\" bpId=\"b1\" bpStep=\"s1\""
        + " componentId=\"c1\" nodeName=\"n1\"/><MessageInfo action=\"ac\" conversationId=\"v1\""
        + " from=\"f1\" messageId=\"m1\" serviceName=\"sn\" serviceType=\"st\" timestamp=\"t1\"/></Event>";

    private StringWriter persisted;
    private WriterAppender capture;

    protected void setUp() {
        persisted = new StringWriter();
        // The "%p %m%n" layout prefixes each persisted line with its level, for example "INFO
        // <Event>...", which the assertions match.
        capture = new WriterAppender(new PatternLayout("%p %m%n"), persisted);
        Logger.getLogger(LogMessageBean.class).addAppender(capture);
    }

    protected void tearDown() {
        // Loggers are shared and static, so without this each test would leave its appender and
        // StringWriter on the bean's logger.
        Logger.getLogger(LogMessageBean.class).removeAppender(capture);
    }

    private static Logger jmsLogger(String name) {
        JMSAppender appender = new JMSAppender();
        appender.setJmsDefName("QLOG");
        // "%m" alone makes the message text exactly the logged string, so the reader can compare
        // it with no decoration.
        appender.setLayout(new PatternLayout("%m"));
        Logger logger = Logger.getLogger(name);
        // With additivity off, the lines go only to the JMS appender and not to appenders
        // inherited from parent loggers.
        logger.setAdditivity(false);
        logger.addAppender(appender);
        return logger;
    }

    public void testAppenderPutsLinesOnQueue() throws Exception {
        Logger logger = jmsLogger("appender.test");
        logger.info("first line");
        logger.warn("second line");
        JmsReader reader = new JmsReader("QLOG");
        // The two lines are read back in the order they were logged.
        assertEquals("first line", ((TextMessage) reader.readMessage(5000)).getText());
        assertEquals("second line", ((TextMessage) reader.readMessage(5000)).getText());
    }

    public void testLogMessageBeanPersists() throws Exception {
        JmsWriter writer = new JmsWriter("QLOG");
        // onMessage is called directly, with no container or queue delivery.
        LogMessageBean bean = new LogMessageBean();

        bean.onMessage(writer.createTextMessage(R2));
        assertTrue(persisted.toString(), persisted.toString().startsWith("INFO " + R2));

        // Clearing the buffer makes each following startsWith check only that case's output.
        persisted.getBuffer().setLength(0);
        // The other Event form, with TransactionInfo and EventInfo, is persisted in R2's form.
        // wasApp becomes appName and wasNode becomes nodeName, and the absent bpId, bpStep and
        // action come out as empty strings.
        bean.onMessage(writer.createTextMessage("<Event><TransactionInfo componentId=\"c1\" wasNode=\"n1\""
            + " wasApp=\"a1\"/><EventInfo messageId=\"m1\" from=\"f1\"/></Event>"));
        assertTrue(persisted.toString(), persisted.toString().contains("INFO <Event><TraceInfo appName=\"a1\""
            + " bpId=\"\" bpStep=\"\" componentId=\"c1\" nodeName=\"n1\"/><MessageInfo action=\"\""));

        persisted.getBuffer().setLength(0);
        Event event = Event.unmarshal(new ByteArrayInputStream(R2.getBytes()));
        // An Event object built by unmarshalling R2 is persisted the same as R2 sent as text.
        bean.onMessage(writer.createObjectMessage(event));
        assertTrue(persisted.toString(), persisted.toString().startsWith("INFO " + R2));

        persisted.getBuffer().setLength(0);
        // A bytes message is neither an object nor a text message, so the bean logs an ERROR
        // tagged [MESSAGING_EXCEPTION] instead of persisting.
        bean.onMessage(writer.createBytesMessage());
        assertTrue(persisted.toString(), persisted.toString().startsWith("ERROR [MESSAGING_EXCEPTION]"));
        assertTrue(persisted.toString(), persisted.toString().contains("Retrieving Non Object or Text Message"));
    }

    public void testAppenderToLogMessageBeanContainer() throws Exception {
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QLOG");
        container.start();
        try {
            jmsLogger("audit.test").info(R2);
            // The bean runs only after the container takes the message off QLOG, so the test polls
            // up to 50 times at 100 ms, about five seconds.
            for (int i = 0; i < 50 && !persisted.toString().contains(R2); i++) {
                Thread.sleep(100);
            }
            assertTrue(persisted.toString(), persisted.toString().contains("INFO " + R2));
        } finally {
            // Stopping in finally keeps the container from consuming QLOG in later tests, even
            // when the assertion fails.
            container.stop();
        }
    }
}
