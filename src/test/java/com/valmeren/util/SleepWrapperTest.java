/*
 * Checks roundedSleep rounds down to a multiple of 50 but never below 50: 34 and -5 give 50, and
 * 120 gives 100.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SleepWrapperTest {

    @Test
    public void roundsDownToMultiplesOfTheDefault50() {
        assertEquals(50, SleepWrapper.roundedSleep(34));
        assertEquals(50, SleepWrapper.roundedSleep(-5));
        assertEquals(100, SleepWrapper.roundedSleep(120));
    }
}
