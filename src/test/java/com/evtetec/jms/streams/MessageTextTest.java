/*
 * Checks how message bodies become text and bytes. MessageUtility.extractString is run on a text
 * message, on a bytes message sent through QPLAIN and read back, and on a map message, which it
 * rejects. BytesMessageInputStream and TextMessageInputStream are then drained through readAll,
 * which mixes single-byte reads, offset reads and an end-of-stream check.
 */
package com.evtetec.jms.streams;

import com.evtetec.jms.JmsException;
import com.evtetec.jms.JmsReader;
import com.evtetec.jms.JmsWriter;
import com.evtetec.jms.MessageUtility;

import java.io.InputStream;
import java.util.Arrays;

import javax.jms.BytesMessage;

import junit.framework.TestCase;

/**
 * Text out of messages: MessageUtility and the message streams.
 */
public class MessageTextTest extends TestCase {

    public void testExtractString() throws Exception {
        JmsWriter writer = new JmsWriter("QPLAIN");
        assertEquals("plain", MessageUtility.extractString(writer.createTextMessage("plain")));

        // 7999 single bytes put the next two-byte character across the 8000-byte boundary.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 7999; i++) {
            text.append('a');
        }
        text.append("\u00e9\u00e9 fin");
        BytesMessage bytes = writer.createBytesMessage();
        // getBytes() encodes with the platform default charset, so the assert below holds only if
        // extractString decodes the received bytes with that same charset.
        bytes.writeBytes(text.toString().getBytes());
        writer.sendMessage(bytes);
        assertEquals(text.toString(), MessageUtility.extractString(new JmsReader("QPLAIN").readMessage(5000)));

        try {
            // A map message has no text body, so a JmsException whose message starts with "Message
            // type not supported" is the expected result.
            MessageUtility.extractString(writer.createMapMessage());
            fail("A map message gave text.");
        } catch (JmsException expected) {
            assertTrue(expected.getMessage().startsWith("Message type not supported"));
        }
    }

    /**
     * The 10-byte buffer caps the stream at 10 bytes: once it is full, read(b, 10, 0) returns 0,
     * the loop stops, and the -1 assertion fails on any eleventh byte. For the 8-byte body, if the
     * five-byte read returns all five, count reaches 6 and the loop adds the last 2 to reach 8.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        byte[] b = new byte[10];
        int first = in.read();
        b[0] = (byte) first;
        int count = 1 + in.read(b, 1, 5);
        int n;
        while ((n = in.read(b, count, b.length - count)) > 0) {
            count += n;
        }
        // Past the last byte a single read must report -1 and not a data value.
        assertEquals(-1, in.read());
        return Arrays.copyOf(b, count);
    }

    public void testStreamsReadToTheEnd() throws Exception {
        JmsWriter writer = new JmsWriter("QPLAIN");
        byte[] body = new byte[] {(byte) 0xFF, (byte) 0x80, 1, 2, 3, 4, 5, 6};
        BytesMessage bytes = writer.createBytesMessage();
        bytes.writeBytes(body);
        writer.sendMessage(bytes);
        BytesMessage received = (BytesMessage) new JmsReader("QPLAIN").readMessage(5000);
        InputStream in = new BytesMessageInputStream(received);
        // read() must return 0xFF as 255, not as the byte -1, or the first byte would look like
        // end of stream.
        assertEquals(0xFF, in.read());
        assertEquals(0x80, in.read());
        // reset() rewinds the received message's body to its start, so the second stream sees all
        // eight bytes instead of going on after the two already read.
        received.reset();
        assertTrue(Arrays.equals(body, readAll(new BytesMessageInputStream(received))));

        String text = "h\u00e9llo";
        byte[] read = readAll(new TextMessageInputStream(writer.createTextMessage(text)));
        assertEquals(text, new String(read));
    }
}
