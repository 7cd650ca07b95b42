package com.valmeren.util.cache;

import com.valmeren.exception.BusRuntimeException;

/**
 * The value of an object in the cache.
 * 
 * When you write value-objects that can be cached, you must extend this class
 */
public abstract class CacheValue {
	private long firstSize = -1;
	private CacheKey key = null;
	private ReadLock readLock = null;
	volatile CacheValue next = null;
	volatile CacheValue previous = null;
	volatile long lastUsedDate = System.currentTimeMillis();
	/**
	 * Compared with the lock's expiry date; the earlier of the two decides when the entry expires.
	 */
	long expiryDate = Long.MAX_VALUE;
	
	public CacheValue() {}
	
	/**
	 * Associates an expiry date to the cache value.
	 * @param expiryDate In milliseconds since epoch.
	 */
	public CacheValue(long expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	/**
	 * The size this object takes in the cache.
	 * @return Size in memory the object takes up with its complete tree below.
	 * This can contain a comparable estimate.
	 * @throws BusRuntimeException when negative value.
	 */
	long getSize() {
		// The size is computed once and cached, so the cache subtracts exactly what it added even
		// if getSizeInternal would later return something else.
		if (firstSize < 0) {
			final long calcSize = getSizeInternal();
			// Zero is accepted; only negative sizes are rejected, so a zero-sized value never
			// counts toward maxSize.
			if (calcSize < 0) {
				throw new BusRuntimeException("getSizeInternal should return a value > 0");
			}
			firstSize = calcSize;
		}
		return firstSize;
	}

	/**
	 * The size this object takes in the cache.
	 * @return Size in memory the object takes up with its complete tree below.
	 * Default implementation returns one for each value object.
	 */
	protected long getSizeInternal() {
		return 1;
	}
	
	/** Only for Cache-authorities, package protected. */
	void setCacheKey(CacheKey key) {
		this.key = key;
	}
	
	/** Only for Cache-authorities, package protected. */
	CacheKey getCacheKey() {
		return key;
	}
	
	/** Only for Cache-authorities, package protected. */
	void setReadLock(ReadLock readLock) {
		this.readLock = readLock;
	}
	
	/** Only for Cache-authorities, package protected. */
	ReadLock getReadLock() {
		return readLock;
	}	
	
	/**
	 * Reminds the cache this object has been touched. Requests do not have to call this.
	 */
	public void touch() {
		this.lastUsedDate = System.currentTimeMillis();
	}
}
