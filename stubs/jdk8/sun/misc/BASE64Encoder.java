/*
 * Stand-in for JDK 8's sun.misc.BASE64Encoder, which Java 17 no longer has. Only the members that
 * this project calls; the work is handed on to java.util.Base64. It is compiled with
 * --patch-module jdk.unsupported, the module that holds package sun.misc on Java 17.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    private static final int LINE_LENGTH = 76;

    /**
     * Encodes the bytes in lines of 76 characters, with no line separator after the last one.
     */
    public String encode(byte[] bytes) {
        return Base64.getMimeEncoder(LINE_LENGTH, System.lineSeparator().getBytes()).encodeToString(bytes);
    }

    /**
     * Encodes like {@link #encode(byte[])}, and ends with a line separator.
     */
    public String encodeBuffer(byte[] bytes) {
        return encode(bytes) + System.lineSeparator();
    }
}
