/*
 * Checks that UserProfile's encrypt-then-Base64 round trip is tied to the user name: the same user
 * recovers the text, and a different user does not.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;

import org.junit.Test;

public class UserProfileTest {

    @Test
    public void decryptsWhatItEncryptedForTheSameUser() throws Exception {
        String encoded = UserProfile.encryptAndEncode("alice", "s3cret pässword");
        // The Base64-decoded payload must differ from the plaintext, which shows the text was
        // encrypted before it was encoded.
        assertNotEquals("s3cret pässword", Base64.decode(encoded));
        assertEquals("s3cret pässword", UserProfile.decodeAndDecrypt("alice", encoded));
    }

    @Test
    public void anotherUserCannotDecrypt() throws Exception {
        String encoded = UserProfile.encryptAndEncode("alice", "s3cret");
        try {
            // With another user's name, decryption may either return different text or throw
            // IOException; the test passes in both cases.
            assertNotEquals("s3cret", UserProfile.decodeAndDecrypt("bob", encoded));
        } catch (IOException expected) {
        }
    }
}
