/*
 * Adds to a pooled connection a way to enumerate its messages.
 */
package com.evtetec.jms;

import java.util.Enumeration;

/* package private */ interface JmsBrowserIF extends JmsConnectionIF {

    public Enumeration getEnumeration() throws JmsException;


}
