/*
 * Captures printStackTrace output, causes included, into a String; a null Throwable throws
 * NullPointerException.
 */
package com.evtetec.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Gives a Throwable's stack trace as text.
 */
public class PrintStack {

    private PrintStack() {
    }

    public static String getTraceString(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
