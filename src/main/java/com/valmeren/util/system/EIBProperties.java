package com.valmeren.util.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Access to the installation directory and the properties of the installation.
 * A property is read from the Java system properties first, then from the file
 * config/eib.properties below the installation directory.
 */
public class EIBProperties {

    /**
     * File.separator makes the relative path match the platform's separator.
     */
    private static final String PROPERTIES_FILE = "config" + File.separator + "eib.properties";

    /**
     * Returns the installation directory, set by the Java property MELVIREL_INSTALL_DIR, else by
     * MELVIREL_HOME.
     *
     * @return The installation directory, or an empty string if neither is set.
     */
    public static String getInstallDir() {
        // A value holding only spaces counts as unset and falls back to MELVIREL_HOME, which is
        // returned untrimmed.
        String installDir = System.getProperty("MELVIREL_INSTALL_DIR", "");
        if (installDir.trim().length() == 0) {
            installDir = System.getProperty("MELVIREL_HOME", "");
        }
        return installDir;
    }

    /**
     * Returns the property having the given name.
     *
     * @param name The name of the property.
     * @return The value of the property, or null if it is not set.
     */
    public static String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * Returns the property having the given name.
     *
     * @param name The name of the property.
     * @param defaultValue The value returned when the property is not set.
     * @return The value of the property, or the default value.
     */
    public static String getProperty(String name, String defaultValue) {
        // A Java system property always wins over the file, including over a value saved with
        // saveProperty.
        String value = System.getProperty(name);
        if (value == null) {
            // The file is read again on every call, so changes to it show without a restart.
            value = loadProperties().getProperty(name, defaultValue);
        }
        return value;
    }

    /**
     * Returns the property having the given name as an integer.
     *
     * @param name The name of the property.
     * @param defaultValue The value returned when the property is not set or not a number.
     * @return The value of the property, or the default value.
     */
    public static int getInteger(String name, int defaultValue) {
        try {
            // An unset property reads as an empty string, which fails to parse and so also gives
            // the default; spaces are trimmed, so " 42 " gives 42.
            return Integer.parseInt(getProperty(name, "").trim());
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    /**
     * Saves or updates a property in the properties file of the installation.
     *
     * @param name The name of the property.
     * @param value The value of the property.
     * @throws IOException if the file cannot be written.
     */
    public static synchronized void saveProperty(String name, String value) throws IOException {
        // The file is reloaded first so its other properties are written back. Both this and
        // loadProperties lock the class, so a read waits until the file is fully written.
        Properties properties = loadProperties();
        properties.setProperty(name, value);
        File file = getPropertiesFile();
        // Creates the config directory if needed; a directory that cannot be made shows as the
        // IOException from opening the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /**
     * Resolved on each call, so a change to the installation directory takes effect on the next
     * read or write.
     */
    private static File getPropertiesFile() {
        return new File(getInstallDir(), PROPERTIES_FILE);
    }

    /**
     * Reads the properties file; a missing or unreadable file gives no properties.
     */
    private static synchronized Properties loadProperties() {
        // Nothing is cached; a missing file gives empty properties and so the caller's default.
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(getPropertiesFile())) {
            properties.load(in);
        } catch (IOException ioe) {
        }
        return properties;
    }
}
