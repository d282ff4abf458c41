/*
 * A closed set of error codes: the private constructor allows only these three constants, so codes
 * compare by identity and toString gives the name logged.
 */
package com.evtetec.logging.audit;

/**
 * Type-safe error codes.
 */
public class ErrorCode {
    public static final ErrorCode MESSAGING_EXCEPTION = new ErrorCode("MESSAGING_EXCEPTION");
    public static final ErrorCode APPLICATION_EXCEPTION = new ErrorCode("APPLICATION_EXCEPTION");
    public static final ErrorCode XML_PARSE_EXCEPTION = new ErrorCode("XML_PARSE_EXCEPTION");

    private final String name;

    private ErrorCode(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
