/*
 * Operations a pooled JMS connection handle offers: a factory for each JMS message type, recovery,
 * an exception listener and lifecycle calls. finish and close are separate steps; JmsBrowser calls
 * finish after every browse, and on an unexpected failure it calls close first and then finish.
 */
package com.evtetec.jms;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.ExceptionListener;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/* package private */ interface JmsConnectionIF {

    public BytesMessage createBytesMessage() throws JmsException;

    public MapMessage createMapMessage() throws JmsException;

    public Message createMessage() throws JmsException;

    public ObjectMessage createObjectMessage() throws JmsException;

    public ObjectMessage createObjectMessage(Serializable obj) throws JmsException;

    public StreamMessage createStreamMessage() throws JmsException;

    public TextMessage createTextMessage() throws JmsException;

    public TextMessage createTextMessage(String text) throws JmsException;

    public void recover() throws JmsException;

    public void setExceptionListener(ExceptionListener listener) throws JmsException;

    public void finish();

    public void close();

    public boolean isClosed();

}
