package com.evtetec.jms.streams;

import java.io.ByteArrayInputStream;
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
	 * The text's bytes, read in order.
	 */
	private ByteArrayInputStream bytes;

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
			// Encoded in the platform charset, as MessageUtility decodes bytes.
			bytes = new ByteArrayInputStream(theString.getBytes());
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception as an IOException: " + jmse);
		}
		
	}

	/**
	 * The next byte of the text, or -1 at its end.
	 */
	public int readJMS() throws JMSException {
		return bytes.read();
	}

	/**
	 * Reads the text's bytes into the buffer.
	 *
	 * @param b buffer
	 * @return the number of bytes read, or -1 at the end of the text
	 */
	public int readJMS(byte[] b) throws JMSException {
		return bytes.read(b, 0, b.length);
	}

	/**
	 * Reads up to len bytes of the text into the buffer from off.
	 *
	 * @param b 
	 * @param off 
	 * @param len 
	 * @see MessageInputStream#read(byte[],int,int)
	 * @return the number of bytes read, or -1 at the end of the text
	 */
	public int readJMS(byte[] b, int off, int len) throws JMSException {
		return bytes.read(b, off, len);
	}
}
