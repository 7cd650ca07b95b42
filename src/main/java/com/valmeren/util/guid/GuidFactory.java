package com.valmeren.util.guid;

/**
 * Defines a public interface for generation of GUID-s.
 */
public interface GuidFactory {
	/**
	 * Creates a GUID in String form.
	 * @return The String GUID. 
	 */
    public String createGuidString();
}
