/*
 * Checks that CharacterCodec compresses bytes and encodes them as Base64, and that decoding with
 * the original byte count gives the same text back, for a long message, a short one and a wrong
 * count.
 */
package com.melvirel.basicutil.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class CharacterCodecTest {

    private static void assertRoundTrip(String xml) throws DataFormatException {
        byte[] encoded = CharacterCodec.compressAndEncode(xml.getBytes());
        // The JDK decoder throws IllegalArgumentException on text that is not Base64, so this line
        // checks the encoded form; its result is not used.
        Base64.getDecoder().decode(encoded);
        // The second argument is the uncompressed size in bytes, taken from getBytes in the
        // platform charset, not the number of characters.
        assertEquals(xml, new String(CharacterCodec.decodeAndUncompress(encoded, xml.getBytes().length)));
    }

    @Test
    public void compressesAndEncodesAnXmlMessage() throws DataFormatException {
        StringBuilder xml = new StringBuilder("<SOAP:Envelope><SOAP:Body>");
        for (int i = 0; i < 50; i++) {
            xml.append("<item id=\"").append(i).append("\">value</item>");
        }
        assertRoundTrip(xml.append("</SOAP:Body></SOAP:Envelope>").toString());
    }

    @Test
    public void keepsInputThatDoesNotShrink() throws DataFormatException {
        // "<a/>" is only four bytes, too short to gain from compression; the test checks just that
        // it still round-trips.
        assertRoundTrip("<a/>");
    }

    @Test(expected = DataFormatException.class)
    public void refusesAWrongSize() throws DataFormatException {
        // "<a>text</a>" is 11 bytes, so asking for 20 must throw DataFormatException and the
        // assertion after it is never reached.
        byte[] encoded = CharacterCodec.compressAndEncode("<a>text</a>".getBytes());
        assertArrayEquals(new byte[0], CharacterCodec.decodeAndUncompress(encoded, 20));
    }
}
