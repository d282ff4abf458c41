/*
 * Package-level contract for the pooled reading connections that readers get from the connection
 * pool. Its three receive forms match the negative, zero and positive timeout cases in the
 * readers.
 */
package com.evtetec.jms;

import javax.jms.Message;
import javax.jms.MessageListener;

interface JmsReaderIF extends JmsConnectionIF
{
   /**
    * @throws JmsException
    */
   public Message receive() throws JmsException;
   
   /**
    * @param timeout
    * @throws JmsException
    */
   public Message receive(long timeout) throws JmsException;
   
   /**
    * @throws JmsException
    */
   public Message receiveNoWait() throws JmsException;
   
   /**
    * @param listener
    */
   public void setMessageListener(MessageListener listener) throws JmsException;

}
