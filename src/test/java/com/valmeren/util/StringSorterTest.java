/*
 * Checks that StringSorter.sort orders mixed objects by their string form, so 10 comes before 9
 * since "1" sorts before "9", and that an empty enumeration gives an empty result.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class StringSorterTest {

    @Test
    public void sortsByStringForm() {
        Vector<Object> items = new Vector<Object>(List.of("pear", 10, "apple", 9, "fig"));
        assertEquals(List.of("10", "9", "apple", "fig", "pear"),
                Collections.list(StringSorter.sort(items.elements())));
        assertEquals(List.of(), Collections.list(StringSorter.sort(new Vector<Object>().elements())));
    }
}
