package com.valmeren.util.cache;

import com.valmeren.util.cache.exception.CacheLoadingException;
import com.valmeren.util.cache.exception.CorruptCacheError;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract Cache for cached objects. It evicts the Least Recently Used cache values when cleaning up.<br>
 * A key-value pair set may not contain any <code>null</code> values.
 */
public abstract class Cache {
	/** 
	 * Used for returning an approximation of the number of read locks. 
	 * Package protected. */
	int getNumberOfReadLocks() {
		
		return readLocks.size();
	}

	/** 
	 * The locks for the read requests. When a request for a certain key comes in, a readlock is created and registered. 
	 * The readLock is a signal to other read-operations to wait upon this readlock.
	 * The readlocks contain a reference counter. This counter is increased for every reader to this readlock. When a reader stops the counter is
	 * decreased.
	 * 
	 * Another cache function (e.g. invalidate, remove) may check whether any other readlock is active. 
	 * Retrievers of the cachevalue can wait during the readlock. 
	 * Removers can set a marker on the readlock so no new retrievers will start working for that readlock.
	 */
	private final Hashtable readLocks = new Hashtable();
	
	private volatile long size = 0;
	private long maxSize = 0;
	private CacheValue frontMRU = null;
	private CacheValue backMRU = null;
	private final Object pruneLock = new Object();
	private long maxIdlePeriod = -1;
	private long expiryPeriod = -1;
	
	/**
	 * Creates a Cache.
	 * @param maxSize The maximum total size of the cache.
	 */
	public Cache(long maxSize) {
		this.maxSize = maxSize;
	}
	
	/**
	 * Creates a Cache with values preloaded.
	 * @param maxSize The maximum total size of the cache.
	 * @param initValues The values that should be preloaded.
	 */
	public Cache(long maxSize, Hashtable initValues) {
		this(maxSize);
		
		final Enumeration keys = initValues.keys();
		while (keys.hasMoreElements()) {
			final CacheKey key = (CacheKey)keys.nextElement();
			final CacheValue value = ((CacheValue)initValues.get(key));
			// The lock is created with one reference, so every value preloaded here is released
			// again at once; it has a value and is not marked, so it stays in the table.
			final ReadLock readLock = getReadLock(key, true);
			value.setCacheKey(key);
			value.setReadLock(readLock);
			readLock.setCacheValue(value);
			incrementSize(value);
			insertMRU(value);
			releaseReadLock(key, readLock);
		}
	}
	
	/**
	 * Resets the cache. Current {@link CacheValue}s will be removed from cache as soon as they are no longer used.
	 */
	public void reset() {
		final Enumeration keyEnum = getKeys();
		while (keyEnum.hasMoreElements())
			invalidate((CacheKey)keyEnum.nextElement());
	}
	
	/**
	 * Returns an enumeration of the keys in the cache.
	 * @return An enumeration of the keys in the cache.
	 */
	protected synchronized Enumeration getKeys() {
		// A clone is enumerated so that invalidate can remove entries from readLocks while the
		// caller walks the keys.
		return ((Hashtable)readLocks.clone()).keys();
	}
	
