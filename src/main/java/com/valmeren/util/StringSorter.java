package com.valmeren.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class sorts the elements of the given Enumeration.
 * The sorting is based on the string representation of the elements
 * of the Enumeration.
 */
public class StringSorter {

  /**
   * The internal structure to hold an element of the Enumeration
   * together with a link to the next element of the Enumeration.
   */
  private class ListEntry {
    String    string;
    ListEntry next;
    ListEntry previous;
  }

  /**
   * This internal class iterates over the elements of a ListEntry chain or list.
   */
  private class Enum implements Enumeration {
    ListEntry entry;

    /** Returns true if there are more elements */
    public boolean hasMoreElements()
    {
    return entry != null;
    }

    /**
     * Returns the next element.
     * @throws NoSuchElementException if no more elements are present.
     */
    public Object nextElement()
    {
    if (entry == null) throw new NoSuchElementException();
    ListEntry next = entry.next;
    Object    toReturn = entry.string;
    entry = next;
    return toReturn;
    }
  }

  private Enumeration e;

  private StringSorter(Enumeration e)
    {
    this.e = e;
    }

  /** Sorts the Enumeration and returns the results as a sorted Enumeration */
  private Enumeration sort()
    {
    Enum enumObj = new Enum();
    // Consumes the source Enumeration and stores each element as its toString() result, so a null
    // element throws NullPointerException. An empty source yields an empty Enumeration.
    while (e.hasMoreElements()) {
      ListEntry entry = new ListEntry();
      entry.string = e.nextElement().toString();
      // insert the entry into the linked list of items
      ListEntry current = enumObj.entry;  // get the head of the list
      if (enumObj.entry == null) {
        // it was the first one
        enumObj.entry = entry;
      } else {
        // insert the item in the list in the right order;
        while ((current != null) && (current != entry)) {
          if (current.string.compareTo(entry.string) > 0) { // out of order
            // swap the strings of the two entries
            swap(current, entry);
          }
          if (current.next != null) {
            current = current.next; // move to the next entry
          } else {
            // On the next pass current steps onto entry itself, which ends the loop.
            current.next = entry; // add it to the chain
          }
        }
      }
    }
    return enumObj;
    }

  /**
   * Exchanges the String values of two list entries.
   * @param le1 holds a String value
   * @param le2 holds another String value
   */
  private void swap(ListEntry le1, ListEntry le2) {
    String string = le1.string;
    le1.string = le2.string;
    le2.string = string;
  }

  /**
   * Returns a Enumeration of elements sorted on the string representation of
   * the original Enumeration elements.
   * @param e the Enumeration
   * @return the sorted result Enumeration
   */
  public static Enumeration sort(Enumeration e)
    {
    return new StringSorter(e).sort();
    }
}
