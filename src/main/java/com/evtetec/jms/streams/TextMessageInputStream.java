package com.evtetec.jms.streams;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Provides a simple wrapper to a TextMessage object.  Currently, we're never
 * going to need to read from a text message via a stream.  Maybe if we get
 * a specific use case where we need a XPath UTILS type of simple class to
 * read in XML streams that used JMS without a boatload of work, we can write
 * our own XPath utility class that might be better, but this will be a simple
 * read from stream method that is very low level...
 */
public class TextMessageInputStream extends MessageInputStream {
	/**
	 * Message private data member
	 */
	private String theString;

	/**
	 * Constructor. Allow low level access. Direct access to 
	 * inputstream.  Wraps getText() method from TextMessage with 
	 * an IOException
	 * 
	 * @param msg Message to stream over. Should be cast as a TextMessage
	 * @exceptions IOException
	 * @see TextMessage
	 * @see Message
	 */
	public TextMessageInputStream(Message msg) throws IOException {
		super(msg);
		try {
			// The cast throws ClassCastException for a message that is not a TextMessage, and that
			// exception is not wrapped as an IOException.
			theString = ((TextMessage)msg).getText();
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception as an IOException: " + jmse);
		}
		
	}

	/** 
	 * Returns nothing but a 0, as reading is not built out.
	 * 
	 * @return 0
	 */
	public int readJMS() throws JMSException {
		// Every read gives 0 and never -1, so read() never reaches end of stream on this class.
		return 0;
	}

	/**
	 * Returns nothing but a 0.
	 *
	 * @param b buffer
	 * @exceptions JMSException
	 * @return 0
	 */
	public int readJMS(byte[] b) throws JMSException {
		// Returning 0 means a read into a buffer reports that no bytes were read.
		return 0;
	}

	/** 
	 * Returns nothing but a 0.
	 *
	 * @param b 
	 * @param off 
	 * @param len 
	 * @see MessageInputStream#read(byte[],int,int)
	 * @return 0
	 */
	public int readJMS(byte[] b, int off, int len) throws JMSException {
		return 0;
	}
}
