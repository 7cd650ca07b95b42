/*
 * Checks that getRandomMulticastCastIP keeps the local host's IPv4 address after the first dot and
 * puts a first octet from 225 to 234 in front.
 */
package com.melvirel.basicutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class NetworkUtilTest {

    @Test
    public void replacesTheFirstOctetByAMulticastOne() throws Exception {
        String host = InetAddress.getLocalHost().getHostAddress();
        String address = NetworkUtil.getRandomMulticastCastIP();
        int firstDot = address.indexOf('.');
        int octet = Integer.parseInt(address.substring(0, firstDot));
        assertTrue(address, octet >= 225 && octet <= 234);
        assertEquals(host.substring(host.indexOf('.')), address.substring(firstDot));
    }
}
