package com.evtetec.jms;

import com.evtetec.logging.SystemLogger;
import com.evtetec.util.JndiManager;
import com.evtetec.util.JndiManagerFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ConnectionMetaData;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.NamingException;

/**
 * This class is used to get JmsWriter(s) and JmsReader(s) from the system.
 */
public class JmsConnectionPool {
   static final String JMS_PROPS_FILE_NAME = "jms.properties";
   private static JmsConnectionPool instance = null;

   private JndiManager jndiManager;

   private Map destinations;
   private Map connFactories;
   private Map queueConnections;

   // These maps hold on to the instances of JmsWriters and JmsReaders so that
   // they may be reused.
   private Map receivers;
   private Map senders;
   private Map browsers;
   private boolean closed;

   /**
    * This is an abstract class used to hide all of the boilerplate JMS Thread
    * Safe classes.
    */
   private abstract class JmsConnectionTS implements javax.jms.ExceptionListener {
      /**
       * This field is never set here, and the constructor uses the outer pool's JNDI manager
       * instead.
       */
      protected JndiManager jndiManager;

      // This is a reference to the pool which I an part of.
      protected Map toPoolTo;

      // The session used to send and receive messages.
      protected Session session;

      // The destination which this class reads or writes messages to.
      protected Destination destination;

      // If there is a JmsReplyTo, that will be handled by this.
      protected Destination replyTo;

      // This is the connection used by the session.
      protected Connection connection;

      // This field determines whether or not the QueueXXX class is going to
      // be used with a dynamic destination.
      protected boolean dynamicDestination = false;

      // This field is true if the connection is closed.
      protected Boolean isClosed = new Boolean(false);

      // the JmsDefinition which spawned this.
      protected JmsDefinition jmsDef;

      /**
       * This is the constructor which is used by all subclasses. It will set up
       * things so that they may use them for creating messages and getting
       * messages.
       */
      JmsConnectionTS(JmsDefinition jmsDef, Map toPoolTo) throws JMSException, javax.naming.NamingException {
         this.jmsDef = jmsDef;

         // Try to get the destination; if it isn't there, then it is
         // considered a Dynamic Destination.
         try {
            // A failed JNDI lookup is not an error here. The definition's own dynamic destination
            // is used instead, and only when that is also null is the object flagged as dynamic.
            // Every send, receive and browse method then refuses to run.
            this.destination = JmsConnectionPool.this.getDestination(jmsDef.getJmsDestination());
         } catch (javax.naming.NamingException ignore) {
            this.destination = jmsDef.getDynamicDestination();
            if (this.destination == null) {
               this.dynamicDestination = true;
            }
         }

         // Get the JmsReplyTo destination if it is available.
         String replyToName = jmsDef.getJmsReplyTo();
         if (replyToName != null) {
            // The reply-to lookup is not guarded the way the main destination is, so a missing
            // reply-to name makes the constructor throw NamingException.
            this.replyTo = JmsConnectionPool.this.getDestination(replyToName);
         }

         this.toPoolTo = toPoolTo;
      }

      public boolean isClosed() {
         synchronized (this.isClosed) {
            return this.isClosed.booleanValue();
         }
      }

      protected void setIsClosed(boolean value) {
         synchronized (this.isClosed) {
            this.isClosed = new Boolean(value);
         }
      }

