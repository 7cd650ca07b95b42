/*
 * Tests Cache through a subclass that records loads, cleanups and hits. The tests cover loading
 * once and then hitting, least-recently-used eviction by size, idle-time expiry, invalidation, and
 * failed loads. Every get hands out a value that must be passed back to releaseValue, and read
 * does both in one call. Entries are found through Key's equals and hashCode, so a new Key with
 * the same name reaches the same entry.
 */
package com.valmeren.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.valmeren.util.cache.exception.CacheLoadingException;

public class CacheTest {

    /**
     * Equality and hash depend only on the name, so each lookup can build a fresh Key and still
     * hit.
     */
    static class Key extends CacheKey {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        public boolean equals(Object obj) {
            return obj instanceof Key && ((Key) obj).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    static class Value extends CacheValue {
        final String text;

        Value(String text) {
            this.text = text;
        }
    }

    /** A cache as a library's caller writes one: it loads upper-cased names, and fails on "bad". */
    static class NameCache extends Cache {
        /**
         * Names passed to the loader, in order. A name that appears twice means its value was
         * loaded again.
         */
        final List<String> loaded = new ArrayList<String>();
        /**
         * Names whose values the cache handed to cleanCacheValueInternal, in order.
         */
        final List<String> cleaned = new ArrayList<String>();
        int hits;

        NameCache(long maxSize) {
            super(maxSize);
        }

        /**
         * "bad" throws the checked CacheLoadingException and "broken" throws an unchecked
         * exception, so both failure paths of loading are exercised.
         */
        protected CacheValue loadCacheValueInternal(CacheKey key) throws CacheLoadingException {
            if (key.toString().equals("bad")) {
                throw new CacheLoadingException("cannot load bad", null);
            }
            if (key.toString().equals("broken")) {
                throw new IllegalStateException("broken loader");
            }
            loaded.add(key.toString());
            return new Value(key.toString().toUpperCase());
        }

        protected void cleanCacheValueInternal(CacheKey key, CacheValue cacheValue) {
            cleaned.add(key.toString());
        }

        protected void notifyCacheHit() {
            hits++;
        }

        /**
         * Gets and releases in one step. The text is read after the release; Value holds only a
         * final string.
         */
        String read(String name) throws CacheLoadingException {
            Value value = (Value) get(new Key(name));
            releaseValue(value);
            return value.text;
        }
    }

    @Test
    public void loadsOnceThenHits() throws CacheLoadingException {
        NameCache cache = new NameCache(10);
        // Trace: read misses and loads "a". The two gets then hit, giving hits = 2, and return the
        // same object, which is released once for each get.
        assertEquals("A", cache.read("a"));
        CacheValue first = cache.get(new Key("a"));
        assertSame(first, cache.get(new Key("a")));
        cache.releaseValue(first);
        cache.releaseValue(first);
        assertEquals(List.of("a"), cache.loaded);
        assertEquals(2, cache.hits);
        assertEquals(1, cache.getSize());
    }

    @Test
    public void evictsTheLeastRecentlyUsedValue() throws CacheLoadingException {
        // Trace with room for two: reading a, b, a leaves b as the least recently used, so loading
        // c evicts b. Reading a again is a hit. Lowering the limit to 1 then evicts c, which is
        // now older than a.
        NameCache cache = new NameCache(2);
        cache.read("a");
        cache.read("b");
        cache.read("a");
        cache.read("c");
        assertEquals(List.of("b"), cache.cleaned);
        cache.read("a");
        assertEquals(List.of("a", "b", "c"), cache.loaded);
        cache.setMaxSize(1);
        assertEquals(List.of("b", "c"), cache.cleaned);
    }

    @Test
    public void keepsAValueThatIsReadWithinTheIdleTime() throws Exception {
        NameCache cache = new NameCache(10);
        // Each gap of 200 ms is shorter than the 500 ms idle limit. The value lives for over a
        // second in total yet is loaded once, so idle time counts from the last use, not from the
        // load.
        cache.setMaxIdleTime(500);
        for (int i = 0; i < 6; i++) {
            cache.read("a");
            Thread.sleep(200);
        }
        assertEquals(List.of("a"), cache.loaded);
    }

    @Test
    public void reloadsAfterInvalidate() throws CacheLoadingException {
        NameCache cache = new NameCache(10);
        cache.read("a");
        cache.invalidate(new Key("a"));
        assertEquals(List.of("a"), cache.cleaned);
        assertEquals(0, cache.getSize());
        cache.read("a");
        Value value = (Value) cache.get(new Key("a"));
        // The value is still held, so invalidating it does not clean it right away. Cleanup
        // happens only when the holder releases it.
        cache.invalidate(value);
        assertEquals(List.of("a"), cache.cleaned);
        cache.releaseValue(value);
        assertEquals(List.of("a", "a"), cache.cleaned);
        cache.read("b");
        // reset cleans every cached value; b is the only one left at this point.
        cache.reset();
        assertEquals(List.of("a", "a", "b"), cache.cleaned);
        assertEquals(List.of("a", "a", "b"), cache.loaded);
    }

    @Test
    public void passesLoadFailuresOnAndTriesAgain() throws CacheLoadingException {
        NameCache cache = new NameCache(10);
        for (int i = 0; i < 2; i++) {
            try {
                cache.get(new Key("bad"));
                fail();
            } catch (CacheLoadingException expected) {
                assertEquals("cannot load bad", expected.getMessage());
            }
            try {
                cache.get(new Key("broken"));
                fail();
            } catch (IllegalStateException expected) {
                assertEquals("broken loader", expected.getMessage());
            }
        }
        assertEquals(0, cache.getNumberOfReadLocks());
        assertEquals("A", cache.read("a"));
    }
}
