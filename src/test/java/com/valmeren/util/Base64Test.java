/*
 * Checks the Base64 helpers: encode ends its output with a line separator while encodeToStr does
 * not, long output breaks into lines of 76, and bad input makes decodeBytes throw while decode
 * returns it unchanged.
 */
package com.valmeren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodesAndDecodesUtf8Text() {
        String encoded = Base64.encode("héllo wörld");
        // The text is 13 UTF-8 bytes, since é and ö take two each, so it encodes to 20 characters
        // ending in two padding signs.
        assertEquals("aMOpbGxvIHfDtnJsZA==" + System.lineSeparator(), encoded);
        assertEquals("héllo wörld", Base64.decode(encoded));
        assertEquals("aMOpbGxvIHfDtnJsZA==", Base64.encodeToStr("héllo wörld"));
    }

    @Test
    public void breaksLongOutputIntoLinesOf76() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String encoded = Base64.encodeToStr(data);
        // 100 bytes encode to 136 characters, so there is exactly one break, after the first 76.
        assertEquals(76, encoded.indexOf(System.lineSeparator()));
        assertFalse(encoded.endsWith(System.lineSeparator()));
        assertArrayEquals(data, Base64.decodeBytes(encoded));
        assertArrayEquals(data, Base64.decode(Base64.encode(data)));
    }

    @Test(expected = IOException.class)
    public void decodeBytesRejectsTextThatIsNotBase64() throws IOException {
        Base64.decodeBytes("not base64!");
    }

    @Test
    public void decodeReturnsTheInputWhenItIsNotBase64() {
        assertEquals("not base64!", Base64.decode("not base64!"));
        // The char array form also returns the input's own bytes when they are not Base64.
        assertArrayEquals("a*b".getBytes(), Base64.decode("a*b".toCharArray()));
    }
}
