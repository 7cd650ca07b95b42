/*
 * Checks that getPortNumber gives free ports from 10000 to 65535 that differ between calls, and
 * that isPortInUse sees whether a listener holds the port of a loopback URI.
 */
package com.melvirel.basicutil.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class PortGeneratorTest {

    @Test
    public void givesFreePortsInRange() throws Exception {
        int port = PortGenerator.getPortNumber();
        assertTrue(port >= 10000 && port <= 65535);
        assertNotEquals(port, PortGenerator.getPortNumber());
        // Binding a ServerSocket throws if the port is taken, so this shows the port was free.
        new ServerSocket(port).close();
    }

    @Test
    public void seesWhetherSomethingListensOnTheUri() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(PortGenerator.isPortInUse("http://127.0.0.1:" + server.getLocalPort() + "/"));
            server.close();
            assertFalse(PortGenerator.isPortInUse("http://127.0.0.1:" + server.getLocalPort() + "/"));
            // A URI without a port is expected to count as not in use.
            assertFalse(PortGenerator.isPortInUse("http://127.0.0.1/"));
        }
    }
}
