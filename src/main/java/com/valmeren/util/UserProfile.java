/*
 * Turns a password into Base64 text encrypted with a key derived from the user name, and back
 * again. encryptAndEncode appends 48 NUL characters, encrypts through Symmetric between in-memory
 * streams and Base64-encodes the bytes. decodeAndDecrypt reverses each step and drops the last 48
 * bytes, so both methods must be given the same user name.
 */
package com.valmeren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class UserProfile {

  public static String encryptAndEncode(String userName, String password)
      throws NoSuchAlgorithmException {

    byte[] key = generateKey(userName);
    byte[] paddingArray = new byte[48];
    // The 48 added characters are cut off again in decodeAndDecrypt, so both counts must stay
    // equal.
    password = password + new String(paddingArray);

     ByteArrayInputStream bis  = new ByteArrayInputStream(password.getBytes());
     ByteArrayOutputStream bos = new ByteArrayOutputStream();


     Symmetric sym = new Symmetric();
     sym.encrypt(bis, bos, key );

     byte[] encrypt = bos.toByteArray();

     BASE64Encoder enc = new BASE64Encoder();
     String encodedStr = enc.encode(encrypt);
     return encodedStr;
  }



  public static String decodeAndDecrypt(String userName, String password)
      throws IOException, NoSuchAlgorithmException {
      BASE64Decoder dec = new BASE64Decoder();
      byte[] encrypt = dec.decodeBuffer(password);

      byte[] key = generateKey(userName);

      ByteArrayInputStream  bisDec = new ByteArrayInputStream(encrypt);
      ByteArrayOutputStream bosDec = new ByteArrayOutputStream();

      Symmetric symDec = new Symmetric();
      symDec.decrypt(bosDec, bisDec, key);

      byte[] decrypt = bosDec.toByteArray();

      // A decrypted result shorter than 48 bytes makes this size negative and throws
      // NegativeArraySizeException.
      byte[] passwd = new byte[decrypt.length-48];
      for (int j=0; j< passwd.length; j++){
        passwd[j] = decrypt[j];
      }
      String original = new String(passwd);
      return original;

  }


  /**
   * Builds a 20-byte key: the 16-byte MD5 digest of the name followed by 48 NUL characters, then
   * the 4 bytes of the hashCode of that digest read as a platform-charset String.
   */
  private static byte[] generateKey(String keyValue)throws NoSuchAlgorithmException {
    byte[] temp = new byte[48];
    String template = new String(temp);
    String str = new String(keyValue+template);

    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update( str.getBytes() );
    byte[] bt = digest.digest();

    String str1 = new String(bt);
    byte[] hashByte = intToBytes(str1.hashCode());

    byte[] key = new byte[bt.length+4];
    System.arraycopy(bt, 0, key,0, bt.length);
    System.arraycopy(hashByte, 0, key, bt.length, 4);
    return key;

  }


  /**
   * writeInt always yields four bytes, high byte first.
   */
  private static byte[] intToBytes(int intValue) {
    try{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(intValue);
        byte[] rtBytes = bos.toByteArray();
        dos.close();
        bos.close();
        return rtBytes;
      } catch(IOException ex){
        return null;
      }
  }



}
