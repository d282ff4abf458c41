package com.evtetec.jms;

import javax.jms.Message;

/**
 * This class is returned from the JmsWriter.sendMessageCreateReplyReader method.  It is 
 * to be used to read replies to those messages.
 */
public class JmsReplyReader
{
   private final String SINGLE_QUOTE = "'";
   private String messageId ;
   private JmsDefinition localJmsDef; 
   private JmsConnectionPool connPool;
   
   protected JmsReplyReader( JmsDefinition jmsDef, String messageId )
   {
      // A private copy, since the selector and destination are overwritten below and must not
      // change the sender's definition.
      localJmsDef = (JmsDefinition)jmsDef.clone();
      this.messageId = messageId;
   }


   /**
   * Reads a reply message to a previously sent message.
   *
   * @throws JmsException if there was an exception reading the reply.
   *
   * @param long timeout
   */
   public Message readReply( long timeout ) throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsReaderIF receiver = null;
      Message msg = null;
      
      try
      {
      	
      	// Locks the copy so concurrent readReply calls do not interleave selector and destination
      	// updates before the reader is fetched.
      	synchronized( localJmsDef )
      	{
	       // Matches only replies whose correlation id equals the sent message id, e.g.
	       // JMSCorrelationID = 'ID:123'.
	       localJmsDef.setMsgSelector( "JMSCorrelationID = " + SINGLE_QUOTE + messageId + SINGLE_QUOTE );
	      
	       // set the destination to replyTo since that is where this reply should be at...
	       localJmsDef.setJmsDestination( localJmsDef.getJmsReplyTo() );
	       // The reader is fetched under the lock, so it reflects the selector just set.
	       receiver = connPool.getJmsReader( localJmsDef );
	     }
          
         // Same timeout rule as JmsReader: negative blocks, zero polls, positive waits in
         // milliseconds.
         if( timeout < 0 )
         {
            // reads message, blocks indefinitely
            msg = receiver.receive();
            
         }
         else if ( timeout == 0 )
         {
            // returns immediately
            msg = receiver.receiveNoWait();
            
         }
         else
         {
            // blocks for 'timout' milliseconds
            msg = receiver.receive( timeout );
         }
         
      }
      catch( JmsException je )
      {
         throw je;
         
      }
      catch ( Throwable t )
      {
         // Unexpected failures close the pooled reader before finish in the finally block.
         if( receiver != null )
         {
            receiver.close();
         }
         
         throw( new JmsException( "JmsException trying to read reply.", localJmsDef, t ) );
      }
      finally
      {
         if( receiver != null )
         {
            receiver.finish();
         }
      }

      return( msg );
   }

   /**
    * Retrieves the Local Jms Definition.
    */
   public JmsDefinition getJmsDefinition()
   {
      return( localJmsDef );
   }

   /**
    * Retrieves the message ID.
    */
   public String getMessageId()
   {
      return( messageId );
   }
   

   /**
   * Reads a reply message to a previously sent message.
   *
   * @throws JmsException if there was an exception reading the reply.
   */
   public Message readReply()
      throws JmsException
   {
      return( readReply( -1 ) );
   }


   /**
   * Reads a reply message to a previously sent message, returns null if no reply exists.
   *
   * @throws JmsException if there was an exception reading the reply.
   */
   public Message readReplyNoWait()
      throws JmsException
   {
      // Returns null when no matching reply is waiting yet.
      return( readReply( 0 ) );
   }
}
