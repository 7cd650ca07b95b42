/*
 * Converts text to and from colon-separated signed decimal byte values, and main wraps both
 * directions as a command-line tool that prints the result.
 */
package com.valmeren.util;

import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

public class UTFEncode {

  public static byte[] decode(String str){
    StringTokenizer stk = new StringTokenizer(str,":");
    byte[] bt = new byte[stk.countTokens()];
    // With no tokens, as for an empty or all-colon string, the input's bytes in the platform
    // charset are returned unchanged.
    if (bt.length <= 0) return str.getBytes();
    int i = -1;
    while(stk.hasMoreElements()){
      String value = stk.nextToken();
      i++;
      // A token outside -128 to 127, or one that is not numeric, throws NumberFormatException.
      bt[i] = Byte.parseByte(value);
    }
    return bt;
  }

  public static String encode(String str){
    StringBuffer buffer = new StringBuffer();
    try {
      byte[] bt = str.getBytes("UTF-8");
      for (int i = 0; i<bt.length; i++){
        // Each UTF-8 byte is written as a signed number with a trailing colon, so "A" becomes
        // "65:".
        buffer.append(bt[i]+":");
      }
    }
    catch (Exception ex) {}
    return buffer.toString();
  }
  public static void main (String[] args) {
    boolean doDecode    = true;
    int     stringArg   = 0;
    // A first argument that does not start with "-" is taken as the string itself, with decoding
    // as the default; printUsageAndExit ends the JVM with status 2.
    if (args.length == 0)  printUsageAndExit("Insufficient arguments");
    else
      if (args[0].equals("-d"))  {doDecode = true;  stringArg++;}
      else
        if (args[0].equals("-e"))  {doDecode = false;  stringArg++;}
        else
          if (args[0].startsWith("-")) printUsageAndExit("Invalid option: " + args[0]);
    if (args.length != stringArg+1) printUsageAndExit("Wrong number of arguments");
    String theString  = args[stringArg];
    String theResult  = doDecode ? new String(decode(theString), StandardCharsets.UTF_8) : encode(theString);
    //print the result
    System.out.println(theResult);

  }

  private static void printUsageAndExit (String errorMsg) {
    System.out.println("Error: " + errorMsg);
    System.out.println("Usage: UTFEncode [-d | -e] string");
    System.out.println("\t-d : decode the given string (default)");
    System.out.println("\t-e : encode the given string");
    System.exit(2);
  }


}
