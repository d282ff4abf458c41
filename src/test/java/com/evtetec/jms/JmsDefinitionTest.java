/*
 * Tests how JmsDefinition resolves factory, destination, reply-to, expiry, bean count and delivery
 * mode from the tests' jms.properties with and without an APP_NAME, that a definition's password
 * shows in no printout, key or pool info, and that JmsException prints the trace of the JMS-linked
 * exception.
 */
package com.evtetec.jms;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.jms.JMSException;

import junit.framework.TestCase;

/**
 * JmsDefinition's rules over the tests' jms.properties, and JmsException's printing.
 */
public class JmsDefinitionTest extends TestCase {

    public void testDefinitionRules() {
        // Set and cleared around the block so only these lookups see the app name; RULES4, after
        // finally, is read without one.
        System.setProperty("APP_NAME", "TESTAPP");
        try {
            JmsDefinition def = JmsDefinition.getInstance("RULES");
            // The per-definition, per-app factory wins over the per-definition one.
            assertEquals("jms/qcf/QCF_APP", def.getJmsConnectionFactoryName());
            assertEquals("jms/QCF_APP/RULES_A", def.getJmsDestination());
            assertEquals("jms/QCF_APP/RULES.REPLY_A", def.getJmsReplyTo());
            assertEquals(90000, def.getExpire());
            assertEquals(5, def.getNumBeans());
            assertEquals(1, def.getDelivMode());

            // The second argument asks for the reply side: its destination is the request's
            // reply-to, and it has no reply-to of its own.
            JmsDefinition reply = JmsDefinition.getInstance("RULES", true);
            assertEquals("jms/QCF_APP/RULES.REPLY_A", reply.getJmsDestination());
            assertNull(reply.getJmsReplyTo());

            // The per-definition factory wins over the per-app one, which wins over the default.
            assertEquals("jms/QCF_DEF/RULES2", JmsDefinition.getInstance("RULES2").getJmsDestination());
            assertEquals("jms/qcf/QCF_APPWIDE", JmsDefinition.getInstance("RULES3").getJmsConnectionFactoryName());
        } finally {
            System.clearProperty("APP_NAME");
        }
        // With no app name and no factory of its own, the definition falls back to the default
        // factory name.
        assertEquals("jms/qcf/DEFAULTQCF", JmsDefinition.getInstance("RULES4").getJmsConnectionFactoryName());
    }

    public void testPasswordStaysOutOfPrintoutsAndKeys() throws Exception {
        JmsDefinition def = JmsDefinition.getInstance("SECURE");
        assertEquals("s3cret", def.getPassword());
        assertFalse(def.toString(), def.toString().contains("s3cret"));
        assertFalse(def.toKeyName(), def.toKeyName().contains("s3cret"));

        // Browsing opens a pooled connection, so the pool's info below has a user to show.
        new JmsBrowser("SECURE").getMessages();
        JmsConnectionPool pool = JmsConnectionPool.getInstance();
        String info = pool.getQueueConnectionInfo().toString() + pool.getJmsBrowserInfo();
        assertTrue(info, info.contains("U=app"));
        assertFalse(info, info.contains("s3cret"));
    }

    public void testJmsExceptionPrintsLinkedException() {
        JMSException jmse = new JMSException("provider failure");
        jmse.setLinkedException(new java.io.IOException("socket gone"));
        // A null definition is accepted and shows as null at the end of the message.
        JmsException je = new JmsException("Send failed", (JmsDefinition) null, jmse);

        StringWriter out = new StringWriter();
        je.printStackTrace(new PrintWriter(out));
        assertTrue(je.getMessage().endsWith("JmsDefinition: null"));
        assertTrue(out.toString().contains("Stack trace of JMS-linked exception: java.io.IOException: socket gone"));
    }
}