      /**
       * Each create method locks the session, because a session is used by more than one thread
       * here. Any JMS failure closes this object before the wrapped exception is thrown.
       */
      public javax.jms.BytesMessage createBytesMessage() throws JmsException {
         javax.jms.BytesMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createBytesMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Bytes message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.MapMessage createMapMessage() throws JmsException {
         javax.jms.MapMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createMapMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Map message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.Message createMessage() throws JmsException {

         javax.jms.Message message = null;
         synchronized (this.session) {
            try {
               message = this.session.createMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.ObjectMessage createObjectMessage() throws JmsException {
         javax.jms.ObjectMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createObjectMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Object message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.ObjectMessage createObjectMessage(java.io.Serializable object) throws JmsException {
         javax.jms.ObjectMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createObjectMessage(object);
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Object message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.StreamMessage createStreamMessage() throws JmsException {
         javax.jms.StreamMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createStreamMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Stream message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.TextMessage createTextMessage() throws JmsException {
         javax.jms.TextMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createTextMessage();
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Text message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public javax.jms.TextMessage createTextMessage(String text) throws JmsException {
         javax.jms.TextMessage message = null;
         synchronized (this.session) {
            try {
               message = this.session.createTextMessage(text);
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("JmsException occurred while creating Text message.", this.jmsDef, je);
            }
         }
         return message;
      }

      public void recover() throws JmsException {
         synchronized (this) {
            try {
               // Recovery needs a session. A null session is reported without marking the object
               // closed.
               if (this.session == null) {
                  throw new JmsException("The session was null, and cannot be recovered.", this.jmsDef);
               }
               this.session.recover();
               // A successful recover marks the object open again, so finish() can return it to
               // the pool.
               this.isClosed = new Boolean(false);
               return;
            } catch (javax.jms.JMSException je) {
               this.onException(je);
               throw new JmsException("An error occurred while recovering the session.", this.jmsDef, je);
            }
         }
      }

      /**
       * This method is used to mark the JmsConnectionTS as closed.
       */
      public void close() {
         synchronized (this) {
            // The Boolean is unboxed, so close() does nothing on a second call.
            if (this.isClosed) {
               return;
            }

            this.setIsClosed(true);
         }
      }


      /**
       * This method is used to handle an exception thrown by a method.
       */
      public void onAnyException(Exception e) {
          // Any error closes the object once. After that, finish() discards it instead of pooling
          // it.
          if (!isClosed())
             this.close();
      }

      public void onException(javax.jms.JMSException jmse) {
         this.onAnyException(jmse);
      }

      /**
       * This method is called by the JmsReader and JmsWriter to finish the
       * JmsConnectionTS. It will call cleanup, and then, unless this object
       * is closed, it will put it back into the connection pool.
       */
      public void finish() {
         try {
            // cleanup() runs before the object is pooled. Readers and browsers close their
            // consumer here, so the consumer must be rebuilt by init() before the object is used
            // again.
            this.cleanup();
         } catch (Throwable t) {
            // Failures during cleanup are ignored on purpose; finish()
            // must not throw.
         }

         if (!this.isClosed()) {
            // The object goes back into the same map it was built for (senders, receivers or
            // browsers), keyed by its definition's key name. A closed object is dropped and never
            // reused.
            JmsConnectionPool.this.addConnectionToPool(this, this.toPoolTo);
         }
      }

      /**
       * This needs to be implemented by the private classes.
       */
      abstract void init(com.evtetec.jms.JmsDefinition jmsDef) throws javax.jms.JMSException, javax.naming.NamingException;

      /**
       * This method is called by finish() to do any cleanup after a
       * JmsReader/JmsWriter has been finished.
       */
      protected abstract void cleanup() throws javax.jms.JMSException;

      public JmsDefinition getJmsDefinition() {
         return this.jmsDef;
      }

      /**
       * Failing to set the listener also closes this object.
       */
      public void setExceptionListener(javax.jms.ExceptionListener exListen) throws JmsException {
         try {
            // This replaces the listener on the shared connection, which every object using that
            // connection sees.
            connection.setExceptionListener(exListen);
         } catch (JMSException jmse) {
            onException(jmse);
            throw new JmsException("While setting the exception listener, encountered a JMS error.", this.jmsDef, jmse);
         }
      }
   }

   /**
    * This is the abstract class used to encapsulate Queue-Specific
    * functionality.
    */
   private abstract class QueueConnectionTS extends JmsConnectionTS {
      QueueConnectionTS(JmsDefinition jmsDef, Map toPoolTo) throws JMSException, javax.naming.NamingException {
         super(jmsDef, toPoolTo);
         // The connection is shared by every reader, writer and browser whose definition gives the
         // same factory, type and credentials. Each object gets its own session on top of it.
         // start() is called on every construction, including when the connection is already
         // running.
         connection = JmsConnectionPool.this.getQueueConnection(jmsDef);
         connection.start();
         try {
            // A JMS connection holds one exception listener at a time. Each new object built on a
            // shared connection therefore replaces the previous object's listener with itself.
            connection.setExceptionListener(this);
         } catch (JMSException jmse) {
            // ignored; the connection is used without this listener.
         }
         // The transacted flag comes from the definition. The acknowledge mode is fixed at
         // AUTO_ACKNOWLEDGE.
         session = ((javax.jms.QueueConnection) this.connection).createQueueSession(jmsDef.isTransacted(), QueueSession.AUTO_ACKNOWLEDGE);
      }

      /*
       * This is overridden by the QueueReceiverConnectionTS,
       * QueueSenderConnectionTS and QueueBrowserConnectionTS.
       */
      void init(JmsDefinition jmsDef) throws JMSException, javax.naming.NamingException {
      }

      /**
       * The Queue-specific classes do nothing for this method.
       */
      protected void cleanup() throws JMSException {
         // do nothing.
      }

      /**
       * This also closes the session when the connection is closed.
       */
      public void close() {
         // The object is marked closed before its session is closed. This way finish() will not
         // pool it even if closing the session fails, and that failure is only logged.
         super.close();

         try {
            if (this.session != null) {
               synchronized (this.session) {
                  this.session.close();
               }
            }
         } catch (javax.jms.JMSException je) {
            SystemLogger.warn("WARNING - Error closing Session: " + je.toString());
         }
      }
   }

   /**
    * This class is used as the JmsWriterIF.
    */
   private class QueueSenderConnectionTS extends QueueConnectionTS implements JmsWriterIF {
      private QueueSender qsender;

      QueueSenderConnectionTS(JmsDefinition jmsDef, Map toPoolTo) throws JMSException, javax.naming.NamingException {
         super(jmsDef, toPoolTo);
         this.init(jmsDef);
         qsender = ((QueueSession) session).createSender((Queue) destination);
         // Sends through the single-argument sendMessage are non-persistent. The four-argument
         // overload passes its own delivery mode on each send.
         qsender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
      }

      public void init(JmsDefinition jmsDef) throws JMSException, javax.naming.NamingException {
         super.init(jmsDef);
      }

      public void close() {
         super.close();
      }

      protected void cleanup() throws JMSException {
         super.cleanup();
      }

      /**
       * Send a message using the JmsWriter.
       */
      public String sendMessage(javax.jms.Message msg) throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination
         // through this method.
         if (this.dynamicDestination) {
            JmsException ex = new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
            this.onAnyException(ex);
            throw ex;
         }

         try {
            // If there is a replyTo destination, then set that first.
            if (replyTo != null) {
               // The reply-to destination is written into the caller's message, overwriting any
               // reply-to the caller already set.
               msg.setJMSReplyTo(replyTo);
            }

            // This is needed to make the send thread-safe.
            synchronized (qsender) {
               // The sender is locked so that pooled writers shared between threads do not call
               // send concurrently.
               qsender.send(msg);
            }
            
            // The provider assigns the message ID during send, so it can only be read afterwards.
            return msg.getJMSMessageID();
         } catch (javax.jms.JMSException je) {
            this.onException(je);
            throw new JmsException(
                                   "While trying to send the message, encountered a JMS error.",
                                   this.jmsDef, je);
         }
      }

      /**
       * Send a message using the JmsWriter.
       */
      public String sendMessage(javax.jms.Message msg, int delivMode, int priority, long ttl) throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination
         // through this method.
         if (this.dynamicDestination) {
            JmsException ex = new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
            this.onAnyException(ex);
            throw ex;
         }

         try {
            // If there is a replyTo destination, then set that first.
            if (replyTo != null) {
               msg.setJMSReplyTo(replyTo);
            }

            // This is needed to make the send thread-safe.
            synchronized (qsender) {
               // The delivery mode, priority and time-to-live given here apply to this send only.
               qsender.send(msg, delivMode, priority, ttl);
            }
            
            return msg.getJMSMessageID();
         } catch (javax.jms.JMSException je) {
            this.onException(je);
            throw new JmsException(
                                   "While trying to send the message, encountered a JMS error.",
                                   this.jmsDef, je);
         }
      }

   }

   /**
    * This class is used as the JmsReaderIF.
    */
   private class QueueReceiverConnectionTS extends QueueConnectionTS implements JmsReaderIF {
      private QueueReceiver qreceiver;

      QueueReceiverConnectionTS(JmsDefinition jmsDef, Map toPoolTo) throws JMSException, javax.naming.NamingException {
         super(jmsDef, toPoolTo);
         try {
            this.init(jmsDef);
         } catch (JMSException je) {
            // The session the parent constructor opened is closed before the error goes on.
            this.close();
            throw je;
         }
      }

      public void init(JmsDefinition jmsDef) throws JMSException, javax.naming.NamingException {
         super.init(jmsDef);
         QueueSession qSession = (QueueSession) session;
         Queue q = (Queue) destination;

         // A message selector from the definition restricts which messages this receiver gets. A
         // null selector receives everything.
         qreceiver = (jmsDef.getMsgSelector() != null) ?
             qSession.createReceiver(q, jmsDef.getMsgSelector()) :
             qSession.createReceiver(q);
      }

      public void close() {
         super.close();
      }

      /**
       * The receiver is closed on every finish. The error is logged and rethrown, but the finally
       * block still runs the parent cleanup. finish() swallows the rethrown error.
       */
      protected void cleanup() throws JMSException {
         try {
            qreceiver.close();
         } catch (javax.jms.JMSException je) {
            SystemLogger.error("Error closing qreceiver: ", je);
            throw je;
         } finally {
            super.cleanup();
         }
      }

      public javax.jms.Message receive() throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination
         // through this method.
         if (this.dynamicDestination) {
            JmsException ex = new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
            this.onAnyException(ex);
            throw ex;
         }

         try {
            Message message;

            // This is needed to make the receive thread-safe.
            synchronized (qreceiver) {
               message = qreceiver.receive();
            }
            return message;
         } catch (javax.jms.JMSException jmse) {
            this.onException(jmse);
            throw new JmsException(
                                   "While receiving the message, a JMSException occurred.",
                                   this.jmsDef, jmse);
         }
      }

      public javax.jms.Message receive(long timeout) throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination
         // through this method.
         if (this.dynamicDestination) {
            JmsException ex = new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
            this.onAnyException(ex);
            throw ex;
         }

         try {
            Message retMsg = null;

            // This is needed to make the receive thread-safe.
            synchronized (qreceiver) {
               retMsg = qreceiver.receive(timeout);
               // Returning inside the lock is equivalent to returning after it, because the
               // message is already held locally.
               return retMsg;
            }
         } catch (javax.jms.JMSException jmse) {
            this.onException(jmse);
            throw new JmsException(
                                   "While receiving the message, a JMSException occurred.",
                                   this.jmsDef, jmse);
         }
      }

      public javax.jms.Message receiveNoWait() throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination
         // through this method.
         if (this.dynamicDestination) {
            // Unlike receive(), this path throws without calling onAnyException, so the reader
            // stays open and can still be returned to the pool.
            throw new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
         }

         try {

            Message message = null;

            // This is needed to make the receive thread-safe.
            synchronized (qreceiver) {
               message = qreceiver.receiveNoWait();
            }
            return message;
         } catch (javax.jms.JMSException jmse) {
            onException(jmse);
            throw new JmsException("While receiving the message, a JMSException occurred.",
                                   jmsDef, jmse);
         }
      }

      public void setMessageListener(javax.jms.MessageListener listener) throws JmsException {
         try {
            // This is needed to make setting the listener thread-safe.
            synchronized (this.qreceiver) {
              qreceiver.setMessageListener(listener);
            }
         } catch (javax.jms.JMSException jmse) {
            onException(jmse);
            throw new JmsException("While setting the message listener, a JMSException occurred.",
                                   jmsDef, jmse);
         }
      }
   }

   private class QueueBrowserConnectionTS extends QueueConnectionTS implements JmsBrowserIF {
      private QueueBrowser qbrowser;

      QueueBrowserConnectionTS(JmsDefinition jmsDef, Map toPoolTo) throws JMSException, javax.naming.NamingException {
         super(jmsDef, toPoolTo);
         try {
            this.init(jmsDef);
         } catch (JMSException je) {
            this.close();
            throw je;
         }
      }

      void init(JmsDefinition jmsDef) throws JMSException, javax.naming.NamingException {
         super.init(jmsDef);
         QueueSession qSession = (QueueSession) session;
         Queue q = (Queue) destination;

         // The same selector rule applies to browsing: a null selector browses every message.
         qbrowser = (jmsDef.getMsgSelector() != null) ?
             qSession.createBrowser(q, jmsDef.getMsgSelector()) :
             qSession.createBrowser(q);
      }

      protected void cleanup() throws JMSException {
         // If closing the browser fails, the parent cleanup is skipped. finish() still swallows
         // the error.
         qbrowser.close();
         super.cleanup();
      }

      public Enumeration getEnumeration() throws JmsException {
         // don't allow them to attempt to try it with a dynamic destination 
         // through this method.
         if (this.dynamicDestination) {
            // As in receiveNoWait(), the browser is not closed when it refuses a dynamic
            // destination.
            throw new JmsException(
                    "Tried to send a message to a dynamic queue through a " +
                    "method which does not support dynamic queues.", jmsDef);
         }

         try {
            Enumeration enumeration;

            // This is needed to make the browse thread-safe.
            synchronized (qbrowser) {
               enumeration = qbrowser.getEnumeration();
            }
            return enumeration;
         } catch (javax.jms.JMSException jmse) {
            onException(jmse);
            throw new JmsException("While browsing the messages, a JMSException occurred.",
                                   jmsDef, jmse);
         }
      }
   }

   /**
    * This private constructor is here to make sure that only this class creates
    * it's own Singleton Instance.
    */
   private JmsConnectionPool() throws JmsException {
       try {
       // JNDI settings are read from jms.properties. A failure here is wrapped in JmsException,
       // and no instance is created.
       jndiManager = JndiManagerFactory.createJndiManager(JmsConnectionPool.JMS_PROPS_FILE_NAME);
       } catch (NamingException ne) {
           throw new JmsException("JmsException occurred while creating the jndiManager inside the connection pool.", ne);
       }
      destinations = new HashMap();
      connFactories = new HashMap();
      queueConnections = new HashMap();

      receivers = new HashMap();
      senders = new HashMap();
      browsers = new HashMap();
   }

   /**
    * @return Returns the singleton instance of JmsConnectionPool.
    */
   public static synchronized JmsConnectionPool getInstance() throws JmsException {
      if (instance == null) {
         // The pool is created lazily on first use and then reused for every later call.
         instance = new JmsConnectionPool();
      }
      return instance;
   }

   /**
    * This method will find or create a JmsWriter, given a JmsDefinition.
    * 
    * @param jmsDef
    *           The JmsDefinition which holds the context of the JmsWriter.
    * @return The JmsWriter instance that may be used to write messages.
    */
   JmsWriterIF getJmsWriter(JmsDefinition jmsDef) throws JmsException {

      // Check for the type of connection needed...
      // right now, only QUEUE is supported...
      if (!jmsDef.getJmsConnectionType().equalsIgnoreCase("QUEUE")) {
         // Only the QUEUE type is accepted, compared without regard to case. Anything else is
         // rejected before the pool is touched.
         throw new java.lang.UnsupportedOperationException("Topic is not currently supported." +
                 		" The JmsDefinition is: " + jmsDef);
      }

      // Try to find the JmsWriter and return it if available.
      QueueSenderConnectionTS qsc = null;
      try {
         // The lock covers only the lookup and removal, so a new writer is built outside it.
         synchronized (this.senders) {
            LinkedList producers = (LinkedList) this.senders.get(jmsDef
                                                                          .toKeyName());
            if (producers != null && producers.size() > 0) {
               JmsConnectionTS sender = (JmsConnectionTS) producers
                                                                   .removeFirst();
               // A pooled object is re-initialised before it is handed out. For a writer this does
               // nothing, because its sender stays open between uses. For readers and browsers it
               // recreates the receiver or browser that cleanup() closed.
               sender.init(jmsDef);
               return (JmsWriterIF) sender;
            }
         }

         // Otherwise, just create a new JmsWriter and return it.
         qsc = new QueueSenderConnectionTS(jmsDef, this.senders);
         return qsc;
      } catch (javax.jms.JMSException je) {
         // Close the partially created connection, if any.
         if (qsc != null)
            qsc.close();

         // Create a more descriptive exception indicating that there was
         // a JMS problem in the way of creating the JmsWriter.
         throw new JmsException(
                                "A JMS error occurred while getting the JmsWriter from the connection pool!",
                                jmsDef, je);
      } catch (javax.naming.NamingException ne) {
         if (qsc != null)
            qsc.close();

         throw new JmsException(
                                "A JNDI error occurred while getting the JmsWriter from the connection pool!",
                                jmsDef, ne);
      }
   }

   /**
    * This method is used to find or create a JmsReader from a JMS Definition.
    * 
    * @param jmsDef
    *           The JmsDefinition used to define the information needed by the
    *           JmsReader.
    */
   JmsReaderIF getJmsReader(JmsDefinition jmsDef) throws JmsException {

      // Check to make sure that it is a queue, right now that is the
      // only thing supported...
      if (!jmsDef.getJmsConnectionType().equalsIgnoreCase("QUEUE")) {
         // Readers follow the same rule: only the QUEUE type, compared without regard to case, is
         // accepted.
         throw new java.lang.UnsupportedOperationException(
                                                           "Topic is not currently supported.  The JmsDefinition is"
                                                                   + jmsDef);
      }

      // If it isn't there, then make one...
      QueueReceiverConnectionTS qrc = null;

      try {
         synchronized (this.receivers) {
            LinkedList producers = (LinkedList) this.receivers.get(jmsDef
                                                                            .toKeyName());
            if (producers != null && producers.size() > 0) {

               qrc = (QueueReceiverConnectionTS) producers.removeFirst();
               // This rebuilds the receiver that cleanup() closed when the reader was last
               // finished; if that fails, the catch below closes the reader.
               qrc.init(jmsDef);
               return qrc;
            }
         }

         // Otherwise, just create a new JmsReader and return it.
         qrc = new QueueReceiverConnectionTS(jmsDef, this.receivers);
         return qrc;
      } catch (javax.jms.JMSException je) {
         // Close the partially created or re-initialised reader, if any.
         if (qrc != null)
            qrc.close();

         // Create a more descriptive exception indicating that there was
         // a JMS problem in the way of creating the JmsReader.
         throw new JmsException(
                                "A JMS error occurred while getting the JmsReader from the connection pool!",
                                jmsDef, je);
      } catch (javax.naming.NamingException ne) {
         if (qrc != null)
            qrc.close();

         throw new JmsException(
                                "A JNDI error occurred while getting the JmsReader from the connection pool!",
                                jmsDef, ne);
      }
   }

   /**
    * This method is used to find or create a JmsBrowser from a JMS Definition.
    * 
    * @param jmsDef
    *           The JmsDefinition used to define the information needed by the
    *           JmsBrowser.
    */
   JmsBrowserIF getJmsBrowser(JmsDefinition jmsDef) throws JmsException {

      // Check to make sure that it is a queue, right now that is the
      // only thing supported...
      if (!jmsDef.getJmsConnectionType().equalsIgnoreCase("QUEUE")) {
         // Browsers follow the same rule: only the QUEUE type, compared without regard to case, is
         // accepted.
         throw new java.lang.UnsupportedOperationException(
                                                           "Topic is not currently supported. The JmsDefinition is: "
                                                                   + jmsDef);
      }

      // Try to find the JmsBrowser and return it if available.
      QueueBrowserConnectionTS qbc = null;
      try {
         synchronized (this.browsers) {
            LinkedList producers = (LinkedList) this.browsers.get(jmsDef
                                                                           .toKeyName());
            if (producers != null && producers.size() > 0) {
               qbc = (QueueBrowserConnectionTS) producers.removeFirst();
               // This rebuilds the browser that cleanup() closed when it was last finished; if
               // that fails, the catch below closes the browser.
               qbc.init(jmsDef);
               return qbc;
            }
         }

         // Otherwise, just create a new JmsBrowser and return it.
         qbc = new QueueBrowserConnectionTS(jmsDef, this.browsers);
         return qbc;
      } catch (javax.jms.JMSException je) {
         // Close the partially created or re-initialised browser, if any.
         if (qbc != null)
            qbc.close();

         // Create a more descriptive exception indicating that there was
         // a JMS problem in the way of creating the JmsBrowser.
         throw new JmsException(
                                "A JMS error occurred while getting the JmsBrowser from the connection pool!",
                                jmsDef, je);
      } catch (javax.naming.NamingException ne) {
         if (qbc != null)
            qbc.close();

         throw new JmsException(
                                "A JNDI error occurred while getting the JmsBrowser from the connection pool!",
                                jmsDef, ne);
      }
   }

   /**
    * Closes all pooled readers, writers and browsers and the queue
    * connections, and marks the pool as closed.
    */
   public void close() {
      synchronized (this) {
         // close() is idempotent. Pooled objects are closed and their maps emptied, then the
         // shared connections are closed and dropped, so open() starts on new ones.
         if (this.closed)
            return;

         // close any writers, readers, senders, or browser classes...
         this.closeConnectionPool(this.receivers);
         this.closeConnectionPool(this.senders);
         this.closeConnectionPool(this.browsers);

         // Also, close the connections...
         this.closeConnections(this.queueConnections);
         
         this.closed = true;
      }
   }

   private void closeConnections(Map connectionsToRemove) {
      synchronized (connectionsToRemove) {
         Iterator iterator = connectionsToRemove.values().iterator();
         while (iterator.hasNext()) {
            try {
               ((Connection) iterator.next()).close();
            } catch (Throwable t) {
               // A failure on one connection is logged and does not stop the others from being
               // closed.
               SystemLogger.error("An error occurred while closing the JMS connection: ", t);
            }
         }
         connectionsToRemove.clear();
      }
   }

   private void closeConnectionPool(Map toRemove) {
      synchronized (toRemove) {
         Iterator iterator = toRemove.values().iterator();
         while (iterator.hasNext()) {
            LinkedList producers = (LinkedList) iterator.next();
            while (producers.size() != 0) {
               JmsConnectionTS pooled = (JmsConnectionTS) producers
                                                                   .removeFirst();
               // Each pooled object is closed. Objects currently checked out are not in these
               // lists, and they are closed instead when they are finished while the pool is
               // closed.
               pooled.close();
            }
         }

         // after it has closed the pooled objects, remove them from the connection
         // pool.
         toRemove.clear();
      }
   }

   /**
    * Used to reopen the pool up for use again after close has been called.
    * 
    */
   public void open() {
      synchronized (this) {
         // This only clears the flag. Objects finished after it are pooled again.
         this.closed = false;
      }
   }

   /**
    * This method is used to add a JmsReader, JmsWriter, or JmsBrowser back to
    * the connection pool, or to close it if the pool is closed.
    * 
    */
   private void addConnectionToPool(JmsConnectionTS jc, Map toAddTo) {
      boolean isClosed = false;
      synchronized (toAddTo) {
         // If the pool is closed, then just close the JmsConnectionTS.
         if (this.closed) {
            isClosed = true;
         } else {
            // Find the list of producers for this definition, and add the
            // connection to it.
            List producers = (List) toAddTo.get(jc.getJmsDefinition().toKeyName());
            // The first object returned for a key creates that key's list.
            if (producers == null) {
               producers = new LinkedList();
               toAddTo.put(jc.getJmsDefinition().toKeyName(), producers);
            }

            synchronized (producers) {
               producers.add(jc);
            }
         }
      }

      // now close the JmsConnectionTS, outside of the synchronization,
      // so that things may happen simultaneously.
      if (isClosed)
         jc.close();
   }

   private Destination getDestination(String destinationName) throws NamingException {
      synchronized (this.destinations) {
         if (this.destinations.containsKey(destinationName)) {
            return (Destination) this.destinations.get(destinationName);
         }

         Destination destination = (Destination) this.jndiManager.lookup(destinationName);
         // Only successful lookups are cached. A NamingException leaves the map unchanged, so a
         // later call repeats the lookup.
         this.destinations.put(destinationName, destination);
         return destination;
      }
   }

   private ConnectionFactory getConnectionFactory(JmsDefinition jmsDef)
           throws NamingException {
      String connFactoryName = jmsDef.getJmsConnectionFactoryName();

      synchronized (this.connFactories) {
         if (connFactories.containsKey(connFactoryName)) {
            return (ConnectionFactory) this.connFactories.get(connFactoryName);
         }

         // Factories are cached by name. The cast assumes the JNDI entry is a ConnectionFactory.
         ConnectionFactory connFactory = (ConnectionFactory) this.jndiManager.lookup(connFactoryName);
         connFactories.put(connFactoryName, connFactory);

         return connFactory;
      }
   }

   private QueueConnection getQueueConnection(JmsDefinition jmsDef) throws JMSException,
                                                                   javax.naming.NamingException {

      ConnectionFactory connFactory = this.getConnectionFactory(jmsDef);
      // Let's concatenate the connection factory name and type
      StringBuffer keyBuff = new StringBuffer(jmsDef.getJmsConnectionFactoryName());
      keyBuff.append(":" + jmsDef.getJmsConnectionType());
      if (jmsDef.getUsername() != null)
         keyBuff.append(",U=" + jmsDef.getUsername());
      // The password itself stays out of the key, which getQueueConnectionInfo shows.
      if (jmsDef.getPassword() != null)
         keyBuff.append(",P=****");
      String key = keyBuff.toString();

      // The lock keeps two threads from each building a connection for the same key.
      synchronized (this.queueConnections) {
         if (this.queueConnections.containsKey(key)) {
            QueueConnection cached = (QueueConnection) this.queueConnections.get(key);
            try {
               // A connection the broker dropped refuses this call; it is closed and replaced.
               cached.getMetaData();
               return cached;
            } catch (JMSException broken) {
               this.queueConnections.remove(key);
               try {
                  cached.close();
               } catch (JMSException ignore) {
               }
            }
         }

         // Only queue connections are built. This cast relies on the type check done in the
         // getJms* methods.
         QueueConnectionFactory qcf = (QueueConnectionFactory) connFactory;

         QueueConnection connection = null;
         String username = jmsDef.getUsername();
         String password = jmsDef.getPassword();
         // Credentials are passed only when both the username and the password are present. A
         // username alone still changes the key, but the connection is created without
         // credentials.
         if (username != null && password != null) {
             connection = qcf.createQueueConnection(username, password);
         } else {
             connection = qcf.createQueueConnection();
         }
         // Only a successfully created connection is cached. If creation fails, nothing is stored
         // and the next call tries again.
         queueConnections.put(key, connection);

         return connection;
      }
   }

   public List getQueueConnectionInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.queueConnections) {
         if (this.queueConnections == null) return poolInfo;
         Iterator it = this.queueConnections.keySet().iterator();
         while (it.hasNext()) {
            HashMap info = new HashMap();
            String key  = (String) it.next();
            info.put("Queue Connection Key", key);
            try {
               QueueConnection qCon = (QueueConnection) this.queueConnections.get(key);
               ConnectionMetaData md = qCon.getMetaData();
               info.put("JMS Version", md.getJMSVersion());
               info.put("JMS Provider", md.getJMSProviderName());
               info.put("JMS Provider Version", md.getProviderVersion());
            }
            catch (Throwable e) {
            }
            poolInfo.add(info);
         }
      }
      return poolInfo;
   }

   public List getConnectionFactoryInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.connFactories) {
         if (this.connFactories == null) return poolInfo;
         Iterator it = this.connFactories.keySet().iterator();
         while (it.hasNext()) {
            HashMap info = new HashMap();
            String connFactoryName  = (String) it.next();
            info.put("Connection Factory Name", connFactoryName);
            ConnectionFactory conFactory = (ConnectionFactory) this.connFactories.get(connFactoryName);
            // The factory is described only by its toString() value.
            info.put("Connection Factory Object", conFactory.toString());
            poolInfo.add(info);
         }
      }
      return poolInfo;
   }

