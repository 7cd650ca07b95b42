package com.valmeren.xml.nom;

/**
 * Signals that an XML file could not be read or written.
 */
public class XMLException extends Exception {

    /**
     * @param message A description of the failure.
     * @param cause The cause of this Exception.
     */
    public XMLException(String message, Throwable cause) {
        // The cause is kept, so the parser or I/O failure stays in the chain.
        super(message, cause);
    }
}
