package com.evtetec.jms.streams;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Extend InputStream in order to have helper classes be able to utilize the
 * IO stream functionality. Eventually, other classes might be better served
 * by having an abstract factory build these MessageInputStreams.
 */

public abstract class MessageInputStream extends InputStream {

	/**
	 * Allow extending classes to call super() and necessary code to make this
	 * wrap JMS messages.
	 */
	public MessageInputStream(Message msg) throws IOException {

	}

	/**
	 * Returns the number of bytes that can be read from the input stream
	 * without blocking. This always returns 0.
	 * 
	 * @return the number of bytes that can be read from the input stream.
	 */
	public int available() {
		// Always 0, so callers cannot size reads from this value.
		return 0;
	}
	/**
	 * Marks the current position in the input stream. Not supported.
	 * 
	 * @param readlimit ignored.
	 * @throws UnsupportedOperationException
	 */
	public void mark(int readlimit) {
		throw new UnsupportedOperationException("Mark method not supported");
	}

	/**
	 * This coorisponds to the mark() method, which is not supported.
	 * 
	 *@returns false
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * Repositions this stream to the position at the time the mark(int)
	 * method was last called on this input stream.. Seen javadoc reference for
	 * mark()
	 * 
	 * @throws UnsupportedOperationException
	 */ 
	public void reset() throws IOException {
		throw new UnsupportedOperationException("Reset method not supported");
	}

	/**
	 * Skips over and discards n bytes of data from this input stream.
	 * Not supported.
	 * 
	 * @param n
	 * @throws UnsupportedOperationException
	 */
	public long skip(long n) {
		throw new UnsupportedOperationException("Skip method unsupported");
	}


	/**
	 * Reads the next byte of data from the input stream.
	 * 
	 * @return the next byte of data.
	 * @exception IOException Wraps JMSException and MessageNotReadableException
	 */
	public int read() throws IOException {
		try {
			return readJMS();
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception as an IOException: " + jmse);
		}
	}

	/**
	 * Reads some number of bytes from the input stream and stores them
	 * into the buffer array b.
	 * 
	 * @param b the buffer into which the data is read
	 * @return the total number of bytes read into the buffer, or -1 if 
	 * there is no more data because the end of the stream has been reached.
	 */ 
	public int read(byte b[]) throws IOException {
		try {
			return readJMS(b);
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception in an IOException: " + jmse);
		}
	}

	/**
	 * Reads up to len bytes of data from the input stream into an array of
	 * bytes.
	 * TODO, I need to check to see if there is possibly a better
	 * way to implement this than based off of the InputStream..
	 * 
	 * @param b - the buffer into which the data is to be read.
	 * @param off - the start offset of the data.
	 * @param len - the maximum number of bytes to read.
	 * @return the total number of bytes read into the buffer, or -1 if there
	 * is no more data because the end of the stream has been reached.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// The JMS bulk read cannot take an offset, so nonzero offsets are filled one byte at a
		// time instead.
		if (off != 0) {
			return readNonZeroOffset(b, off, len);
		}
		try {
			return readJMS(b, off, len);
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception in an IOException: " + jmse);
		}
	}

	// Provide facilities for extending classes
	protected abstract int readJMS() throws JMSException;
	protected abstract int readJMS(byte[] b) throws JMSException;
	protected abstract int readJMS(byte[] b, int off, int len) throws JMSException;

	/*
	 * Reads byte by byte into the buffer starting at a non-zero offset,
	 * following InputStream's own implementation.
	 *
	 * @param b The buffer to store the data in.
	 * @param off The offset to start the data from
	 * @param len The number of bytes to read.
	 * @return the number of bytes read, or -1 if nothing could be read.
	 * @throws IOException Wraps JMS exceptions from the first read.
	 */
	private int readNonZeroOffset(byte b[], int off, int len) throws IOException {
		// These checks match InputStream's contract: for example off 4 with len 8 on a 10-byte
		// buffer gives 12 > 10 and throws.
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 ||
				(off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		int c = 0;
		try {
			c = readJMS();
		}catch (JMSException jmse) {
			throw new IOException("Wrapped a JMS exception in an IOException: " + jmse);
		}
		// End of stream on the first byte returns -1; later end of stream returns the count read
		// so far.
		if (c == -1) {
			return -1;
		}
		// The first read is outside the loop so its JMS failure is reported as an IOException
		// instead of a partial count.
		b[off] = (byte)c;

		int i = 1;
		try {
			for (; i < len ; i++) {
				try {
					c = readJMS();
				}catch (JMSException jmse) {
					throw new IOException("Wrapped a JMS exception in an IOException: " + jmse);
				}
				if (c == -1) {
					return i;
				}
				if (b != null) {
					b[off + i] = (byte)c;
				}
			}
		} catch (IOException ee) {}
		return i;
	}
}
