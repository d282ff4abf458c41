/*
 * Tests the JMS helpers against the in-JVM broker: writing and reading on QPLAIN, request and
 * reply through a running QTEST container, browsing without consuming, the pool refusing topic
 * definitions and surviving close and open, and the connection cache sharing one connection among
 * concurrent readers and replacing it after the broker drops it. Tests that close the pool open it
 * again so later tests find it usable.
 */
package com.evtetec.jms;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CyclicBarrier;

import javax.jms.DeliveryMode;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;

/**
 * Sending, reading, request and reply, browsing and the pool, against the in-JVM broker.
 */
public class JmsMessagingTest extends TestCase {

    public void testSendAndReadBack() throws Exception {
        JmsReader reader = new JmsReader("QPLAIN");
        // The queue must start empty, or a leftover message would be read before the ones sent
        // below.
        assertNull(reader.readMessageNoWait());

        JmsWriter writer = new JmsWriter("QPLAIN");
        writer.setDeliveryMode(JmsDeliveryMode.PERSISTANT);
        // An expiration of 0 means the message never expires, which the read below confirms.
        writer.setExpire(0);
        writer.sendMessage(writer.createTextMessage("hello"));
        MapMessage map = writer.createMapMessage();
        map.setString("key", "value");
        writer.sendMessage(map);

        Message text = reader.readMessage(5000);
        assertEquals("hello", ((TextMessage) text).getText());
        // The writer's own settings override the definition's non-persistent 90 s default.
        assertEquals(DeliveryMode.PERSISTENT, text.getJMSDeliveryMode());
        assertEquals(0, text.getJMSExpiration());
        assertEquals("value", ((MapMessage) reader.readMessage(5000)).getString("key"));
        // Both messages have been consumed, so a short wait finds nothing.
        assertNull(reader.readMessage(200));
    }

    public void testRequestAndReply() throws Exception {
        MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade("QTEST");
        container.start();
        try {
            JmsWriter writer = new JmsWriter("QTEST");
            Message reply = writer.sendMessage(writer.createTextMessage("one"), 5000);
            assertEquals("<REPLY>one</REPLY>", ((TextMessage) reply).getText());

            // The reply reader keeps the request's message id, which comes back as the reply's
            // correlation id.
            JmsReplyReader replyReader = writer.sendMessageCreateReplyReader(writer.createTextMessage("two"));
            reply = replyReader.readReply(5000);
            assertEquals("<REPLY>two</REPLY>", ((TextMessage) reply).getText());
            assertEquals(replyReader.getMessageId(), reply.getJMSCorrelationID());
        } finally {
            container.stop();
        }
    }

    public void testBrowseLeavesMessages() throws Exception {
        JmsWriter writer = new JmsWriter("QBROWSE");
        writer.sendMessage(writer.createTextMessage("b1"));
        writer.sendMessage(writer.createTextMessage("b2"));

        // The browser enumerates in queue order and removes nothing, so the reader below still
        // gets both messages.
        Enumeration messages = new JmsBrowser("QBROWSE").getMessages();
        assertEquals("b1", ((TextMessage) messages.nextElement()).getText());
        assertEquals("b2", ((TextMessage) messages.nextElement()).getText());
        assertFalse(messages.hasMoreElements());

        JmsReader reader = new JmsReader("QBROWSE");
        assertEquals("b1", ((TextMessage) reader.readMessage(5000)).getText());
        assertEquals("b2", ((TextMessage) reader.readMessage(5000)).getText());
    }

    public void testPoolRefusesTopicAndReopens() throws Exception {
        try {
            new JmsWriter("TOPICDEF").createTextMessage("refused");
            fail("A topic definition was accepted.");
        } catch (JmsException e) {
            // The refusal surfaces as a JmsException wrapping an UnsupportedOperationException,
            // already when the first message is created.
            assertTrue(e.getWrappedException() instanceof UnsupportedOperationException);
        }

        JmsConnectionPool pool = JmsConnectionPool.getInstance();
        JmsWriter writer = new JmsWriter("QPLAIN");
        writer.sendMessage(writer.createTextMessage("before close"));
        pool.close();
        pool.open();
        writer.sendMessage(writer.createTextMessage("after open"));
        JmsReader reader = new JmsReader("QPLAIN");
        Message msg = reader.readMessage(5000);
        // The in-JVM broker stopped with its last connection, so only the second message is left.
        assertEquals("after open", ((TextMessage) msg).getText());
        // After reopening and sending, the pool reports at least one writer.
        assertFalse(pool.getJmsWriterInfo().isEmpty());
    }

    public void testConnectionCacheSharesAndReplaces() throws Exception {
        final JmsConnectionPool pool = JmsConnectionPool.getInstance();
        final JmsDefinition def = JmsDefinition.getInstance("QPLAIN");
        // Closing and reopening first leaves no connection cached, so the readers below must
        // create one.
        pool.close();
        pool.open();
        try {
            // Readers built by several threads at once share one new connection.
            final CyclicBarrier together = new CyclicBarrier(6);
            final List errors = new Vector();
            Thread[] threads = new Thread[6];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new Thread() {
                    public void run() {
                        try {
                            // The barrier releases all six threads together, so their getJmsReader
                            // calls race for the empty cache.
                            together.await();
                            pool.getJmsReader(def).finish();
                        } catch (Exception e) {
                            // Errors are collected for the main thread, since a failure thrown in
                            // a worker thread would not fail the test.
                            errors.add(e);
                        }
                    }
                };
                threads[i].start();
            }
            for (int i = 0; i < threads.length; i++) {
                threads[i].join();
            }
            assertEquals(Collections.EMPTY_LIST, errors);
            BrokerService broker = BrokerRegistry.getInstance().lookup("localhost");
            // A single broker client shows the six readers shared one connection instead of each
            // opening its own.
            assertEquals(1, broker.getBroker().getClients().length);

            // Once the broker drops that connection, the next writer is built on a new one.
            broker.stop();
            broker.waitUntilStopped();
            // The info has no provider details for a connection that has failed.
            for (int i = 0; i < 50 && pool.getQueueConnectionInfo().toString().contains("JMS Version"); i++) {
                // Up to 50 polls of 100 ms, 5 s in all, for the pool to notice the drop before the
                // writer below is built.
                Thread.sleep(100);
            }
            JmsWriterIF after = pool.getJmsWriter(def);
            after.sendMessage(after.createTextMessage("after the drop"));
            after.finish();
        } finally {
            // Reset so later tests start with fresh connections.
            pool.close();
            pool.open();
        }
    }
}
