package com.evtetec.jms;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/** 
 * Facilitates writing or publishing a message to a destination.
 */
public class JmsWriter extends JmsConnection
{
   protected JmsConnectionPool connPool;
   private Long expire = null;
   private JmsDeliveryMode deliveryMode = null;
   
   /** Instantiates a new JmsWriter that has no name or location associated to it. This would 
    *  dictate that the set methods be called on the new object in order to be used.
    */
   protected JmsWriter()
   {
   
   }
      

   /**
    * Instantiates a new JmsWriter that has the name of a destination in it.  JmsWriter
    * uses this to create a JmsDefinition and calls the method defined there (see
    * JmsDefinition to see how this is done).
    *
    *
    * @param  jmsDefinitionName    String that has the name of the destination 
    */
   public JmsWriter( String jmsDefinitionName ) 
      throws JmsException
   {
     super( jmsDefinitionName );
   }
   
   /**
    * Creates an ObjectMessage from a serializable object that can then be passed into the send()
    * method. 
    *
    * @throws JmsException if there was an exception creating the ObjectMessage
    *
    * @param msgObject the object to create the message from
    * @return ObjectMessage the created object message
    */
   public ObjectMessage createObjectMessage( Serializable msgObject )
      throws JmsException
   {
      // Each factory method borrows a pooled writer only to create the message, and returns it in
      // finally.
      connPool = JmsConnectionPool.getInstance();
      JmsWriterIF writer = null;
      ObjectMessage objMsg = null;
      
      try
      {
         writer = connPool.getJmsWriter( jmsDef );
         objMsg = writer.createObjectMessage( msgObject );
      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         // Close comes before finish so a writer that failed unexpectedly is not reused.
         if( writer != null )
         {
            writer.close();
         }
         
         throw( new JmsException( "JmsException creating ObjectMessage.", jmsDef, t ) );
         
      }
      finally
      {
         if( writer != null )
         {
            writer.finish();
         }
      }
      return( objMsg );
   }

   
   /**
    * Creates a TextMessage from a String that can then be passed into the send() method. 
    *
    * @throws JmsException if there was an exception creating the TextMessage
    *
    * @param msgText the text to create the message from
    * @return TextMessage the created text message
    */
   public TextMessage createTextMessage( String msgText )
      throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsWriterIF writer = null;
      TextMessage txtMsg = null;
      
