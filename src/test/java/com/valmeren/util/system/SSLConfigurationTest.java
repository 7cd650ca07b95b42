/*
 * Tests SSLConfiguration's truststore and keystore settings, which are saved in
 * config/eib.properties under the install folder and can be overridden by Java system properties.
 * Passwords are saved Base64-encoded and read back decoded. Test key stores are empty JKS files
 * written on the fly under a chosen password.
 */
package com.valmeren.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valmeren.util.Base64;

public class SSLConfigurationTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void setInstallDir() throws IOException {
        System.setProperty("MELVIREL_INSTALL_DIR", folder.newFolder("install").getPath());
    }

    private static String makeKeyStore(String password) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        // Loading with null initialises an empty store, which must happen before store can be
        // called.
        store.load(null, null);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file.getPath();
    }

    @Test
    public void loadsTheTruststoreWithTheSavedPassword() throws Exception {
        // Before anything is saved, the password is null but the truststore path is an empty
        // string.
        assertNull(SSLConfiguration.getTrustStorePassword());
        assertEquals("", SSLConfiguration.getTrustStore());
        SSLConfiguration.saveProperty(SSLConfiguration.TRUSTSTORE, makeKeyStore("changeit"));
        SSLConfiguration.saveProperty(SSLConfiguration.TRUSTSTORE_PASSWORD, Base64.encodeToStr("changeit"));
        assertEquals("changeit", SSLConfiguration.getTrustStorePassword());
        // The store made by makeKeyStore has no entries. A size of 0 shows it was opened with the
        // decoded password.
        assertEquals(0, SSLConfiguration.getTruststore().size());

        Properties saved = new Properties();
        // Reads the file directly to confirm that saveProperty wrote the value to disk.
        try (FileInputStream in = new FileInputStream(new File(EIBProperties.getInstallDir(), "config/eib.properties"))) {
            saved.load(in);
        }
        assertEquals(SSLConfiguration.getTrustStore(), saved.getProperty(SSLConfiguration.TRUSTSTORE));
    }

    @Test(expected = IOException.class)
    public void refusesAKeystoreWithAnotherPassword() throws Exception {
        // The keystore path comes from a system property, while the saved password does not match
        // the one the store was written with. Opening the JKS store must then fail with
        // IOException.
        System.setProperty(SSLConfiguration.KEYSTORE, makeKeyStore("secret"));
        SSLConfiguration.saveProperty(SSLConfiguration.KEYSTORE_PASSWORD, Base64.encodeToStr("wrong"));
        assertEquals("wrong", SSLConfiguration.getKeyStorePassword());
        SSLConfiguration.getPrivateKeystore();
    }

    @Test
    public void aJavaPropertyComesBeforeTheFile() throws IOException {
        SSLConfiguration.saveProperty("bus.ssl.example", "from file");
        assertEquals("from file", SSLConfiguration.getProperty("bus.ssl.example"));
        // Once the Java system property is set, it wins over the value saved in the file.
        System.setProperty("bus.ssl.example", "from java");
        assertEquals("from java", SSLConfiguration.getProperty("bus.ssl.example"));
    }
}
