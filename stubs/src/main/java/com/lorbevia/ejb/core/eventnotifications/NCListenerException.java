package com.lorbevia.ejb.core.eventnotifications;

/**
 * Stand-in for the platform's listener failure.
 */
public class NCListenerException extends Exception {
    public NCListenerException(Throwable cause) {
        super(cause);
    }
}
