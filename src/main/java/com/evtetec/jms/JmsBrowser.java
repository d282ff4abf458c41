/*
 * Takes a snapshot of the messages waiting on a configured destination, or on its reply
 * destination, through a browser borrowed from the shared connection pool. Every message is copied
 * into an in-memory list before the browser is handed back, so the returned Enumeration can be
 * read after the browser is finished.
 */
package com.evtetec.jms;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JmsBrowser extends JmsConnection {

    protected JmsConnectionPool connPool;

    public JmsBrowser(String jmsDefinitionName)
        throws JmsException {
        super(jmsDefinitionName);
    }


    public Enumeration getMessages() throws JmsException {
        return getMessages(false);
    }


    public Enumeration getReplyMessages() throws JmsException {
        return getMessages(true);
    }


    private Enumeration getMessages(boolean replyToFlag)
            throws JmsException {

        connPool = JmsConnectionPool.getInstance();
        JmsBrowserIF browser = null;
        Enumeration msgEnum = null;
        try {

            // With the flag set, jmsReplyDef is used, whose destination is the reply-to name of
            // the same definition.
            browser = (replyToFlag) ? connPool.getJmsBrowser(jmsReplyDef) : connPool.getJmsBrowser(jmsDef);

            msgEnum = new MessageEnumeration(browser.getEnumeration());

        } catch (JmsException je) {
            throw je;
        } catch (Throwable e) {
            // Only failures other than JmsException close the browser; the finally block then
            // calls finish on it in every case.
            if (browser != null)
                browser.close();
            throw new JmsException("JmsException trying to browse destination.",
                                    jmsDef, e);
        } finally {
            if (browser != null)
                browser.finish();
        }

        return msgEnum;
    }


    private class MessageEnumeration implements Enumeration {

        private Iterator it = null;

        private MessageEnumeration(Enumeration e) {
            List<Object> list = new LinkedList<Object>();
            while (e.hasMoreElements())
                list.add(e.nextElement());
            it = list.iterator();
        }

        public boolean hasMoreElements() {return it.hasNext();}

        public Object nextElement() {return it.next();}
    }
}