   public List getDestinationInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.destinations) {
         if (this.destinations == null) return poolInfo;
         Iterator it = this.destinations.keySet().iterator();
         while (it.hasNext()) {
            HashMap info = new HashMap();
            String destinationName = (String) it.next();
            info.put("Destination Name", destinationName);
            try {
               Destination dest = (Destination) this.destinations.get(destinationName);
               // Destinations that are neither Queue nor Topic are listed by name only.
               if (dest instanceof Queue) {
                  Queue q = (Queue) dest;
                  info.put("Type", "QUEUE");
                  info.put("Queue Name", q.getQueueName());
               }
               else if (dest instanceof Topic) {
                  Topic t = (Topic) dest;
                  info.put("Type", "TOPIC");
                  info.put("Topic Name", t.getTopicName());
               }
            }
            catch (Throwable e) {
            }
            poolInfo.add(info);
         }
      }
      return poolInfo;
   }

   public List getJmsBrowserInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.browsers) {
         if (this.browsers == null) return poolInfo;
         Iterator it = this.browsers.keySet().iterator();
         while (it.hasNext()) {
            String jmsDefKeyName = (String) it.next();
            HashMap info = new HashMap();
            info.put("Jms Definition Key", jmsDefKeyName);
            List producers = (List) this.browsers.get(jmsDefKeyName);
            // A key whose list is missing is reported as "EMPTY". An empty list is reported as
            // "0".
            if (producers != null)
               info.put("Number of Connections", Integer.toString(producers.size()));
            else
               info.put("Number of Connections", "EMPTY");
            poolInfo.add(info);   
         }
      }
      return poolInfo;
   }
   
   public List getJmsReaderInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.receivers) {
         if (this.receivers == null) return poolInfo;
         Iterator it = this.receivers.keySet().iterator();
         while (it.hasNext()) {
            String jmsDefKeyName = (String) it.next();
            HashMap info = new HashMap();
            info.put("Jms Definition Key", jmsDefKeyName);
            List producers = (List) this.receivers.get(jmsDefKeyName);
            if (producers != null)
               info.put("Number of Connections", Integer.toString(producers.size()));
            else
               info.put("Number of Connections", "EMPTY");
            poolInfo.add(info);
         }
      }
      return poolInfo;
   }
   
   public List getJmsWriterInfo() {
      List poolInfo = new ArrayList();
      synchronized (this.senders) {
         if (this.senders== null) return poolInfo;
         Iterator it = this.senders.keySet().iterator();
         while (it.hasNext()) {
            String jmsDefKeyName = (String) it.next();
            HashMap info = new HashMap();
            info.put("Jms Definition Key", jmsDefKeyName);
            List producers = (List) this.senders.get(jmsDefKeyName);
            if (producers != null)
               info.put("Number of Connections", Integer.toString(producers.size()));
            else
               info.put("Number of Connections", "EMPTY");
            poolInfo.add(info);   
         }
      }
      return poolInfo;
   }
}
