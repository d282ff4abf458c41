/*
 * Tests message bean containers over the queues of the tests' jms.properties: a container
 * answering and stopping, taking up a changed bean count and replacing a hung reader; the agent
 * starting and stopping the containers named in CONTAINERS; the exception listener's restart rule;
 * and the sample bean's reply. Several tests change jms.properties on disk through setJmsProperty
 * and undo the change in finally, since later tests read the same file through the
 * AbstractInitializer's cache.
 */
package com.evtetec.jms;

import com.evtetec.util.AbstractInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.activemq.command.ActiveMQQueue;

/**
 * Message bean containers, the agent, JmsExceptionListener and MessageBeanSample.
 */
public class ContainerTest extends TestCase {

    /**
     * A bean that stays busy long enough to count as hung.
     */
    public static class SlowListener implements MessageListener {
        public void onMessage(Message msg) {
            try {
                // The sleep is the whole of the work: an interrupt just ends it early and the
                // message itself is never read.
                Thread.sleep(2500);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Counts its starts; its start date is as old or as new as the test asks.
     */
    private static class RestartCounter extends MessageBeanContainerFacade {
        private Date startDate;
        /**
         * Raised in start, so a test can count restarts made by JmsExceptionListener, the first
         * count coming from the test's own start call.
         */
        private int starts = 0;

        RestartCounter(Date startDate) throws JmsException {
            super("QTEST");
            this.startDate = startDate;
        }

        public void start() throws JmsException {
            starts++;
            super.start();
        }

        /**
         * Overridden so the test sets the age the exception listener sees, 20 s old in one case
         * and brand new in the other.
         */
        public Date getStartDate() {
            return startDate;
        }
    }

    /**
     * Sets (or, with null, removes) a key of the tests' jms.properties on disk, as an operator
     * would edit it.
     */
    static void setJmsProperty(String key, String value) throws Exception {
        File file = new File(AbstractInitializer.getInitializer().getBASE_DIR(), "jms.properties");
        // Kept so the stamp written below can be pushed past the old one.
        long modified = file.lastModified();
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        // A rewrite within the file system's time granularity could leave lastModified unchanged
        // and getProps would keep its cached copy; adding a second forces the reload.
        file.setLastModified(modified + 1000);
    }

    public void testContainerAnswersReportsAndStops() throws Exception {
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QTEST");
        container.start();
        try {
            JmsWriter writer = new JmsWriter("QTEST");
            // Sending with a timeout waits for the reply, so the bean has handled the message
            // before the count and infos are checked.
            assertNotNull(writer.sendMessage(writer.createTextMessage("count me"), 5000));
            assertTrue(container.isSubscribing());
            assertEquals(1, container.getCount());
            List infos = container.getMessageBeanInfoList();
            // One info per bean: QTEST runs two beans, as testResetTakesUpChangedBeans also
            // expects.
            assertEquals(2, infos.size());
            assertTrue(((MessageBeanInfo) infos.get(0)).isConnected());
        } finally {
            container.stop();
        }
        assertFalse(container.isSubscribing());
        assertEquals(0, container.getMessageBeanCount());
    }

    public void testResetTakesUpChangedBeans() throws Exception {
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QTEST");
        container.start();
        try {
            assertEquals(2, container.getMessageBeanCount());
            setJmsProperty("JMS_QTEST_BEANS", "3");
            // The agent's order: the refresh reads jms.properties, whose change clears the cache.
            container.refreshMessageBeanReaders();
            container.resetMessageBeans();
            // The reset rebuilds the beans from the freshly read definition, so the count follows
            // the new value of 3.
            assertEquals(3, container.getMessageBeanCount());
        } finally {
            setJmsProperty("JMS_QTEST_BEANS", "2");
            container.stop();
        }
    }

    public void testAgentStartsNamedAndStopsUnnamed() throws Exception {
        MessageBeanContainerAgent agent = new MessageBeanContainerAgent();
        agent.init();
        try {
            // Names are read with the spaces around them left out.
            setJmsProperty("CONTAINERS", "QTEST, QAGENT");
            agent.doWork();
            // Each pass reports in the status the containers it started with their bean count;
            // QAGENT runs 1 bean.
            assertTrue(agent.getStatus(), agent.getStatus().contains("QAGENT Successfully Updated: 1 beans."));
            assertTrue(MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QAGENT").isSubscribing());

            // Dropping QAGENT from the list makes the next pass stop it, while QTEST keeps
            // answering.
            setJmsProperty("CONTAINERS", "QTEST");
            agent.doWork();
            assertTrue(agent.getStatus(), agent.getStatus().contains("QAGENT Successfully Stopped."));
            assertFalse(MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QAGENT").isSubscribing());
            JmsWriter writer = new JmsWriter("QTEST");
            assertNotNull(writer.sendMessage(writer.createTextMessage("hosted"), 5000));
        } finally {
            // Removing CONTAINERS altogether and running one more pass stops QTEST too, which the
            // assertion after finally checks.
            setJmsProperty("CONTAINERS", null);
            agent.doWork();
        }
        assertFalse(MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QTEST").isSubscribing());
    }

    public void testHungReaderIsClosedAndReplaced() throws Exception {
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QSLOW");
        container.start();
        try {
            JmsWriter writer = new JmsWriter("QSLOW");
            writer.sendMessage(writer.createTextMessage("hang"));
            // Gives the bean time to take the message and still be busy when the readers are
            // checked.
            Thread.sleep(1500);
            List results = container.refreshMessageBeanReaders();
            // One result per reader: the second is reported hung and closed, leaving one bean
            // until the reset builds it again.
            assertEquals(2, results.size());
            assertTrue((String) results.get(1), ((String) results.get(1)).contains("Closing hung reader"));
            assertEquals(1, container.getMessageBeanCount());
            container.resetMessageBeans();
            assertEquals(2, container.getMessageBeanCount());
        } finally {
            container.stop();
        }
    }

    public void testExceptionListenerRestartsOnlyAfterFifteenSeconds() throws Exception {
        // Started 20 s ago versus just now, on either side of the 15 s limit the test's name
        // states.
        RestartCounter old = new RestartCounter(new Date(System.currentTimeMillis() - 20000));
        RestartCounter recent = new RestartCounter(new Date());
        old.start();
        recent.start();
        try {
            // A plain JMSException leaves the count at the 1 from the start above; only
            // IllegalStateException restarts, and only the older container.
            new JmsExceptionListener(old).onException(new JMSException("not an illegal state"));
            assertEquals(1, old.starts);
            new JmsExceptionListener(old).onException(new javax.jms.IllegalStateException("illegal"));
            assertEquals(2, old.starts);
            assertTrue(old.isSubscribing());
            new JmsExceptionListener(recent).onException(new javax.jms.IllegalStateException("illegal"));
            assertEquals(1, recent.starts);
        } finally {
            old.stop();
            recent.stop();
        }
    }

    public void testMessageBeanSampleReplies() throws Exception {
        JmsWriter writer = new JmsWriter("QPLAIN");
        TextMessage request = writer.createTextMessage("sample");
        // A fixed id lets the test check that it comes back as the reply's correlation id.
        request.setJMSMessageID("ID:sample-1");
        request.setJMSReplyTo(new ActiveMQQueue("SAMPLE.REPLY"));
        new MessageBeanSample().onMessage(request);

        JmsReader reader = new JmsReader("SAMPLE.REPLY");
        TextMessage reply = (TextMessage) reader.readMessage(5000);
        assertEquals("<REPLY>sample</REPLY>", reply.getText());
        assertEquals("ID:sample-1", reply.getJMSCorrelationID());

        // Without a reply-to the sample sends nothing, so a 300 ms read finds the reply queue
        // empty.
        request.setJMSReplyTo(null);
        new MessageBeanSample().onMessage(request);
        assertNull(reader.readMessage(300));
    }
}
