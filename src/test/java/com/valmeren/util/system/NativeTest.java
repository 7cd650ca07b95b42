/*
 * Tests Native's static helpers on a Unix-like host: UTC string conversions, facts about the
 * running process, killing a child process, the class path built from the install folder,
 * environment variables, and a few system lookups. The class sets the install-folder property
 * once. The lib folder holds two jars and a text file, and config holds an empty bcp.classpath, so
 * the class-path results are known in advance.
 */
package com.valmeren.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File install;

    @BeforeClass
    public static void makeInstallFolder() throws IOException {
        install = folder.newFolder("install");
        new File(install, "lib").mkdir();
        new File(install, "config").mkdir();
        // Created out of name order. The expected base class path lists a.jar before b.jar and
        // leaves out notes.txt.
        for (String name : new String[] {"lib/b.jar", "lib/a.jar", "lib/notes.txt", "config/bcp.classpath"}) {
            new File(install, name).createNewFile();
        }
        System.setProperty("MELVIREL_INSTALL_DIR", install.getPath());
    }

    @Test
    public void utcStringsRoundTripWithNanos() {
        Timestamp timestamp = new Timestamp(1700000000123L);
        // setNanos replaces the whole fraction, so the 123 ms become part of 123456789 ns and the
        // string carries nine fraction digits.
        timestamp.setNanos(123456789);
        String utc = Native.convertDateToUTCString(timestamp.getTime(), timestamp.getNanos(), false);
        assertEquals("2023-11-14T22:13:20.123456789", utc);
        assertEquals(timestamp, Native.convertUTCStringToTimestamp(utc));
        // The nine-digit fraction truncates back to 123 ms, giving 1700000000123.
        assertEquals(1700000000123L, Native.convertUTCStringToMillis(utc));
        // -1 ms is one millisecond before the epoch, so it falls in the previous second with the
        // fraction .999000000.
        assertEquals("1969-12-31T23:59:59.999000000", Native.convertDateToUTCString(-1, false));
    }

    @Test
    public void trimsTheFractionButKeepsOneDigit() {
        // A zero fraction still keeps one digit, ".0". With trimming, 120 ms becomes ".12" because
        // only trailing zeros are dropped.
        assertEquals("2023-11-14T22:13:20.0", Native.convertDateToUTCString(1700000000000L));
        assertEquals("2023-11-14T22:13:20.12", Native.convertDateToUTCString(1700000000120L, true));
        assertEquals(1700000000120L, Native.convertUTCStringToMillis("2023-11-14T22:13:20.12"));
        // A missing fraction parses as zero ms. A space in place of "T" gives -1, and text that is
        // not a date gives a null Timestamp.
        assertEquals(1700000000000L, Native.convertUTCStringToMillis("2023-11-14T22:13:20"));
        assertEquals(-1, Native.convertUTCStringToMillis("2023-11-14 22:13:20"));
        assertNull(Native.convertUTCStringToTimestamp("yesterday"));
    }

    @Test
    public void measuresThisProcess() {
        assertEquals(ProcessHandle.current().pid(), Native.getProcessId());
        assertTrue(Native.getTotalCpuTime() > 0);
        assertTrue(Native.getResidentMemoryUsage() > 0);
        // Virtual size is expected to exceed resident memory.
        assertTrue(Native.getVirtualMemoryUsage() > Native.getResidentMemoryUsage());
    }

    @Test
    public void killsAChildProcess() throws Exception {
        Process child = new ProcessBuilder("sleep", "60").start();
        int pid = (int) child.pid();
        assertTrue(Native.processExists(pid));
        Native.killProcess(pid, false);
        // A process ended by a signal reports 128 plus the signal number from waitFor. 143
        // therefore shows that killProcess with false sent signal 15.
        assertEquals(128 + 15, child.waitFor());
        assertFalse(Native.processExists(pid));
    }

    @Test
    public void keepsTheClassPathOfTheInstallation() {
        String base = install + "/lib/a.jar:" + install + "/lib/b.jar";
        assertEquals(base, Native.getBaseMelvirelClassPath());
        assertEquals(base, Native.getMelvirelClassPath());
        assertTrue(Native.addToClassPath("x.jar", false));
        assertTrue(Native.addToClassPath("y.jar", true));
        // x.jar is added first with false and y.jar later with true, yet y.jar comes first. Both
        // always follow the base path.
        assertEquals(base + ":y.jar:x.jar", Native.getMelvirelClassPath());
        assertTrue(Native.removeFromClassPath("x.jar"));
        assertEquals(base + ":y.jar", Native.getMelvirelClassPath());
        // A name with a non-ASCII character must be added and removed intact.
        assertTrue(Native.addToClassPath("caf\u00e9.jar", false));
        assertEquals(base + ":y.jar:caf\u00e9.jar", Native.getMelvirelClassPath());
        assertTrue(Native.removeFromClassPath("caf\u00e9.jar"));
        assertEquals(base + ":y.jar", Native.getMelvirelClassPath());
    }

    @Test
    public void readsTheEnvironmentUntilTheRegistryKeyIsWritten() {
        assertEquals(System.getenv("PATH"), Native.getVariable("PATH"));
        // Once a variable has been set through Native, lookups go to that store instead of the
        // process environment, so PATH then reads as null.
        Native.setVariable("MELVIREL_SETTING", "on");
        assertEquals("on", Native.getVariable("MELVIREL_SETTING"));
        assertNull(Native.getVariable("PATH"));
    }

    @Test
    public void readsSystemFacts() {
        assertTrue(Collections.list(Native.getDomainUsers()).contains("root"));
        // The loopback interface reports an all-zero hardware address, and an unknown interface
        // name gives null.
        assertEquals("00:00:00:00:00:00", Native.getPhysicalAddressOfNetworkInterface("lo"));
        assertNull(Native.getPhysicalAddressOfNetworkInterface("nosuchif0"));
        String guid = Native.createGuid();
        assertTrue(guid, guid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertNotEquals(guid, Native.createGuid());
        // Without a jdk folder in the install folder, JAVA_HOME is returned. Once install/jdk
        // exists, it takes its place.
        assertEquals(System.getenv("JAVA_HOME"), Native._getJDKHome());
        new File(install, "jdk").mkdir();
        assertEquals(install + "/jdk", Native._getJDKHome());
    }
}
