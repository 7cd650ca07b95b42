/*
 * Checks that Guid.createGuid yields distinct GUIDs in lowercase 8-4-4-4-12 hex form. Parsing a
 * GUID's string must give an equal object with the same hash code.
 */
package com.valmeren.util.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuidTest {

    @Test
    public void createsDistinctGuidsOfTheStandardForm() {
        Guid first = Guid.createGuid();
        Guid second = Guid.createGuid();
        assertTrue(first.toString(), first.toString().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertNotEquals(first, second);
        Guid copy = Guid.createGuid(first.toString());
        assertEquals(first, copy);
        // equals and hashCode must agree for the parsed copy, as hash-based collections require.
        assertEquals(first.hashCode(), copy.hashCode());
    }
}
