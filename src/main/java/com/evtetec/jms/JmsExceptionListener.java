/*
 * Logs each JMSException the provider reports, together with its linked exception, and then looks
 * at its type. For an IllegalStateException it stops and starts the message bean container, but
 * only when the listener was built with one and the container's start date is more than
 * RESTART_TIME_LIMIT old. Otherwise it only logs. Other JMSException types are dropped after
 * logging.
 */
package com.evtetec.jms;

import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
* Event Logging Infrastructure JMS Exception Listener.  Attach this to the
* Jms subscriber in order to get accurate logging of connection problems.
*/
public class JmsExceptionListener implements ExceptionListener
{
   /**
    * Milliseconds compared with the container's start date: a container started at 100000 is left
    * alone for an exception at 110000 (115000 is not less than 110000) but restarted at 120000.
    */
   private static final int RESTART_TIME_LIMIT = 15000;// 15 seconds

   /**
    * Set by every constructor through this(), so onException can always log.
    */
   private EventLogger evl = null;
   /**
    * At most one of jmsConn and msgBean is set, depending on the constructor used.
    */
   private JmsConnection jmsConn = null;
   private MessageBeanContainerFacade msgBean = null;
   
   public JmsExceptionListener()
   {

      evl = EventLogger.getLogger( this.getClass() );
   }

   public JmsExceptionListener( JmsConnection jmsConnection )
   {
      this();
      jmsConn = jmsConnection;
   }
   
   public JmsExceptionListener( MessageBeanContainerFacade msgBeanFacade )
   {
      this();
      msgBean = msgBeanFacade;
   }


   /* (non-Javadoc)
    * @see javax.jms.ExceptionListener#onException(javax.jms.JMSException)
    */
   public void onException(JMSException jmse)
   {
      // The error code is the provider-specific string from the JMSException.
      evl.sendException( "JMS Exception thrown with error code: " + jmse.getErrorCode(), 
                            EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, jmse, this );
      // Logged as its own event; the linked exception may be null when the provider attached none.
      evl.sendException( "JMS Linked Exception: ", EventType.EXCEPTION, 
                         ErrorCode.MESSAGING_EXCEPTION, jmse.getLinkedException(), this );
// handle: javax.jms.IllegalStateException - force the container to stop and start,
// only attempt if not due to a restart in the last 15 seconds
      try 
      { 
         // Rethrowing lets the catch clauses pick the subtype; any non-IllegalStateException falls
         // into the last, empty catch.
         throw jmse; 
      } 
      catch( javax.jms.IllegalStateException ise ) 
      {                
         if( msgBean != null )
         {
           evl.sendEvent("Message Bean Container restarting due to illegal state exception: "
                              + msgBean.getContainerName(),EventType.INFO, this, ise, null );
            // Locking the facade makes the age check, stop and start one step for any threads
            // locking the same facade.
            synchronized( msgBean )
            {
               if( msgBean.getStartDate().getTime()+RESTART_TIME_LIMIT < System.currentTimeMillis() )
               {
                  try
                  {
                     // A failed stop is logged but does not prevent the start attempt below.
                     msgBean.stop(); 
                     evl.sendEvent( "Message Bean Container stopped: " 
                                    + msgBean.getContainerName(), 
                                    EventType.INFO, this );
                  }
                  catch( Throwable t )
                  {
                     evl.sendException( "Message Bean Container Restart(STOP) failed.",
                                        EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, t, this );
                  }
               
                  try
                  {
                     msgBean.start();    
                     evl.sendEvent( "Message Bean Container restarted: " 
                                    + msgBean.getContainerName(), 
                                    EventType.INFO, this );
                  }
                  catch( Throwable t )
                  {
                     evl.sendException( "Message Bean Container Restart(START) failed.",
                                        EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, t, this );
                  }
               }
               else
               {
                  // The text states 15 seconds outright, so it must be changed along with
                  // RESTART_TIME_LIMIT.
                  evl.sendEvent( "Message Bean Container chose not to restart due to the fact " +
                                 "that it already restarted less than 15 seconds ago. : " + 
                                 msgBean.getContainerName(), EventType.INFO, this );
               }               
            }
         }
         else if( jmsConn != null )
         {
           // A plain connection has no restart path here, so this case is only logged.
           evl.sendEvent( "Illegal state exception occurred in Jms Connection: " 
                          + jmsConn.toString() +" - no corrective action possible.", EventType.INFO, this );
         }
         else
         {
           evl.sendEvent( "Illegal state exception occurred, however no corrective action is available.", 
                          EventType.INFO, this );
         }
      }
      catch( JMSException s ){ ; } 
   }
}
