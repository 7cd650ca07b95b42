/*
 * Builds a GUID by appending a shared counter, incremented on each call, to the current
 * millisecond time.
 */
package com.valmeren.util.guid.standard;

import com.valmeren.util.guid.GuidFactory;

/**
 * A standard Guid factory.
 */
public class NearEnoughGuidFactory implements GuidFactory {
	static int counter = 0; 

	/**
	 * @see com.valmeren.util.guid.GuidFactory#createGuidString()
	 */
	public String createGuidString() {
		return ""+System.currentTimeMillis()+counter++;
	}
}