	/**
	 * Sets the Maximum size the cache can get, so this method works like a resize.
	 * This change will be applied as soon as possible. 
	 * @param maxSize The new maximum size the cache may grow.
	 */
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
		// Shrinking below the current size evicts LRU values right away, but only through this
		// prune call; later growth is only pruned again from releaseValue.
		prune();
	}
	
	/**
	 * Gets the ReadLock for a certain entry if available.
	 * If a readlock is found with the proper reference, it may be used. 
	 * The thread must release the readlock after use.
	 * 
	 * @param key The key for the requested readlock.
	 * @param createLock Whether a new readlock should be created if not present.
	 * @return The read lock for the requested key, or <code>null</code> when no lock is present and may not be created.
	 * @throws CorruptCacheError when table integrity isn't kept.
	 */
	private ReadLock getReadLock(CacheKey key, boolean createLock) throws CorruptCacheError {
		ReadLock readLock = null;
		
		// Try to get an existing lock
		readLock = (ReadLock)readLocks.get(key);
		if (readLock != null) {
			// An expired lock is invalidated rather than reused: the extra reference taken first
			// is what invalidate releases, so the lock can drop out of the table and a fresh one
			// be created below.
			if (readLock.isExpired()) {
				// Expire it
				readLock.addRef();
				invalidate(key, readLock);
				readLock = null;
				//  and regenerate if needed
			} else {
				// Lock found, adding reference
				if (readLock.addRef()) {
					// Found a lock, and reference added. So everything is ok. (And table still has not changed)
					return readLock;
				}
			}
		}
		
		// Callers that only want to remove an entry pass false, so a missing key never inserts an
		// empty lock just to delete it.
		if (createLock == false) {
			return null;
		}

		// The lookup above runs without the cache monitor so hits stay cheap; creation is repeated
		// under it so two threads cannot each put a lock for the same key.
		synchronized (this) {
			// Try again, other thread may have put a lock in the meantime.
			readLock = (ReadLock)readLocks.get(key);
			if (readLock != null) {
				// Under the cache monitor a lock still in the table must accept a reference,
				// because marking and removal both happen while holding this monitor.
				if (readLock.addRefUnsafe()) {
					// Found a lock, and reference added. So everything is ok.
					return readLock;
				} else {
					throw new CorruptCacheError("Addref failed in critical section");
				}
			}

			// Still no lock, neither the first or second time
			if (readLock == null) {
				readLock = new ReadLock();
				// With no expiry period the lock never expires on its own date; only a value's own
				// expiry date can still end it.
				long expiryDate = expiryPeriod > 0 ? (System.currentTimeMillis() + expiryPeriod) : Long.MAX_VALUE;
				readLock.setExpiryDate(expiryDate);
				if (readLocks.put(key, readLock) != null) {
					throw new CorruptCacheError("Other readlock present");
				}
			}
			return readLock;
		}
	}
	
	/**
	 * Retrieves the object that is stored in the cache by the given key. If an object is found in the cache, it will return it, otherwise
	 * it will be loaded. A key-value pair is never <code>null</code>.
	 * WARNING: Keep attention to not keeping too many instances! This class is only meant for cached objects.
	 * @param key The key of the object in the cache. 
	 * @return The cachevalue as found in the cache. It always contains a value.
	 * @throws CacheLoadingException When the value could not be loaded.
	 * @throws RuntimeException When the value could not be loaded.
	 * @throws CorruptCacheError When an internal error occurred and cache is corrupt.
	 */
	public CacheValue get(CacheKey key) throws CacheLoadingException {
		ReadLock readLock = getReadLock(key, true);

		CacheValue value = null;
		
		// Holding the lock's monitor makes concurrent callers for the same key wait here, so a
		// value is loaded only once per lock.
		synchronized (readLock) {
			value = readLock.getCacheValue();
			if (value != null) {
				// A value marked for delete is not handed out as a hit; the load path below
				// returns it only if it is already set, otherwise reports the stored failure.
				if (readLock.isMarkedForDelete() == false) {
					registerReUse(value);
					notifyCacheHit();
					return value;
				}
			}
			
			try {
				value = loadCacheValue(readLock, key);
				notifyCacheMiss();
				return value;
			} catch (RuntimeException re) {
				// On failure the key is invalidated before this caller's reference is released, so
				// the failed lock is removed from the table and the next get starts a new load.
				invalidate(key);
				releaseReadLock(key, readLock);
				throw re;
			} catch (CacheLoadingException cle) {
				invalidate(key);
				releaseReadLock(key, readLock);
				// Normalizing exceptions
				Throwable t = cle.getCause();
				if (t instanceof RuntimeException) {
					throw (RuntimeException)t;
				} else if (t instanceof CacheLoadingException) {
					throw (CacheLoadingException)t;
				}
				throw new CorruptCacheError("Unexpected exception catched: ", t);
			} catch (Exception e) {
				invalidate(key);
				releaseReadLock(key, readLock);
				throw new CacheLoadingException(e.toString(), e);
			}
		}
	}

	/**
	 * 	Notify called when the a new {@link CacheValue} is created. Can be used by subclasses to keep some statistics.
	 */
	protected void notifyCacheMiss() {
	}

	/**
	 * Notify called when the {@link CacheValue} matching the <code>key</code> was found in this {@link Cache}. Can be used by subclasses to keep some statistics.
	 */
	protected void notifyCacheHit() {
	}

	/**
	 * Releases a read lock on a certain key, and makes this lock available for others.
	 * This is to be used after loading a cachevalue or using the cache value. 
	 * It may only be called once for each return of <code>get</code>.
	 * 
	 * @param key The key of the currently locked cache value.
	 * @param readLock The lock that should be put free again.
	 */
	private void releaseReadLock(CacheKey key, ReadLock readLock) {
		readLock.releaseLock(this, key);
	}
	
	/**
	 * Releases a read lock for a value. May only be called once for every request.
	 * After this call the value is allowed for cleaning in the cache.
	 * The value may be reloaded at that time!
	 * It may only be called once for each return of <code>get</code>.
	 * 
	 * @param value The value that may be cleared from memory.
	 */
	public void releaseValue(CacheValue value) {
		releaseReadLock(value.getCacheKey(), value.getReadLock());
		// Releasing is the point where the value becomes evictable, so pruning runs here rather
		// than on every get.
		prune();		
	}
	
	/**
	 * This function should be used to clean up or otherwise get rid of a cachevalue which has been removed.
	 * It is called while synchronized on the cache.
	 * 
	 * @param key The key of the cachevalue to clean up.
	 * @param cacheValue The value to clean up.
	 */
	protected abstract void cleanCacheValueInternal(CacheKey key, CacheValue cacheValue);
	
	/**
	 * Method that will load the object for the given key. Derived cache classes must implement this.
	 * @param key The key of the object in the cache.
	 * @return The loaded cacheobject. <b>Never <code>null</code>.</b> 
	 * @throws CacheLoadingException if loading fails
	 * @throws RuntimeException if loading fails
	 */
	protected abstract CacheValue loadCacheValueInternal(CacheKey key) throws CacheLoadingException;
	
	/**
	 * Retrieves the requested cachevalue. If not present, it is loaded.
	 * 
	 * @param readLock The readlock on the requested value.
	 * @param key The key of the requested value.
	 * @return The value in the cache. <b>Never <code>null</code>.</b>
	 * @throws CacheLoadingException When loading fails.
	 * @throws RuntimeException When loading fails.
	 */
	private CacheValue loadCacheValue(ReadLock readLock, CacheKey key) throws CacheLoadingException {
		// Checking if we must load this 
		CacheValue value = readLock.getCacheValue();
		
		// A stored failure makes later waiters on the same lock fail with it instead of retrying
		// the load while the failed lock is still in use.
		CacheLoadingException catchedException = readLock.getException();
		
		if (catchedException != null) {
			throw catchedException;
		}

		if (value == null) {
			try {
				value = loadCacheValueInternal(key);
				assert(value != null);
				if (value == null) {
					throw new IllegalArgumentException("'loadCacheValueInternal' may not return 'null'");
				}
			} catch(CacheLoadingException appException) {
				CacheLoadingException loadException = new CacheLoadingException(appException.getMessage(), appException);
				readLock.setException(loadException);
				throw loadException;
			} catch(RuntimeException appException) {
				CacheLoadingException loadException = new CacheLoadingException(appException.getMessage(), appException);
				readLock.setException(loadException);
				throw loadException;
			}
			value.setCacheKey(key);
			value.setReadLock(readLock);
			synchronized (this) { // Nesting locks on the cache!
				readLock.setCacheValue(value);
				// A lock invalidated during loading still keeps the value for its current holders,
				// but it is not counted in the size or linked into the LRU list.
				if (!readLock.isMarkedForDelete()) {
					incrementSize(value);
					insertMRU(value);
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Increments the size of the cache with the addition of <code>value</code>
	 * @param value The value that should be added
	 */
	private void incrementSize(CacheValue value) {
		long sizeOfValue = value.getSize();
		synchronized (this) {
			size += sizeOfValue;
		}
	}
	
	/**
	 * Decrements the size of the cache with the removal of <code>value</code>
	 * @param value The value that should be removed
	 */
	private void decrementSize(CacheValue value) {
		long sizeOfValue = value.getSize();
		synchronized (this) {
			size -= sizeOfValue;
		}
	}
	
	/**
	 * Returns the current size of the cache.
	 * (<code>synchronized</code> is required because of long-type)
	 * @return The total size of the cache.
	 */
	protected synchronized long getSize() {
		return size;
	}
	
	/** 
	 * Invalidates the presence of this CacheValue in the cache. When currently used, it wil be invalidated after use.
	 * 
	 * @param value The value which must be removed.
	 */
	public void invalidate(CacheValue value) {
		ReadLock readLock = value.getReadLock();
		synchronized (readLock) {
			// The extra reference keeps the lock from being cleaned up before the finally block
			// releases it; false means it is already gone.
			if (!readLock.addRef()) {
				// Was already removed, so no need to remove again.
				return;
			}
			synchronized (this) { // Nesting on synchronized
				CacheKey key = value.getCacheKey();
				try {
					if (readLock.isMarkedForDelete()) {
						return;
					}
					readLock.setMarkedForDelete();
					// The table entry must be this very lock; anything else means the key table
					// and the values are out of step.
					Object toBeRemovedReadLock = readLocks.remove(key);
					if (toBeRemovedReadLock != readLock) {
						throw new CorruptCacheError("Removed wrong lock from readLocks table");
					}
					decrementSize(value);
					// Removal from the list and size happen here, but cleanCacheValueInternal only
					// runs once the last holder releases the lock.
					deleteMRU(value);
				} finally {
					releaseReadLock(key, readLock);
				}
			}
		}
	}

	/**
	 * Invalidates the presence of this key in the cache. When currently used, it wil be invalidated after use.
	 * 
	 * @param key The key which must be invalidated.
	 * @throws CorruptCacheError When cache is corrupted.
	 */
	public void invalidate(CacheKey key) throws CorruptCacheError {
		ReadLock readLock = getReadLock(key, false);
		if (readLock == null) {
			return;
		}
		invalidate(key, readLock);
	}	

	/**
	 * Invalidates the presence of this key in the cache. When currently used, it wil be invalidated after use.
	 * If no value was stored in the readlock, it will remove the readlock as well.
	 * 
	 * @param key The key which must be invalidated.
	 * @param readLock The requested readlock by the key.
	 * @throws CorruptCacheError The table integrity is at risk.
	 */
	private void invalidate(CacheKey key, ReadLock readLock) throws CorruptCacheError {
		synchronized (readLock) {
			try {
				CacheValue value = readLock.getCacheValue();
				synchronized (this) {
					if (readLock.isMarkedForDelete()) {
						return;
					}
					
					Object toBeRemovedReadLock = readLocks.remove(key);
					if (toBeRemovedReadLock != readLock) {
						throw new CorruptCacheError("Removed wrong lock from readLocks table");
					}
					
					// Otherwise it would clean itself up
					readLock.setMarkedForDelete();
					// A lock without a value was never counted in the size or the LRU list, so
					// only the table entry is removed.
					if (value != null) {
						decrementSize(value);
						deleteMRU(value);
					}
				}
			} finally {
				releaseReadLock(key, readLock);
			}
		}
	}
	
	/**
	 * (Re-)inserts the entry at the head of the list.
	 * @param entry The entry to place at the head.
	 */
	private synchronized void registerReUse(CacheValue entry) {
		// The list runs from front (most recent) to back (least recent); the entry is unlinked
		// from its place and relinked at the front. Each reuse touches it, even at the front.
		entry.touch();
		if (entry == frontMRU) {
			return;
		}
		
		if (entry == backMRU) {
			backMRU = backMRU.previous;
		} else {
			entry.next.previous = entry.previous;
		}
		entry.previous.next = entry.next;
		
		frontMRU.previous = entry;
		entry.next = frontMRU;
		entry.previous = null;
		frontMRU = entry;
	}

	/**
	 * Returns the Least Recently Used Cache value.
	 * @return The Least Recently Used Cache value.
	 */
	private synchronized CacheValue getLRU() {
		return backMRU;
	}
	
	/**
	 * Invalidates least recently used values while the cache exceeds its maximum size
	 * or while they have been idle longer than the maximum idle period.
	 */
	private void prune() {
		// With no idle period the boundary is 0, so no value is ever older than it and only size
		// drives eviction.
		long lastUsedBoundary = ((maxIdlePeriod > 0) ? (System.currentTimeMillis() - maxIdlePeriod) : 0);
		CacheValue lru = getLRU();
		// The unsynchronized check avoids taking pruneLock in the common case; the loop rechecks
		// because another thread may have pruned meanwhile.
		if ((getSize() > maxSize) || ((lru != null) && (lru.lastUsedDate < lastUsedBoundary))) {
			synchronized (pruneLock) {
				lru = getLRU();
				while ((lru != null) && ((getSize() > maxSize) || (lru.lastUsedDate < lastUsedBoundary))) {
					// Invalidating removes the LRU from the list, so the loop always advances; a
					// value still in use stays alive for its holders until released.
					invalidate(lru);
					lru = getLRU();
				}
			}
		}
	}
	
	/**
	 * Deletes a CacheValue from the MRU list.
	 * @param entry The entry to remove.
	 */
	private synchronized CacheValue deleteMRU(CacheValue entry) {
		if (entry == backMRU) {
			backMRU = backMRU.previous;
		} else {
			entry.next.previous = entry.previous;
		}
		
		if (entry == frontMRU) {
			frontMRU = frontMRU.next;
		} else {
			entry.previous.next = entry.next;
		}
		
		entry.previous = null;
		entry.next = null;
		
		return entry;
	}
	
	/**
	 * Inserts a CacheValue at the front of the MRU list.
	 * @param newFront The new front of the MRU list.
	 */
	private synchronized void insertMRU(CacheValue newFront) {
		// Both ends are null together, so an empty list is detected from the front alone.
		if (frontMRU == null) {
			// List is empty.
			backMRU = newFront;
			frontMRU = newFront;
		} else {
			frontMRU.previous = newFront;
			newFront.next = frontMRU;
			frontMRU = newFront;
		}
	}
	
	/**
	 * Finalize method. This method will clear the cache. Using this cache after finalization is useless ;)
	 */
	@Override
	protected void finalize() throws Throwable {
		reset();
		super.finalize();
	}
	
	/**
	 * Specifies how many milliseconds a CacheValue can exists into the cache without being used.
	 * After that time it is removed from the cache. <code>-1</code> for unlimited
	 * @param maxIdleTime Maximum number of milliseconds an object can be idle.
	 */
	public void setMaxIdleTime(long maxIdleTime) {
		this.maxIdlePeriod = maxIdleTime;
	}
	
	/** 
	 * Sets how many milliseconds it takes before a cache value in the cache expires. Useful when working with data that
	 * can take different values within time. Examples are a database, dynamic web page. Derivations from this call that
	 * store data externally can't guarantee the data is consistent. Therefore the cache can decide to throw out a value.
	 * <code>-1</code> for unlimited
	 * @param expiration Maximum time a cache value can live in the cache.
	 */
	public void setExpiration(long expiration) {
		this.expiryPeriod = expiration;
	}
}
