package com.evtetec.jms;

import javax.jms.Message;

/**
* Facilitates reading a message from a destination.
*/
public class JmsReader extends JmsConnection
{

   private JmsConnectionPool connPool;

   /**
   * Instantiates a new JmsReader that has the name of a destination in it.
   * JmsReader uses this to create a JmsDefinition and calls the method
   * defined there (see JmsDefinition to see how this is done).
   *
   *
   * @param  jmsDefinitionName    String that has the name of the destination
   */
   public JmsReader( String jmsDefinitionName )
      throws JmsException
   {
      super( jmsDefinitionName );
   }


   /**
   * Reads a message from the destination for this object.
   *
   * @throws JmsException if there was an exception reading the message.
   *
   * @param long timeout
   */
   public Message readMessage( long timeout )
      throws JmsException
   {
      return( readMessage( timeout, false ) );

   }


   /**
   * Reads a reply message from the destination for this object.
   *
   * @throws JmsException if there was an exception reading the message.
   *
   * @param long timeout
   */
   public Message readReplyMessage( long timeout )
      throws JmsException
   {
      return( readMessage( timeout, true ) );

   }


   /**
   * Reads a message from the destination for this object.
   *
   * @throws JmsException if there was an exception reading the message.
   *
   * @param long timeout
   * @param boolean replyTo
   */
   private Message readMessage( long timeout, boolean replyTo )
      throws JmsException
   {
      connPool = JmsConnectionPool.getInstance();
      JmsReaderIF receiver = null;
      Message msg = null;

      try
      {
         // The reply flag picks the reply definition instead of the main one; both come from the
         // parent connection.
         receiver = ( ( replyTo ) ? connPool.getJmsReader( jmsReplyDef ) :
                    connPool.getJmsReader( jmsDef ) );

         // Timeout rule: negative blocks without limit, zero polls once, positive waits that many
         // milliseconds.
         if( timeout < 0 )
         {
            // reads message, blocks indefinitely
            msg = receiver.receive();

         }
         else if( timeout == 0 )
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
         // JmsException passes through unwrapped so callers see the original.
         throw je;

      }
      catch( Throwable t )
      {
         // On an unexpected failure the pooled reader is closed before finish runs, so it is not
         // handed out again in a bad state.
         if( receiver != null )
         {
            receiver.close();
         }

         throw( new JmsException( "JmsException trying to read from destination."
                                  , jmsDef, t ) );
      }
      finally
      {
         // Finish always runs, including after close and after a rethrown JmsException.
         if( receiver != null )
         {
            receiver.finish();
         }
      }

      // Null when nothing arrived within the timeout or on a no-wait poll.
      return( msg );
   }


   /**
   * Reads a message from the destination for this object.
   *
   * @throws JmsException if there was an exception reading the message.
   */
   public Message readMessage()
      throws JmsException
   {
      return( readMessage( -1 ) );
   }


   /**
   * Reads a message from the destination for this object, returns in no messages
   * exist.
   *
   * @throws JmsException if there was an exception reading the message.
   */
   public Message readMessageNoWait()
      throws JmsException
   {
      return( readMessage( 0 ) );

   }
}
