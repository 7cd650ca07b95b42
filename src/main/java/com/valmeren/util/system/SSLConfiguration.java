package com.valmeren.util.system;

import com.valmeren.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * This class contains the SSL properties like the keystore and truststore.
 *
 */
public class SSLConfiguration{
    
    /** PROPERTY_KEY_STORE. */
    public static final String               KEYSTORE           = "bus.ssl.keystore";

    /** PROPERTY_KEY_STORE_PASSWORD. */
    public static final String               KEYSTORE_PASSWORD  = "bus.ssl.keystorepassword";

    /** PROPERTY_TRUST_STORE. */
    public static final String               TRUSTSTORE         = "bus.ssl.truststore";

    /** PROPERTY_TRUST_STORE_PASSWORD. */
    public static final String               TRUSTSTORE_PASSWORD= "bus.ssl.truststorepassword";

    /** DEFAULT_KEYSTORE_TYPE. */    
    private static final String              DEFAULT_KEYSTORE_TYPE = "JKS";
    

    /**
     * This method returns the file name of the SSL KeyStore.
     * 
     * @return The filename of the keyStore
     */
    public static String getKeyStore(){
        return  EIBProperties.getProperty(KEYSTORE, "");
    }

    /**
     * This method returns the KeyStore password for the current process.
     * 
     * @return The KeyStore password.
     */
    public static String getKeyStorePassword(){
        // Stored values are Base64 encoded, so they are decoded before use; an absent property
        // stays null.
        String keyStorePassword = EIBProperties.getProperty(KEYSTORE_PASSWORD, null);
        if(keyStorePassword!=null){
            keyStorePassword=Base64.decode(keyStorePassword);
        }
        return keyStorePassword;
    }

    /**
     * This method returns the file name of the SSL TrustStore.
     * 
     * @return The filename of the TrustStore.
     */
    public static String getTrustStore(){
        return EIBProperties.getProperty(TRUSTSTORE, "");
    }

    /**
     * This method returns the TrustStore password.
     * 
     * @return The TrustStore password.
     */
    public static String getTrustStorePassword(){
        String trustStorePassword = EIBProperties.getProperty(TRUSTSTORE_PASSWORD, null);
        if(trustStorePassword!=null){
            trustStorePassword=Base64.decode(trustStorePassword);
        }
        return trustStorePassword;
    }

    /**
     * This method saves or updates a property using the given name and 
     * value.
     * 
     * @param propertyName The name of the property.
     * @param propertyValue The value of the property.
     * @throws IOException if the property cannot be saved.
     */ 
    public static void saveProperty(String propertyName, String propertyValue)
                                                                             throws IOException{
        EIBProperties.saveProperty(propertyName, propertyValue);
    }

    /**
     * This method returns the property having the given name.
     * 
     * @param propertyName The name of the property to return.
     * @return The property for the given name.
     */
    public static String getProperty(String propertyName){                                                             
       return EIBProperties.getProperty(propertyName);
    }

    /**
     * This method returns the SSL TrustStore of the current client as a KeyStore.
     * 
     * @return The SSL TrustStore.
     * @throws KeyStoreException Thrown when none of the providers can
     * create the KeyStore.
     * @throws NoSuchAlgorithmException Thrown if the algorithm used
     * to check the integrity of the KeyStore cannot be found.
     * @throws CertificateException Thrown if not all the certificates
     * could be loaded.
     * @throws IOException Thrown if the file cannot be opened or
     * read from.
     */
    public static KeyStore getTruststore()
                                          throws KeyStoreException,
                                                 NoSuchAlgorithmException,
                                                 CertificateException,
                                                 IOException{
        // Always JKS, whatever type the file actually is.
        KeyStore ksReturn = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
        
        // When the password property is absent this throws a NullPointerException, not a
        // KeyStoreException. The input stream is never closed.
        ksReturn.load(new FileInputStream(SSLConfiguration.getTrustStore()), SSLConfiguration.getTrustStorePassword().toCharArray());
        
        return(ksReturn);
    }

    /**
     * This method returns the KeyStore of the current process as a KeyStore
     * containing the private key of this process.
     * 
     * @return The SSL KeyStore.
     * @throws KeyStoreException Thrown when none of the providers can
     * create the KeyStore.
     * @throws NoSuchAlgorithmException Thrown if the algorithm used
     * to check the integrity of the KeyStore cannot be found.
     * @throws CertificateException Thrown if not all the certificates
     * could be loaded.
     * @throws IOException Thrown if the file cannot be opened or read from.
     */
    public static KeyStore getPrivateKeystore()
                                               throws KeyStoreException,
                                                      NoSuchAlgorithmException,
                                                      CertificateException,
                                                      IOException{
        KeyStore ksReturn = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
        
        // Same as for the truststore: a missing password property causes a NullPointerException,
        // and the stream is left open.
        ksReturn.load(new FileInputStream(SSLConfiguration.getKeyStore()), SSLConfiguration.getKeyStorePassword().toCharArray());
        
        return(ksReturn);
    }
    
}
