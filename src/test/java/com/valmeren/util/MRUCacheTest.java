/*
 * Checks that MRUCache holds at most its capacity and evicts the least recently used entry, that
 * put returns the evicted or replaced value, that keys and elements run from most recently used,
 * and that null values are refused.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MRUCacheTest {

    @Test
    public void evictsTheLeastRecentlyUsedElement() {
        MRUCache cache = new MRUCache(2);
        assertNull(cache.put("a", "1"));
        assertNull(cache.put("b", "2"));
        // Reading "a" makes it most recent, so putting "c" evicts "b" and put returns its value
        // "2".
        assertEquals("1", cache.get("a"));
        assertEquals("2", cache.put("c", "3"));
        assertNull(cache.get("b"));
        assertEquals(2, cache.size());
        assertEquals(List.of("c", "a"), Collections.list(cache.keys()));
        assertEquals(List.of("3", "1"), Collections.list(cache.elements()));
        assertEquals("{c=3, a=1}", cache.toString());
    }

    @Test
    public void replacesAndRemovesElements() {
        MRUCache cache = new MRUCache();
        cache.put("a", "1");
        cache.put("b", "2");
        assertEquals("1", cache.put("a", "9"));
        // Replacing "a" makes it most recent, so it moves ahead of "b".
        assertEquals(List.of("a", "b"), Collections.list(cache.keys()));
        assertEquals("2", cache.remove("b"));
        assertNull(cache.remove("b"));
        assertEquals("9", cache.remove("a"));
        assertEquals(true, cache.isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsANullElement() {
        new MRUCache(1).put("a", null);
    }
}
