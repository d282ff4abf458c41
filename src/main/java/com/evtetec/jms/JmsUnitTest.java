/*
 * Integration tests against the QTEST queue that exercise the container facade, the writers, the
 * reply readers and the browser. suite() fixes the run order: start the container, then
 * synchronous and asynchronous request/reply, then stop, then browse. setUp fetches the facade
 * again before every test. The reader, bulk-writer and topic tests are not listed in suite(), so
 * neither branch of main runs them.
 */
package com.evtetec.jms;

import java.util.Enumeration;

import javax.jms.Message;
import javax.jms.TextMessage;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class JmsUnitTest extends TestCase 
{
   private MessageBeanContainerFacade qContainer;
   private MessageBeanContainerFacade topicContainer;
   
   /**
    * JUnit runs the test method whose name matches this string.
    */
   public JmsUnitTest (String name) 
   {
      super(name);
   }
   
   /**
    * A failed container lookup is printed and thrown, so the test reports its cause.
    */
   protected void setUp() throws Exception
   {

      try
      {
         // Uses the same definition name, QTEST, as the writers and the browser.
         qContainer = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade( "QTEST" );
      }
      catch( Exception e )
      {
         System.out.println( "Error creating Containers..." + e.toString() );
         e.printStackTrace();
         throw e;
      }
   }
   
  public static Test suite() 
  {
    TestSuite suite= new TestSuite("JmsUnitTest");

    // TestSuite keeps this insertion order, so the container is started before the request/reply
    // tests and stopped before the browse.
    suite.addTest( new JmsUnitTest("testQueueContainer") );
    suite.addTest( new JmsUnitTest("testQueueWriter") );
    suite.addTest( new JmsUnitTest("testAsyncQueueWriter") );
    suite.addTest( new JmsUnitTest("testQueueStop") );
    suite.addTest( new JmsUnitTest("testQueueBrowser") );
    
    return suite;
    }
   
   public void testQueueBrowser()
   {
     try
     {
     	System.out.println( "Writing Browsable messages." );
     	
     	JmsWriter jmsWriter = new JmsWriter( "QTEST" );
     	TextMessage tm1 = jmsWriter.createTextMessage( "Browsable message number 1" );
     	jmsWriter.sendMessage( tm1 );
     	TextMessage tm2 = jmsWriter.createTextMessage( "Browsable message number 2" );
     	// Each two-argument send waits up to 1000 ms for a correlated reply and discards it, which
     	// can add about two seconds to this test.
     	jmsWriter.sendMessage( tm2, 1000 );
     	TextMessage tm3 = jmsWriter.createTextMessage( "Browsable message number 3" );
     	jmsWriter.sendMessage( tm3 );
     	TextMessage tm4 = jmsWriter.createTextMessage( "Browsable message number 4" );
     	jmsWriter.sendMessage( tm4, 1000 );
     	TextMessage tm5 = jmsWriter.createTextMessage( "Browsable message number 5" );
     	jmsWriter.sendMessage( tm5 );
     	
     	// The writer is closed before the browser opens its own connection to the same queue.
     	jmsWriter.close();
     	
     	JmsBrowser jmsBrowser = new JmsBrowser( "QTEST" );
     	Enumeration e = jmsBrowser.getMessages();
     	
     	// Fails if the queue is empty when it is browsed; AssertionFailedError is an Error, so the
     	// catch (Exception) below does not swallow it.
     	assertTrue( "No Messages Found to Browse!", e.hasMoreElements() );
     	
     	while( e.hasMoreElements() )
     	{
     		Object msgObj = e.nextElement();
     		
     		// Messages that are not text are printed through toString.
     		if( msgObj instanceof TextMessage )
     		{
     			TextMessage textMsg = (TextMessage)msgObj;
     			System.out.println( "Browsed Text Message: " + textMsg.getText() );
     		}
     		else
     		{
     			System.out.println( "Browsed Message: " + msgObj.toString() );
     		}
     	}
     	
     	jmsBrowser.close();
     }
     catch( Exception e )
     {
         System.out.println( "Jms Error : " + e.toString() );
         
         // Turns any caught exception into a test failure after printing it.
         assertTrue( "Exception Occurred!", false );
      }
   }
   

   public void testQueueStop()
   {
      try
      {
         qContainer.stop();
         System.out.println("Stopped Q Container.");
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }
   

   public void testQueueContainer()
   {
      try
      {
         qContainer.start();
         System.out.println("Started Q Container.");
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }
   
   
   public void testQueueWriter()
   {
      try
      {
         JmsWriter jmsWriter = new JmsWriter( "QTEST" );
      	
         TextMessage tm = jmsWriter.createTextMessage( "This is test message 1 sent to the test queue from the JmsUnitTest!" );
         jmsWriter.sendMessage( tm );

         TextMessage tm2 = jmsWriter.createTextMessage( "This is test message 2 sent to the test queue from the JmsUnitTest!" );
         jmsWriter.sendMessage( tm2 );      	

         TextMessage tm3 = jmsWriter.createTextMessage( "This is test message 3 sent to the test queue from the JmsUnitTest!" );
         // The send returns a reply reader bound to this message's id, which then blocks up to
         // 10000 ms on the replyTo destination for a message whose JMSCorrelationID equals that
         // id.
         Message reply = jmsWriter.sendMessage( tm3, 10000 );      	

         assertNotNull( "Reply is NULL.", reply );
         
         // A reply that is not a TextMessage throws ClassCastException, which the catch below
         // reports as a failure.
         TextMessage tr = (TextMessage)reply;
         System.out.println( "Reply Received: " + tr.getText() );
         
         jmsWriter.close();
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }   
 
   public void testAsyncQueueWriter()
   {
      try 
      {
         JmsWriter jmsWriter = new JmsWriter( "QTEST" );
     	
         TextMessage tm = jmsWriter.createTextMessage( "This is test message 1 sent to the test queue from the JmsUnitTest!" );
         // Unlike the two-argument send, this returns right after sending; the reply is read
         // separately.
         JmsReplyReader replier = jmsWriter.sendMessageCreateReplyReader( tm );
         
         Message reply = replier.readReply( 2000 );

         // The null check comes first, so a missing reply fails with the assertion message.
         assertNotNull( "Reply is NULL.", reply );
         System.out.println( "Reply Received: " + ((TextMessage)reply).getText() );

         TextMessage tm2 = jmsWriter.createTextMessage( "This is test message 2 sent to the test queue from the JmsUnitTest!" );
         // A new reader is needed for each message because its selector is fixed to that message's
         // id.
         replier = jmsWriter.sendMessageCreateReplyReader( tm2 );
         
         reply = replier.readReply( 2000 );

         assertNotNull( "Reply is NULL.", reply );
         System.out.println( "Reply Received: " + ((TextMessage)reply).getText() );


         TextMessage tm3 = jmsWriter.createTextMessage( "This is test message 3 sent to the test queue from the JmsUnitTest!" );
         replier = jmsWriter.sendMessageCreateReplyReader( tm3 );
         
         reply = replier.readReply( 2000 );

         assertNotNull( "Reply is NULL.", reply );
         System.out.println( "Reply Received: " + ((TextMessage)reply).getText() );

         jmsWriter.close();
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }   

   public void testReader()
   {
      try
      {
         JmsReader jmsReader = new JmsReader( "QTEST" );
      
         // Takes one waiting message, if any, without blocking.
         Message reply = jmsReader.readMessageNoWait();

         if( reply != null )
            System.out.println( "Reply Received: " + ((TextMessage)reply).getText() );

         // Loops until a full second passes with no message, so it drains whatever is on the
         // queue.
         reply = jmsReader.readMessage( 1000 );
         
         while( reply != null )
         {
            System.out.println( "Reply Received: " + ((TextMessage)reply).getText() );

            reply = jmsReader.readMessage( 1000 );
         }
         
         jmsReader.close();
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }   

   
   public void testQueueWriterLots()
   {
      try
      {
         JmsWriter jmsWriter = new JmsWriter( "QTEST" );
         
         // Sends 1000 messages, numbered 0 to 999, through one writer.
         for( int i = 0; i < 1000; ++i )
         {
            TextMessage tm = jmsWriter.createTextMessage( "This is test message " 
                                                          + i + 
                                                          " sent to the test queue from the JmsUnitTest!" );
            jmsWriter.sendMessage( tm );
         }
         
         jmsWriter.close();
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );

         assertTrue( "Exception Occurred!", false );
      }
   }   

 
   public void testTopicStop()
   {
      try
      {
         topicContainer.stop();
         System.out.println("Stopped Topic Container.");
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }
   

   public void testTopicSubscriber()
   {
      try
      {
         topicContainer.start();
         System.out.println("Started Topic Container.");
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }
   

   public void testTopicWriter()
   {
      try
      {
         // Aimed at a topic definition, so any subscriber must already be active to receive it.
         JmsWriter jmsWriter = new JmsWriter( "TOPICTEST" );
         TextMessage tm = jmsWriter.createTextMessage( "This is a test message sent to the test " +
                                                       "topic from the JmsUnitTest!" );         
         jmsWriter.sendMessage( tm );
         jmsWriter.close();
      }
      catch( Exception e )
      {
         System.out.println( "Jms Error : " + e.toString() );
         
         assertTrue( "Exception Occurred!", false );
      }
   }   

   
   public static void main( String[] args )
   {    
      // The length check comes first, so args[0] is read only when an argument exists.
      if( ( args.length > 0 ) && ( args[0].equals("-gui") ) )
      {   
         TestRunner runner = new TestRunner();
         // Turns off the runner's class reloading, so tests load through the normal class path.
         runner.setLoading( false );      
         runner.start( new String[] { JmsUnitTest.class.getName() } );
      }
      else
      {
         // The text runner blocks until the whole suite has finished and returns the combined
         // result, which sets the exit status: 0 if every test passed, 1 otherwise.
         TestResult result = junit.textui.TestRunner.run( suite() );
         // ActiveMQ's connection threads would keep the JVM alive after the run.
         System.exit( result.wasSuccessful() ? 0 : 1 );
      }
   }
}