      try
      {
         writer = connPool.getJmsWriter( jmsDef );
         txtMsg = writer.createTextMessage( msgText );
      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         if( writer != null )
         {
            writer.close();
         }
         
         throw( new JmsException( "JmsException creating TextMessage.", jmsDef, t ) );
         
      }
      finally
      {
         if( writer != null )
         {
            writer.finish();
         }
      }
      return( txtMsg );
   }

   
   /**
    * Creates a BytesMessage that can then be passed into the send() method. 
    * This facilitates the Jms bytes marker.  The message will need to 
    * have the arbitrary byte write operations called on it to populates it, and then 
    * then bytes may be read out of it.
    *
    * @throws JmsException if there was an exception creating the BytesMessage
    *
    * @return BytesMessage the created bytes message to populate
    */
   public BytesMessage createBytesMessage()
      throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsWriterIF writer = null;
      BytesMessage bytesMsg = null;
      
      try
      {
         writer = connPool.getJmsWriter( jmsDef );
         bytesMsg = writer.createBytesMessage();
      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         if( writer != null )
         {
            writer.close();
         }
         
         throw( new JmsException( "JmsException creating BytesMessage.", jmsDef, t ) );
         
      }
      finally
      {
         if( writer != null )
         {
            writer.finish();
         }
      }
      return( bytesMsg );
   }

   
   /**
    * Creates a MapMessage that can then be passed into the send() method. 
    * This facilitates the Jms map marker.  The message will need to 
    * have the arbitrary write/set operations called on it to populates it, and then 
    * then items may be read out of it.
    *
    * @throws JmsException if there was an exception creating the MapMessage
    *
    * @return MapMessage the created map message to populate
    */
   public MapMessage createMapMessage()
      throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsWriterIF writer = null;
      MapMessage mapMsg = null;
      
      try
      {
         writer = connPool.getJmsWriter( jmsDef );
         mapMsg = writer.createMapMessage();
      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         if( writer != null )
         {
            writer.close();
         }
         
         throw( new JmsException( "JmsException creating MapMessage.", jmsDef, t ) );
         
      }
      finally
      {
         if( writer != null )
         {
            writer.finish();
         }
      }
      return( mapMsg );
   }

   
   /**
    * Writes or publishes a message to the destination for this object.
    *
    * @param msg    The message the message being sent.
    *
    * @throws JmsException if there was an exception sending the message
    */
   public void sendMessage( Message msg )
      throws JmsException
   {
      sendMessageRetrieveId( msg );

   }
   
   
   /**
    * Returns the Jms assigned message id.
    *
    * @param msg
    * @return The JMS assigned message id
    * @throws JmsException
    */
   private String sendMessageRetrieveId( Message msg )
      throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsWriterIF writer = null;
      
      try
      {
         writer = connPool.getJmsWriter( jmsDef );
         
         // Per-writer settings override the definition's delivery mode and expiry only once set;
         // until then the definition's values apply.
         int delivMode = ((deliveryMode==null) ? jmsDef.getDelivMode() : deliveryMode.getValue() );
         long expireTime = ((expire==null) ? jmsDef.getExpire() : expire.longValue()); 
         
         // Priority is always the JMS default; returns the id the provider assigned.
         return( writer.sendMessage( msg, delivMode,
                                         Message.DEFAULT_PRIORITY, expireTime ) );

      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         // Unexpected failures close the pooled writer before finish releases it.
         if( writer != null )
         {
            writer.close();
         }
         
         throw( new JmsException( "JmsException while sending message.", jmsDef, t ) );
         
      }
      finally
      {
         if( writer != null )
         {
            writer.finish();
         }
      }

   }


   /**
    * Sends the message and returns a reader for replies correlated to its
    * JMS assigned message id.
    *
    * @throws JmsException if there was an exception sending the message
    *
    * @param msg    The message the message being sent.
    */
   public JmsReplyReader sendMessageCreateReplyReader( Message msg )
      throws JmsException
   {
   	  // The id from the send becomes the correlation id the reply reader selects on.
   	  String msgId = sendMessageRetrieveId( msg );
   	  
   	  return( new JmsReplyReader( jmsDef, msgId ) );
   }
   

   /**
    * Sends the message and reads a reply to it from the replyTo destination
    * in order to facilitate synch messaging.
    *
    * @throws JmsException if there was an exception sending the message or reading the reply
    *
    * @param msg    The message the message being sent.
    * @param waitForReply  milliseconds to wait for the reply
    */
   public Message sendMessage( Message msg, long waitForReply )
      throws JmsException
   {
      Message reply = null;
      
      try
      {
      	JmsReplyReader jmsReplyReader = sendMessageCreateReplyReader( msg );
      	// waitForReply follows readReply: negative blocks, zero polls, positive waits in
      	// milliseconds; null when no reply came in time.
      	reply = jmsReplyReader.readReply( waitForReply );
      }
      catch( JmsException je )
      {
         throw je;  
      }
      catch( Exception e )
      {
         JmsException jce = new JmsException( "Error sending message and reading reply to : ", jmsDef, e );
         throw jce;
      }

      return( reply );
   }
   
   /**
    * Sets the delivery mode property that is referenced on the message creation
    * 
    * @param mode
    */
   public void setDeliveryMode( JmsDeliveryMode mode )
   {
      // Null restores the definition's delivery mode.
      deliveryMode = mode;
   }
   

   /**
    * Sets the expire property so that a specified time will be used referenced on the message creation
    * @param expirationTime
    */
   public void setExpire( long expirationTime )
   {
       // Once set, this expiry overrides the definition's value for every later send from this
       // writer.
       expire = new Long( expirationTime );
   }
}
