package com.valmeren.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of streams with the Blowfish cipher.
 */
public class Symmetric {

    private static final String ALGORITHM = "Blowfish";

    /**
     * Encrypts all bytes of the input stream into the output stream.
     *
     * @param in the plain bytes
     * @param out receives the encrypted bytes
     * @param key the key, 4 to 56 bytes
     */
    public void encrypt(InputStream in, OutputStream out, byte[] key) {
        try {
            crypt(Cipher.ENCRYPT_MODE, in, out, key);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * Decrypts all bytes of the input stream into the output stream.
     *
     * @param out receives the plain bytes
     * @param in the encrypted bytes
     * @param key the key that they were encrypted with
     * @throws IOException if the bytes cannot be read, or were not encrypted with this key
     */
    public void decrypt(OutputStream out, InputStream in, byte[] key) throws IOException {
        // Note the argument order: the output stream comes first here, the reverse of encrypt.
        crypt(Cipher.DECRYPT_MODE, in, out, key);
    }

    /**
     * Both directions read the whole input into memory and transform it in one doFinal call.
     */
    private void crypt(int mode, InputStream in, OutputStream out, byte[] key) throws IOException {
        try {
            // Only the algorithm is named, so mode and padding are the provider's defaults; both
            // directions must run with the same defaults.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
            out.write(cipher.doFinal(in.readAllBytes()));
        } catch (GeneralSecurityException gse) {
            // A key of the wrong length, or bytes that do not decrypt with this key, leave as
            // IOException with the cause kept.
            throw new IOException(gse.getMessage(), gse);
        }
    }
}
