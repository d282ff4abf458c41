package com.evtetec.exception;

import com.evtetec.logging.audit.ErrorCode;

/**
 * A checked exception that carries the Throwable it wraps, if any, and an error code;
 * APPLICATION_EXCEPTION when none is given.
 */
public class WrappedException extends Exception {

    /**
     * Kept by the two constructors without a code; the other two replace it, with null if null is
     * passed.
     */
    private ErrorCode errorCode = ErrorCode.APPLICATION_EXCEPTION;

    public WrappedException(String msg) {
        super(msg);
    }

    public WrappedException(String msg, Throwable t) {
        super(msg, t);
    }

    public WrappedException(String msg, ErrorCode errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public WrappedException(String msg, Throwable t, ErrorCode errorCode) {
        super(msg, t);
        this.errorCode = errorCode;
    }

    /**
     * The same Throwable getCause() returns; null when none was passed.
     */
    public Throwable getWrappedException() {
        return getCause();
    }

    public ErrorCode getWrappedErrorCode() {
        return errorCode;
    }
}
