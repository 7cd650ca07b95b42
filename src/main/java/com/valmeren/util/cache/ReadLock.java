package com.valmeren.util.cache;

import com.valmeren.exception.BusRuntimeException;
import com.valmeren.util.cache.exception.CacheLoadingException;

/**
 * The ReadLock that is used by the Cache to put on a hash for reading.
 * Any reference reader should be provided with the ReadLock to use in <code>addRef</code>.
 * When the reference reader is finished it must release the ReadLock by calling <code>releaseLock</code>.
 * When the CacheValue of is not useful anymore, the provider may call <code>setMarkedForDelete</code>.
 */
class ReadLock {
	private volatile boolean markedForDelete = false;
	
	private volatile CacheLoadingException exception = null;
	/**
	 * A new lock starts with one reference, owned by the thread that got or created it.
	 */
	private volatile int refCount = 1;
	/** Contains the requested cache value, or <code>null</code>. */
	private volatile CacheValue value = null;
	/**
	 * A released lock is set to this value, so addRefUnsafe's negative check refuses it from then
	 * on.
	 */
	private static final int DELETED = Integer.MIN_VALUE; // = -2^31
	
	private long expiryDate = -1;
	
	/**
	 * Method to add a reference to this lock. This may only be called by the cache after retrieving the lock from the table.
	 * 
	 * @return <code>true</code> if a reference was added, <code>false</code> if the lock was deleted.
	 */
	synchronized boolean addRef() {
		return addRefUnsafe();
	}
	/**
	 * Method to add a reference to this lock when synchronization happens already in another way.
	 * This is probably only to be called by the cache itself.
	 */
	boolean addRefUnsafe() {
		if ((refCount < 0) || isMarkedForDelete()) {
			return false;
		}
		refCount++;
		return true;
	}


	/** 
	 * Method to release this lock.
	 * When the lock is "the last lock" (refCount == 0) and the lock is marked for deletion or the 
	 * value is null, it will not be available anymore, and it will be cleaned up.
	 * 
	 * @param cache The cache from which this readlock should be cleaned up.
	 * @param key The key this lock was created.
	 */
	synchronized void releaseLock(Cache cache, CacheKey key) {
		// Guards against an extra release driving the count below zero.
		if (refCount == 0) {
			return;
		}
		refCount--;
		if (refCount != 0) {
			return;
		}
		
		// Now we know there are no other active references (to releaseLock) on this object, and no other can use references either
		// A valid value needs to be marked for delete to be cleaned up this way
		// An invalid value may always be cleaned up after being released
		boolean shouldDeleteLock = false;
		// A value that is neither marked nor null keeps the lock in the table with zero references
		// so a later get can reuse it.
		if ((value != null) && (markedForDelete) && (refCount == 0)) {
			shouldDeleteLock = true;
		} else if ((value == null) && (refCount == 0)) {
			shouldDeleteLock = true;
		}
		
		if (shouldDeleteLock) {
			// Setting DELETED and cleaning up under the cache monitor orders it with getReadLock's
			// creation path, which also holds that monitor.
			synchronized (cache) {
				refCount = DELETED;
				if (value != null) {
					cache.cleanCacheValueInternal(key, value);
				}
			}
		}
	}
	
	/**
	 * Method to add a cache value to this lock. This may only be called by the cache after retrieving the lock from the table.
	 * 
	 * @param value The requested cache value.
	 */
	void setCacheValue(CacheValue value) {
		this.value = value;
	}

	/** 
	 * Returns either the current value in the readLock, or <code>null</code>. 
	 * When <code>null</code> this method should be called again when in an object-synchronized block
	 * before retrieving the values themselves.
	 * 
	 * @return the requested value as found, or null. 
	 * */
	CacheValue getCacheValue() {
		return value;
	}
	
	/** Returns the exception encountered at retrieval of this value. Can be <code>null</code>. */
	CacheLoadingException getException() {
		return exception;
	}
	
	/** Sets the exception encountered at retrieval of this value. */
	void setException(CacheLoadingException exception) {
		this.exception = exception;
	}
	
	/**
	 * Method to retrieve if this lock is marked for delete.
	 * When this method returns <code>true</code> it will not be possible to get an active read lock on the requested
	 * table entry anymore.
	 * 
	 * @return <code>true</code> if the lock is marked for deletion.
	 */
	boolean isMarkedForDelete() {
		return markedForDelete;
	}
	
	/**
	 * Method to mark this entry for deletion. When this method returns without exception this lock will never be
	 * acquired again and trying to retrieve it by <code>addRef</code> will return <code>false</code>.
	 * In that case, <code>getCacheValue</code> will still retrieve the values, but should NEVER be used for validation.
	 */
	void setMarkedForDelete() {
		markedForDelete = true;
	}
	
	/**
	 * Method to validate the existence of this readlock. 
	 * @throws BusRuntimeException when not present until here.
	 */
	void validate() {
		if (refCount <= 0) {
			throw new BusRuntimeException("ReadLock is released: " + this.toString());
		}
	}
	/**
	 * Sets the date when the readlock expires.
	 * @param expiryDate In milliseconds since epoch.
	 */
	void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	/**
	 * Is it expired
	 * @return true if so.
	 */
	boolean isExpired() {
		// Only a lock holding a value can expire; a lock still loading is never expired.
		return value != null ? Math.min(expiryDate, value.expiryDate) < System.currentTimeMillis() : false;
	}

}
