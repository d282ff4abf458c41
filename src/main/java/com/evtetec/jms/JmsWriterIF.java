package com.evtetec.jms;

import javax.jms.Message;

/**
 * Package-private contract for pooled writers; both sends return the provider-assigned message id.
 */
interface JmsWriterIF extends JmsConnectionIF
{
   /**
    * Writes the message to the destination.
    *
    * @param  msg
    * @return the JMS assigned message id
    */
   String sendMessage( Message msg ) 
      throws JmsException;
   
   /**
    * Writes the message to the destination with the given delivery mode,
    * priority and expiration.
    *
    * @param  msg
    * @param  deliveryMode
    * @param  priority
    * @param  expire
    * @return the JMS assigned message id
    */
   String sendMessage( Message msg, int deliveryMode, int priority, long expire ) 
      throws JmsException;

}
