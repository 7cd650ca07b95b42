package com.valmeren.util.cache;

/**
 * The key for an object in the cache.
 */
public abstract class CacheKey {
	/**
	 * This function must be implemented to compare keys in the cache.
	 * @param obj The other object to compare with.
	 * @return <code>true</code> if the two keys are equal.
	 */
	@Override
	public abstract boolean equals(Object obj);
	
	/**
	 * This function must be implemented to use keys in the cache.
	 * Always the same result when called multiple times.
	 * @return The hashcode of this object for use in a hashmap.
	 */
	@Override
	public abstract int hashCode();
	
	/**
	 * Method to return a description of this key. This may be used for exception formatting.
	 * @return The description of this key. May not return <code>null</code>.
	 */
	@Override
	public abstract String toString();
}
