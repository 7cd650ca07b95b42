package com.valmeren.util.guid.standard;

import com.valmeren.util.guid.GuidFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/**
 *
 * A standard Guid factory.
 */
 public final class BetterGuidFactory implements GuidFactory {

    private static SecureRandom seeder;
    private static String midValue;
    private static int hash;
    private static boolean init = false;

    /**
     * Constructor; initializes the static members of this class for later use.
     */
    public BetterGuidFactory(){
        // The fields are static, so only the first instance builds the shared middle part; later
        // instances reuse it.
        if(!init) {
            StringBuffer formatted = new StringBuffer();
            InetAddress inetaddress;
            // Stays all zero if the local host cannot be resolved or access is denied.
            byte[] address = {0, 0, 0, 0};
            seeder = new SecureRandom();
            hash = hashCode();

            try {
                inetaddress = InetAddress.getLocalHost();
                address = inetaddress.getAddress();
            } catch (UnknownHostException uhe){
            } catch (SecurityException se){
            }

            // The middle part is "-aaaa-aaaa-hhhh-hhhh", from the 8-digit address hex and the
            // 8-digit hash hex, so each piece is 4 characters.
            String addressHex = hexFormat(getInt(address), 8);
            String hashHex = hexFormat(hash, 8);

            formatted.append("-");
            formatted.append(addressHex.substring(0, 4));
            formatted.append("-");
            formatted.append(addressHex.substring(4));
            formatted.append("-");
            formatted.append(hashHex.substring(0, 4));
            formatted.append("-");
            formatted.append(hashHex.substring(4));

            midValue = formatted.toString();
            init = true;
            seeder.nextInt();
        }
    }

    /**
     * Generates the guid string from the current time, the given middle part
     * and a random value.
     *
     * @param  middle   the mid range of the guid string.
     *
     * @return  the complete guid string.
     */
    private String getVal(String middle){
        long timeNow = System.currentTimeMillis();
        // Keeps only the low 32 bits of the millisecond time.
        int timeLow = (int)timeNow;
        int random = seeder.nextInt();

        // Gives 8 time digits, the 20-character middle and 8 random digits, for example
        // "0000abcd-...-1234abcd".
        return hexFormat(timeLow, 8) + middle + hexFormat(random, 8);
    }

    /**
     * Calculate the integer representation array of bytes
     *
     * @param bytes
     *            a byte array.
     *
     * @return the integer representation of a byte array.
     */
    private int getInt(byte[] bytes) {
        int result = 0;
        // Reads the first four bytes big-endian, for example {10,0,0,1} gives 0x0A000001; needs at
        // least four bytes.
        for(int i = 24, j = 0; i >= 0; i -= 8, j++) {
            int temp = bytes[j] & 0xff;
            result += temp << i;
        }

        return result;
    }

    /**
     * Formats a integer into a hexadecimal String.
     *
     * @param i
     *            the integer to format.
     * @param j
     *            the length of the result.
     *
     * @return the hexadecimal format.
     */
    private String hexFormat(int i, int j){
        String s = Integer.toHexString(i);
        StringBuffer strBuffer = new StringBuffer();
        // Pads with leading zeros up to j digits; longer values are not cut, for example 0xF gives
        // "0000000f" for j = 8.
        if(s.length() < j) {
            for(int k = 0; k < j - s.length(); k++){
                strBuffer.append("0");
            }
        }

        return strBuffer.toString() + s;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.valmeren.util.guid.GuidFactory#createGuidString()
     */
    public String createGuidString(){
        return getVal(midValue);
    }
}
