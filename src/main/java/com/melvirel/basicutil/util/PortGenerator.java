package com.melvirel.basicutil.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * This class is used for generating and verifying the ports
 */
public class PortGenerator {
    /*
     * This Arraylist is used for keeping the port allocated
     * since this is static the intialization of this value will happen
     * only once across the system.
     */
    private static ArrayList<Integer> generatedPorts = new ArrayList<Integer>();
    /**
     * Retry limit for finding a free port. If every try fails, the last candidate is returned
     * anyway.
     */
    private static int NO_OF_TRYS = 20;

    /**
     * This method helps to generate a port by doing some RETRIES to see if the port is free
     */ 
    public static int getPortNumber() {
        Integer iport = null;
        for (int i = 0; i < NO_OF_TRYS; i++) {
            // The result falls in the range 10000 up to 65535 inclusive. For example, 0.5 gives
            // 27768 + 10000 = 37768.
            double port = Math.random() * 55536.0;
            port += 10000.0;
            iport = (int) port;
            // A port is accepted only if it is free to bind now and has not been handed out before
            // by this class.
            if (!isPortInUse(iport.intValue()) && !generatedPorts.contains(iport)) {
                break;
            }
        }
        // The port is recorded even when all tries failed, so later calls avoid repeating it.
        generatedPorts.add(iport);
        return iport.intValue();
    }
    /**
     * Internal method to check if the port is in use or not
     * @param port the local port to check
     * @return true if a server socket cannot be opened on the port
     */
    private static boolean isPortInUse(int port) {
        try {
            // Binding succeeds only on a free local port; any failure is read as the port being in
            // use.
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
    /**
     * Method to check if the port for a given URI is free or not
     * @param stringURI uri in java.lang.String format
     * @return true if the port is in use or false.
     * @throws UnknownHostException
     * @throws URISyntaxException
     */

    public static boolean isPortInUse(String stringURI) throws UnknownHostException ,URISyntaxException {
        try {
            URI uri = new URI(stringURI);
            // A successful outbound connection means something is listening on the URI's host and
            // port. A refused or failed connection returns false. A URI without a port uses its
            // scheme's default one, such as 80 for http.
            int port = uri.getPort() != -1 ? uri.getPort() : uri.toURL().getDefaultPort();
            Socket socket = new Socket(uri.getHost(), port);
            socket.close();
            return true;
        } catch (UnknownHostException unKnownHostException) {
            throw unKnownHostException;
        } catch (IOException ioException) {
            return false;
        } catch (URISyntaxException urlException) {
            throw urlException;
        }
    }
    
}
