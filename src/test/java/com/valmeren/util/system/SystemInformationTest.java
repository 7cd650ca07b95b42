/*
 * Checks SystemInformation against the running Linux JVM: the processor count is at least the
 * available processors, and total memory exceeds available memory. The OS version starts with the
 * kernel release, which also serves as the build number.
 */
package com.valmeren.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemInformationTest {

    @Test
    public void readsTheLinuxSystem() {
        SystemInformation information = new SystemInformation();
        assertTrue(information.getProcessorsCount() >= Runtime.getRuntime().availableProcessors());
        assertTrue(information.getTotalPhysicalMemory() > information.getAvailablePhysicalMemory());
        String release = System.getProperty("os.version");
        assertTrue(information.getOSVersion(), information.getOSVersion().startsWith("Linux " + release + " #"));
        assertEquals(release, information.getBuildNumber());
        // The service pack string must occur inside the OS version string.
        assertTrue(information.getOSVersion().contains(information.getServicePack()));
    }
}
