/*
 * Converts between text or bytes and Base64 with the sun.misc encoder and decoder, using UTF-8 for
 * strings. Most methods swallow failures and fall back to their input or to empty output; only
 * decodeBytes passes an IOException on to the caller.
 */
package com.valmeren.util;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64
{

	public static String encode(String encodeStr)
	{
		try
		{
			BASE64Encoder encoder = new BASE64Encoder();
			// encodeBuffer splits its output into lines, each ending in a line break, unlike
			// encode used by encodeToStr.
			encodeStr = encoder.encodeBuffer(encodeStr.getBytes("UTF-8"));
		}
		catch (Exception ignorable)
		{
		}
		return encodeStr;
	}

	public static String decode(String encodeStr)
	{
		String decodeStr = encodeStr;
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] bytes = decoder.decodeBuffer(encodeStr);
			// If decoding fails, decodeStr still holds the input, and that is returned as is.
			decodeStr = new String(bytes, "UTF8");
		}
		catch (Exception ignorable)
		{
		}

		return decodeStr;
	}

	public static char[] encode(byte[] dataBytes)
	{
		String encodeStr = "";
		try
		{
			BASE64Encoder encoder = new BASE64Encoder();
			encodeStr = encoder.encodeBuffer(dataBytes);
		}
		catch (Exception ignorable){}
		return encodeStr.toCharArray();
	}

	public static String encodeToStr(String encodeStr)
	{
		try
		{
			encodeStr = encodeToStr(encodeStr.getBytes("UTF-8"));
		}
		catch (Exception ignorable)
		{
		}
		return encodeStr;
	}

	public static String encodeToStr(byte[] dataBytes)
	{
		String encodeString = "";
		try
		{
			BASE64Encoder enc = new BASE64Encoder();
			encodeString = enc.encode(dataBytes);
		}
		catch (Exception ignorable) {}
		return encodeString;
	}

	public static byte[] decode(char[] decode)
	{
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] bytes = decoder.decodeBuffer(new String(decode));
			return bytes;
		}
		catch (Exception ignorable)
		{
		}

		// When decoding fails, this returns the input characters as bytes in the platform default
		// charset.
		return new String(decode).getBytes();
	}

	public static byte[] decodeBytes(String encodeStr) throws IOException
	{
	  return new BASE64Decoder().decodeBuffer(encodeStr);
	}
}
