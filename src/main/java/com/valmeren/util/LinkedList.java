/*
 * A singly linked list of objects, appended at the end, removed by identity and walked from front
 * to end by an Enumeration. front and end are both null when the list is empty and point to the
 * same entry when one element remains.
 */
package com.valmeren.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class LinkedList
{
    private Entry front;
    private Entry end;

    private class Entry
    {
        Object   object;
        Entry        next;

        private Entry(Object object)
        {
            this.object = object;
        }
    }

    public void add(Object object)
    {
        Entry entry = new Entry(object);
        if (front == null)
        { // starting.
            end = entry;
            front  = entry;
        }
        else
        {
            end.next = entry;
            end    = entry;
        }
    }
         
    /**
     * Removes every entry holding this exact reference, compared with == rather than equals, in
     * one pass. Example: removing X from X,Y,X moves front to Y, previous then becomes Y, and the
     * last X, being end, makes Y the new end.
     */
    public void remove(Object object)
    {
        Entry entry = front;
        Entry previous = front;
        
        while (entry != null)
        {
            if (entry.object == object)
            {
                if (entry == front && entry == end)
                {
                    end = null;
                    front = null;
                }
                else if (entry == front)
                {
                    // previous is left on the dropped entry, but the next entry is now front, so
                    // previous is reset before it is read again.
                    front = front.next;
                }
                else if (entry == end)
                {
                    previous.next = null;
                    end = previous;
                }
                else
                {
                    previous.next = entry.next;
                }
            }
            else
            {
                // previous stays on the last entry that is kept in the list.
                previous = entry;
            }
            entry = entry.next;
        }
    }

    public Enumeration elements()
    {
        // Each call starts a fresh Enumerator at the current front that follows the live next
        // links rather than a copy.
        return new Enumerator();
    }

    private class Enumerator implements Enumeration
    {
        Entry current;

        Enumerator()
        {
            current = front;
        }

        public boolean hasMoreElements()
        {
            return current != null;
        }

        public Object nextElement()
        {
            if (current == null)
            {
                throw new NoSuchElementException();
            }
            Object object = current.object;
            current = current.next;
            return object;
        }
    }
}
