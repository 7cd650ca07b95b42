/*
 * Checks that NTLogger writes each event to System.err as the source name, a severity word and the
 * message. A default source is used when none is given, and the default severity is error.
 */
package com.valmeren.util.eventlog;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NTLoggerTest {

    @Test
    public void reportsEventsOfTheSourceWithTheirSeverity() {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Redirects System.err to capture the output. The finally block restores it even if
        // logging throws.
        System.setErr(new PrintStream(buffer, true));
        try {
            new NTLogger().log("started");
            // Severity 2 is expected to print as "warning" and 4 as "information".
            new NTLogger("MyApp").log("disk almost full", 2);
            new NTLogger("MyApp").log("ready", 4);
        } finally {
            System.setErr(err);
        }
        String n = System.lineSeparator();
        assertEquals("Melvirel error: started" + n + "MyApp warning: disk almost full" + n
                + "MyApp information: ready" + n, buffer.toString());
    }
}
