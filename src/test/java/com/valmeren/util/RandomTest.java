/*
 * Checks over 20 runs that swapRandom fills the target with the source rotated from a random
 * start, and that one element is simply copied.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RandomTest {

    @Test
    public void targetIsTheSourceRotated() {
        Object[] source = {"s0", "s1", "s2", "s3", "s4"};
        for (int n = 0; n < 20; n++) {
            Object[] target = new Object[source.length];
            Random.swapRandom(source, target);
            // The start is read from the number in the first target element; with "s3", target[i]
            // must be source[(3 + i) % 5].
            int start = Integer.parseInt(((String) target[0]).substring(1));
            for (int i = 0; i < source.length; i++) {
                assertEquals(source[(start + i) % source.length], target[i]);
            }
        }
        Object[] one = new Object[1];
        Random.swapRandom(new Object[] {"x"}, one);
        assertEquals("x", one[0]);
    }
}
