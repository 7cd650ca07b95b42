package com.valmeren.util.cache.exception;

/**
 * Signals that the cache has entered an unexpected state. It is most likely because of an
 * invocation error.
 * 
 */
public class CorruptCacheError extends Error {

    /**
     * Creates a Corrupt Cache Error
     * 
     * @param message
     *            A description of the error.
     */
    public CorruptCacheError(String message) {
        // Extends Error rather than Exception, so callers are not forced to catch it and ordinary
        // catch (Exception) blocks let it pass.
        super(message);
    }

    /**
     * Creates a Corrupt Cache Error
     * 
     * @param message
     *            A description of the error.
     * @param cause
     *            the cause of this Error
     */
    public CorruptCacheError(String message, Throwable cause) {
        super(message, cause);
    }
}
