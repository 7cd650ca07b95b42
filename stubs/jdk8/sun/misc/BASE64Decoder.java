/*
 * Stand-in for JDK 8's sun.misc.BASE64Decoder, which Java 17 no longer has. Only the members that
 * this project calls; the work is handed on to java.util.Base64. It is compiled with
 * --patch-module jdk.unsupported, the module that holds package sun.misc on Java 17.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    /**
     * Decodes Base64 text, skipping line breaks.
     *
     * @throws IOException if the text is not Base64
     */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getDecoder().decode(text.replaceAll("[\r\n]", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
