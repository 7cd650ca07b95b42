package com.melvirel.basicutil.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class is used for obtaining network addresses
 */
public class NetworkUtil {
    /**
     * Builds a multicast IP address by replacing the first octet of the local host address
     * with a random value between 225 and 234.
     */
    public static final String getRandomMulticastCastIP() {
        // If the host address cannot be resolved, the loopback address is used as the base.
        String hostIPAddress = "127.0.0.1";
        try {
            hostIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException uhe) {
            hostIPAddress = "127.0.0.1";
        }
        // The check skips addresses with no dot, such as IPv6 literals, which are then returned
        // unchanged.
        int firstDot = hostIPAddress.indexOf(".");
        if (firstDot >= 0) {
            // The multicast range is 224.0.0.0 - 239.255.255.255.
            int randomNumber = 225 + (int) (Math.random() * 10.0);
            hostIPAddress = "" + randomNumber + hostIPAddress.substring(firstDot);
        }
        return hostIPAddress;
    }
}
