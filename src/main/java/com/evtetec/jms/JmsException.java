package com.evtetec.jms;

import com.evtetec.exception.WrappedException;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.jms.JMSException;

/**
 * The exception thrown by the JMS classes.
 *
 */
public class JmsException extends WrappedException{

    /**
     * Blank Constructor
     */
    public JmsException() {
        super("JmsException");
    }

    /**
     * JmsException
     *
     * @param msg The constructor parameter
     */
    public JmsException(String msg){
        super(msg);
    }

    /**
     * JmsException
     *
     * @param msg The constructor parameter
     * @param jmsDef The constructor parameter
     */
    public JmsException(String msg, JmsDefinition jmsDef) {
        // The message gets " -- JmsDefinition: <name>" appended, e.g. "Send failed --
        // JmsDefinition: ORDERS".
        super(msg + " -- " + extractJmsDefInfo(jmsDef));
    }


    /**
     * @param t The parent Throwable exception
     */
    public JmsException(String msg, Throwable t){
        super(msg, t);
    }


    /**
     * @param jmsDef The constructor parameter
     * @param t The parent Throwable exception of this <code>JmsException</code>
     */
    public JmsException(String msg, JmsDefinition jmsDef, Throwable t){
        super(msg + " -- " + extractJmsDefInfo(jmsDef), t);
    }


    /**
     * <b>extractJmsDefInfo</b><br>
     *
     * @param jmsDef The constructor parameter
     * @return String as jmsDef information
     */
    private static String extractJmsDefInfo(JmsDefinition jmsDef) {
        // A null definition is reported as "JmsDefinition: null" rather than failing while the
        // exception is being built.
        String info = "null";
        if(jmsDef != null){
            info = jmsDef.getDefinitionName();
        }
        return "JmsDefinition: " + info;
    }

    /**
     * From Throwable
     *
     * @param out The printStackTrace parameter
     */
    public void printStackTrace(PrintStream out){
        // After the normal trace, a wrapped JMSException's linked exception is printed between
        // "----" lines. JMSException holds the provider's underlying error there, apart from the
        // ordinary cause chain.
        super.printStackTrace(out);

        Throwable we = getWrappedException();
        if(we != null){
            if(we instanceof JMSException){
                JMSException jmse = (JMSException)we;
                Exception le = jmse.getLinkedException();
                if(le != null){
                    out.println("Stack trace of JMS-linked exception: " + le.toString());
                    out.println("----");
                    le.printStackTrace(out);
                    out.println("----");
                }
            }
        }
    }


    /**
     * From Throwable
     *
     * @param out The printStackTrace parameter
     */
    public void printStackTrace(PrintWriter out){
        // Same output as the PrintStream overload; keep the two in step.
        super.printStackTrace(out);

        Throwable we = getWrappedException();
        if(we != null){
            if(we instanceof JMSException){
                JMSException jmse = (JMSException)we;
                Exception le = jmse.getLinkedException();
                if(le != null){
                    out.println("Stack trace of JMS-linked exception: " + le.toString());
                    out.println("----");
                    le.printStackTrace(out);
                    out.println("----");
                }
            }
        }
    }
}
