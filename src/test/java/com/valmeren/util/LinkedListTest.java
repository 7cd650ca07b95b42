/*
 * Checks that remove deletes every entry holding the very object given, whether in the middle, at
 * the end or at the front, and that adding still works afterwards.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LinkedListTest {

    /**
     * X is the object removed in each test.
     */
    private static final String A = "A", B = "B", X = "X";

    /**
     * Copies the enumeration into a list so it can be compared with List.of.
     */
    private static List<Object> contents(LinkedList list) {
        return new ArrayList<Object>(Collections.list(list.elements()));
    }

    @Test
    public void removesEveryEntryOfTheObject() {
        LinkedList list = new LinkedList();
        list.add(A);
        list.add(X);
        list.add(X);
        list.add(B);
        list.remove(X);
        assertEquals(List.of(A, B), contents(list));
    }

    @Test
    public void keepsTheEndRightAfterRemovingTrailingEntries() {
        LinkedList list = new LinkedList();
        list.add(A);
        list.add(X);
        list.add(X);
        list.remove(X);
        // After the trailing X entries go, B must follow A, so the list's end must have moved back
        // to A.
        list.add(B);
        assertEquals(List.of(A, B), contents(list));
    }

    @Test
    public void removesFromTheFrontAndMatchesByIdentity() {
        LinkedList list = new LinkedList();
        list.add(X);
        list.add(X);
        // new String gives an equal but distinct object, which remove(X) must leave because it
        // matches by identity.
        list.add(new String("X"));
        list.remove(X);
        assertEquals(List.of("X"), contents(list));
        // Removing the one entry left empties the list; the next add must then work from empty.
        list.remove(list.elements().nextElement());
        assertEquals(List.of(), contents(list));
        list.add(A);
        assertEquals(List.of(A), contents(list));
    }
}
