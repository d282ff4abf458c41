package com.evtetec.jms;

import java.util.StringTokenizer;

import javax.jms.Destination;

/** 
* Facilitates reading a message from the replyTo field of a received message and sending
* a reply message to the destination read in.  This is a utility class.
*/
public class JmsReplier extends JmsWriter
{
   private final String replyDelim = "/";

      /** 
   * Instantiates a new JmsWriter from the replyTo destination of a received message.
   *
   * @param  replyToDestination  JMS destination name read from a received message
   *                             that is meant to be a replyTo field.
   * @exception  JmsException  if the replier could not be initialized
   */
   public JmsReplier( Destination replyToDestination )
      throws JmsException
   {
      String replyToName = replyToDestination.toString();
      
      try
      {
      
         StringTokenizer names = new StringTokenizer( replyToName, replyDelim );

         String type = names.nextToken().toUpperCase();
         String mgrName = null;
         String destination = null;

         // With one token left it is the destination and no manager is known; with none left the
         // destination stays null.
         if( names.countTokens() <= 1 )
         {
            // format name as
            //   replyDelim + destination
            //   mgrName (not provided)
            if( names.hasMoreTokens() )
               destination = names.nextToken().toUpperCase();
         }
         else
         {
            // format name as
            //   replyDelim + mgrName + replyDelim + destination
            mgrName = names.nextToken().toUpperCase();
            destination = names.nextToken().toUpperCase();
         }

         if( destination != null )
         {
            // Drops any query suffix after "?", so "DEST?x=1" becomes "DEST".
            int index = destination.indexOf( "?" );
            if( index > -1 )
               destination = destination.substring( 0, index );
         }

         String typeStr = "QUEUE";
         // Any type token containing "TOPIC" gives a topic; everything else is treated as a queue.
         if( type.indexOf( "TOPIC" ) != -1 )
            typeStr = "TOPIC";

         jmsDef = new JmsDefinition( typeStr, mgrName, destination, replyToDestination );
      }
      catch( Throwable e )
      {
         // jmsDef may still be null here if construction failed before it was set.
         JmsException jce = new JmsException( "Error initializing JMS Replier for : " + 
                                              replyToName, jmsDef, e );
         throw jce;
      }
   }
}
