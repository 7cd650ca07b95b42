package com.melvirel.basicutil.util;

import com.valmeren.util.system.Native;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This class helps to compress and encode the SoapMessage(XML Message).
 * Compression using java zip format and then the compressed byte array is converted to 
 * base64 character representation.
 *
 */

public class CharacterCodec {
    /**
     * Compress API
     *
     * @param uncompressed byte array for input of the compression operation
     * @param compressed compressed byte array
     * @return size of the compressed byte array
     *
     */
    private static int compress(byte[] uncompressed, byte[] compressed) {
        // Compress
        Deflater deflater = new Deflater(8, true);
        // The raw (nowrap) deflater writes no zlib header or checksum, so only an Inflater created
        // with nowrap true can read the output.
        deflater.setInput(uncompressed,0,uncompressed.length);
        // finish() must come before deflate() so the whole input is flushed into the one call
        // below.
        deflater.finish();
        
        // Get the compressed data.      
        try {
            return deflater.deflate(compressed);
        } finally {
            deflater.end();
        }
    }

    /**
     * Uncompress API
     *
     * @param compressed byte array of which has to be uncompressed
     * @param uncompressed buffer that receives the uncompressed bytes; it must be filled completely
     *
     */
    private static void uncompress(byte[] compressed, byte[] uncompressed) throws DataFormatException {

        Inflater inflater = new Inflater(true);
        inflater.setInput(compressed, 0, compressed.length);
        // One inflate call fills the buffer; any shortfall is caught by the length check that
        // follows.
        int inflated;
        try {
            inflated = inflater.inflate(uncompressed);
        } finally {
            inflater.end();
        }

        // A result shorter than the declared size means truncated input or a wrong
        // sizeOfXMLSource, and is treated as corrupt.
        if (inflated != uncompressed.length) {
            throw new DataFormatException("Decompression failed: expected " + uncompressed.length
                    + " bytes, decompressed only " + inflated + " bytes");
        }
    }

    /**
     * Helper function to compress and encode
     * Logic : First compress the xml and then convert it to base64
     *
     * @param xmlInputArray byte array of the xml that needs to be compressed.
     * @return charData - compressed and encoded byte array.
     *
     */
    public static byte[] compressAndEncode(byte[] xmlInputArray) {

        // The buffer leaves room for input that does not shrink, above zlib's worst case, so the
        // single deflate call writes all of it.
        byte[] zipOutputArray = new byte[xmlInputArray.length + xmlInputArray.length / 8 + 64];

        // Compress into the buffer
        int arrayLength = compress(xmlInputArray, zipOutputArray);

        // The result is trimmed to the bytes actually produced; the encoder is passed exactly this
        // length.
        byte[] zipArray = new byte[arrayLength];

        System.arraycopy(zipOutputArray, 0, zipArray, 0, arrayLength);

        // Create the Base64 character representation of compressed byte array
        byte[] charData = Native.encodeBinBase64(zipArray, arrayLength);
        return charData;
    }

    /**
     * Helper function to decode and uncompress
     * Logic : First decode the byte array and then uncompress it to get the xml
     *
     * @param compressedDecodedArray byte array of the xml that are compressed and encoded
     * @param sizeOfXMLSource size of the original xml in bytes
     * @return xmlOutputArray - decoded and uncompressed byte array.
     *
     */
    public static byte[] decodeAndUncompress(byte[] compressedDecodedArray
            , int sizeOfXMLSource) throws DataFormatException {

        // The caller must pass the exact uncompressed length; uncompress throws
        // DataFormatException if fewer bytes come out.
        byte[] xmlOutputArray = new byte[sizeOfXMLSource];

        // Decode the Base64 representation
        byte[] base64DecArray = Native.decodeBinBase64(compressedDecodedArray,
                compressedDecodedArray.length);

        // Uncompress into the buffer
        CharacterCodec.uncompress(base64DecArray, xmlOutputArray);
        return xmlOutputArray;
    }
}
