package com.evtetec.jms;

import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * This static utility class converts various JMS message types
 * to common types for the jms framework.
 * 
 *
 */
public class MessageUtility 
{
    /**
     * This is the size of the byte array used by the method
     * to read the BytesMessage.
     */
    private static final int BYTE_ARRAY_LENGTH = 8000;
    
    /**
     * Constructor is private- this is a static utility class
     */
    private MessageUtility() 
    {        
    }

    /**
     * This method is used to convert a TextMessage or BytesMessage into
     * a String object.
     * 
     * NOTE: The BytesMessage is unwieldy; assumes they know
     * what they're doing.
     * 
     * @param msg generic jms message
     * @return String representing the text contained in the Message.
     * @throws JmsException
     */
    public static String extractString(Message msg) throws JmsException
    {
        String txt = null;
        
        try
        {
            if (msg instanceof TextMessage)
            {
                TextMessage textMsg = (TextMessage) msg;
    
                txt = extractString(textMsg);
            }
            else if (msg instanceof BytesMessage)
            {
                BytesMessage bytesMsg = (BytesMessage) msg;
    
                txt = extractString(bytesMsg);
            }
            else
            {
                throw new JmsException("Message type not supported, could not extract text: "+msg);
            }
        }
        catch(JmsException jmse)
        {
            throw jmse;
        }
        catch(JMSException e)
        {
            throw new JmsException("Exception trying to extract text from message: "+msg, e);
        }

        return txt;
    }
    
    /**
     * This method will grab the String message off of a JMS TextMessage
     * object, it won't do anything fancy or close anything else out..
     * 
     * @param msg the TextMessage that we want to retrieve the text from.
     * @return String representing the text contained in the JMS TextMessage.
     * @throws JMSException 
     */
    public static String extractString(TextMessage msg) throws JMSException
    { 
        return msg.getText();
    }

    /**
     * This method is used to extract the string from the JMS Message object,
     * assuming that the message is in fact, a byte stream message.
     */
    public static String extractString(BytesMessage msg) throws JMSException
    { 
        byte[] b = new byte[BYTE_ARRAY_LENGTH];
        String s = null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int length = 0;
        // readBytes returns -1 at the end of the body, so the loop reads 8000-byte chunks until
        // then; a body already read to the end yields an empty string.
        while (length != -1)
        {
            length = msg.readBytes(b, BYTE_ARRAY_LENGTH);
            if (length != -1)
            {
                body.write(b, 0, length);
            }
        }
        
        // The whole body is decoded at once with the platform default charset, so a multibyte
        // character split across two chunks comes out whole.
        s = new String(body.toByteArray());
        return s;
    }

    
}
