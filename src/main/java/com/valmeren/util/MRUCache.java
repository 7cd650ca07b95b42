package com.valmeren.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * This cache implementation has a maximum size which is specified in the
 * constructor. It tries to identify the elements which have been used recently
 * such that when the cache fills up, it can remove elements which have been
 * used longest ago, in a least-recently-used (LRU) scheme.
 *
 * Elements are stored in a last-recently-used ordered list. When a new element
 * is put in the cache, it is put on the front. When an element is retrieved,
 * it's moved to the front. In a full cache, the oldest elements are removed
 * and thrown away.
 *
 * The cache provides up to constant performance on get() and put().
 *
 * The methods get(), put() and remove() are synchronized.
 *
 */
public class MRUCache extends Dictionary
{
	private Entry  front;
	private Entry  back;

	private int size = 0;
	/**
	 * Default size when the no-argument constructor is used.
	 */
	private int maximumSize = 500;

	// Quick access lets us access by key without linearly searching
	// along the mru list.
	private final Hashtable quickAccess = new Hashtable();

	/****************************************************************
	 * Public entry points
	 ****************************************************************/

	public MRUCache(int maximumSize)
	{
		if (maximumSize < 0)
		{
			throw new IllegalArgumentException("MRU Cache must have size >= 0 (specified size: " + maximumSize);
		}
		this.maximumSize = maximumSize;
	}

	/**
	 * Assumes a default maximum size of 500
	 */
	public MRUCache()
	{
	}

	/* (non-Javadoc)
      * @see java.util.Dictionary#isEmpty()
      */
	public boolean isEmpty()
	{
		// size and isEmpty are not synchronized, so they may read a stale value while another
		// thread is updating the cache.
		return (size <= 0);
	}

	/* (non-Javadoc)
      * @see java.util.Dictionary#remove(java.lang.Object)
      */
	public synchronized Object remove(Object key)
	{
		Entry current = (Entry) quickAccess.remove(key);
		if (current != null)
		{
			unlink(current);
			size--;
			return current.element;
		}
		else
		{
			return null;
		}
	}

	/* (non-Javadoc)
      * @see java.util.Dictionary#size()
      */
	public int size()
	{
		return size;
	}

	/**
	 * Returns a cached element by key, and transfers it as most-recently-used.
	 *
	 * May return null if the element does not exist
	 */
	public synchronized Object get(Object key)
	{
		Entry current = (Entry) quickAccess.get(key);
		if (current != null)
		{
			// The front entry is already most recent and needs no move.
			if (current != front)
			{
				unlink(current);
				add(current);
			}
			return current.element;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Adds the element at the front of the cache. If the cache is already at full
	 * size, then the old element is thrown away.
	 *
	 * @return Returns the replaced element, or null if the element is new.
	 */
	public synchronized Object put(Object key, Object element)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("Null key");
		}
		if (element == null)
		{
			throw new IllegalArgumentException("Null element");
		}

		Entry current = (Entry) quickAccess.get(key);

		if (current != null)
		{
			if (current != front)
			{
				unlink(current);
				add(current);
			}
			Object old = current.element;
			current.element = element;
			return old;
		}
		else
		{
			Entry newEntry = new Entry(key, element);
			add(newEntry);
			// Invariant: quickAccess holds exactly the entries in the linked list.
			quickAccess.put(key, newEntry);
			
			// When full, evict the least-recently-used entry instead of growing
			if (size >= maximumSize)
			{	
				Entry entryToRemove = back;
				quickAccess.remove(back.key);
				// When full, the evicted element is returned instead of null, so null does not
				// reliably mean a new key.
				return unlink(entryToRemove).element;
			}
			else
			{
				size++;
				return null;
			}
		}
	}

	/**
	 * Function elements should return an enumeration of all the elements starting
	 * with the most-recently-used, and ending with the LRU.
	 */
	public Enumeration elements()
	{
		// The enumerations are not synchronized and follow live links, so concurrent changes can
		// truncate or skip entries.
		return new ElementEnum(front);
	}

	/**
	 * Function keys should return an enumeration of all the elements starting
	 * with the most-recently-used, and ending with the LRU.
	 */
	public Enumeration keys()
	{
		return new KeyEnum(front);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("{");

		Entry current = front;
		while (current != null)
		{
			if (current != front)
			{
				sb.append(", ");
			}
			sb.append("" + current.key + "=" + current.element);
			current = current.next;
		}

		sb.append("}");
		return sb.toString();
	}

	/****************************************************************
	 * Implementation
	 ****************************************************************/

	private Entry unlink(Entry entry)
	{
		// Back and front are handled separately so that a single-entry list ends with both set to
		// null.
		if (entry == back)
		{
			back = back.previous;
		}
		else
		{
			entry.next.previous = entry.previous;
		}
		if (entry == front)
		{
			front = front.next;
		}
		else
		{
			entry.previous.next = entry.next;
		}

		// The links are cleared so that add() can reinsert the entry at the front.
		entry.previous = null;
		entry.next   = null;

		return entry;
	}

	/**
	 * Add the cache entry at the start of the list
	 */
	private void add(Entry newFront)
	{
		if (front == null) // empty list
		{
			// Caller must have unlinked the entry already. add() does not update size or
			// quickAccess.
			back = front = newFront;
			return;
		}
		else
		{
			front.previous = newFront;
			newFront.next = front;
			front = newFront;
		}
	}

	/****************************************************************
	 * Data structures
	 ****************************************************************/

	private class Entry
	{
		private Object key;
		private Object element;
		private Entry  next;
		private Entry  previous;

		// no plain constructor; cache objects must be given a key.
		Entry(Object key, Object element)
		{
			this.key = key;
			this.element = element;
		}
	}

	/**
	 * Try to keep this as light weight as possible
	 */
	private class ElementEnum implements Enumeration
	{
		private Entry current;

		ElementEnum(Entry front)
		{
			current = front;
		}

		/* (non-Javadoc)
	      * @see java.util.Enumeration#hasMoreElements()
	      */
		public boolean hasMoreElements()
		{
			return (current != null);
		}

		/* (non-Javadoc)
	      * @see java.util.Enumeration#nextElement()
	      */
		public Object nextElement()
		{
			if (current == null)
			{
				throw new NoSuchElementException();
			}

			Object element = current.element;
			current = current.next;
			return element;
		}
	}

	/**
	 * Try to keep this as light weight as possible
	 */
	private class KeyEnum implements Enumeration
	{
		private Entry current;

		KeyEnum(Entry front)
		{
			current = front;
		}

		/* (non-Javadoc)
	      * @see java.util.Enumeration#hasMoreElements()
	      */
		public boolean hasMoreElements()
		{
			return (current != null);
		}

		/* (non-Javadoc)
	      * @see java.util.Enumeration#nextElement()
	      */
		public Object nextElement()
		{
			if (current == null)
			{
				throw new NoSuchElementException();
			}

			Object element = current.key;
			current = current.next;
			return element;
		}
	}

}
