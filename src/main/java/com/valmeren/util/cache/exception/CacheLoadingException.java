package com.valmeren.util.cache.exception;

/**
 * Signals that a value could not be loaded into the cache.
 */
public class CacheLoadingException extends Exception {

    /**
     * Creates a Cache Loading Exception
     * 
     * @param message
     *            A description of the failure.
     * @param cause
     *            the cause of this Exception
     */
    public CacheLoadingException(String message, Throwable cause) {
        // The cause is kept, so the original failure stays in the stack trace.
        super(message, cause);
    }
}
