/*
 * Checks that convertLocaleToString joins language, country and variant with hyphens, keeping an
 * empty slot for each missing part.
 */
package com.melvirel.basicutil.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class WSICompliantTest {

    @Test
    public void joinsThePartsWithHyphens() {
        assertEquals("en-US", WSICompliant.convertLocaleToString(Locale.US));
        assertEquals("de", WSICompliant.convertLocaleToString(Locale.GERMAN));
        assertEquals("en--POSIX", WSICompliant.convertLocaleToString(new Locale("en", "", "POSIX")));
        assertEquals("-US-POSIX", WSICompliant.convertLocaleToString(new Locale("", "US", "POSIX")));
        // With neither language nor country, the variant alone gives an empty string.
        assertEquals("", WSICompliant.convertLocaleToString(new Locale("", "", "POSIX")));
    }
}
