/*
 * Checks that UTC shifts dates between local time and UTC by the default zone's offset, both for
 * Date values and for text in the default SimpleDateFormat pattern. Each test pins the JVM-wide
 * default zone, and the zone is restored afterwards.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class UTCTest {

    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void shiftsBetweenLocalTimeAndUtc() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        Date local = new Date(1000L * 3600 * 24 * 365);
        Date utc = UTC.getUTCDate(local);
        // With the zone fixed at +02:00, the expected shift is 2 * 3600 * 1000 = 7200000 ms, so
        // the UTC date is that much earlier than the local one.
        assertEquals(local.getTime() - 2 * 3600 * 1000, utc.getTime());
        assertEquals(local, UTC.getLocaleDate(utc));
        String text = new SimpleDateFormat().format(local);
        // The String overloads must give the same results as parsing the text with a default
        // SimpleDateFormat and converting the resulting Date.
        assertEquals(UTC.getUTCDate(new SimpleDateFormat().parse(text)), UTC.getUTCDate(text));
        assertEquals(UTC.getLocaleDate(new SimpleDateFormat().parse(text)), UTC.getLocaleDate(text));
    }
}
