package com.evtetec.jms.streams;

import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;

/**
 * Extends MessageInputStream in order to make a bytes message easily readable.
 */
public class BytesMessageInputStream extends MessageInputStream {
    /**
     * The BytesMessage that we are wrapping.
     */
    private BytesMessage bMsg;

    /**
     * Constructor. Allow low level access. Direct access to inputstream.
     * 
     * @param msg
     *            Message to stream over.
     */
    public BytesMessageInputStream(Message msg) throws IOException {
        super(msg);
        // The cast throws ClassCastException if the message is not a BytesMessage.
        bMsg = (BytesMessage) msg;
    }

    /**
     * The next byte, 0 to 255, or -1 at the end of the body.
     */
    public int readJMS() throws JMSException {
        try {
            return bMsg.readUnsignedByte();
        } catch (MessageEOFException eof) {
            return -1;
        }
    }

    public int readJMS(byte[] b) throws JMSException {
        return bMsg.readBytes(b);
    }

    public int readJMS(byte[] b, int off, int len) throws JMSException {
        // off is not passed on; MessageInputStream sends nonzero offsets to readNonZeroOffset, so
        // this is reached only with off 0.
        return bMsg.readBytes(b, len);
    }
}
