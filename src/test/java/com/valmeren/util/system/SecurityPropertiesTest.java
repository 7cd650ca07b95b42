/*
 * Tests SecurityProperties against a copy of the project's install/config/SecurityProperties.xml.
 * It covers reads, defaults, set, add, multi-value set and delete, and checks that each change is
 * written back to the file. The single test is order-dependent: each step starts from the file
 * state the previous step left. readFromFile reloads the copy with the XML parser, so the checks
 * see what was saved.
 */
package com.valmeren.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valmeren.xml.nom.Document;
import com.valmeren.xml.nom.Find;
import com.valmeren.xml.nom.Node;

public class SecurityPropertiesTest {

    private static final String CATEGORY = "guaranteedusercontext";
    private static final String USER_CONTEXT = "com.valmeren.security.usercontext";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File file;

    @BeforeClass
    public static void copyInstallFolder() throws IOException {
        File install = folder.newFolder("install");
        new File(install, "config").mkdir();
        file = new File(install, "config/SecurityProperties.xml");
        // The relative source path resolves against the working directory, so the test expects to
        // run from the project root.
        Files.copy(new File("install/config/SecurityProperties.xml").toPath(), file.toPath());
        System.setProperty("MELVIREL_INSTALL_DIR", install.getPath());
    }

    private static String readFromFile(String path) throws Exception {
        int root = new Document().load(file.getPath());
        // Find.firstMatch follows a pattern of nested element names, and getData returns the
        // match's text. After a delete it must return null.
        return Node.getData(Find.firstMatch(root, path));
    }

    @Test
    public void readsChangesAndSavesProperties() throws Exception {
        assertFalse(SecurityProperties.isUserContextEnabled());
        assertEquals("false", SecurityProperties.getProperty(CATEGORY, USER_CONTEXT));
        // A missing property returns the supplied default, and an unknown category yields an empty
        // array rather than null.
        assertEquals("none", SecurityProperties.getProperty(CATEGORY, "missing", "none"));
        assertArrayEquals(new String[0], SecurityProperties.getPropertyValues("nocategory", USER_CONTEXT));

        assertTrue(SecurityProperties.setProperty(CATEGORY, USER_CONTEXT, "true"));
        assertTrue(SecurityProperties.isUserContextEnabled());
        // After setProperty, the usercontext string element in the file holds "true".
        assertEquals("true", readFromFile("?<usercontext><string>"));

        assertTrue(SecurityProperties.addProperty(CATEGORY, "realm.name", "one"));
        // addProperty refuses a name that already exists and keeps the first value.
        assertFalse(SecurityProperties.addProperty(CATEGORY, "realm.name", "two"));
        assertEquals("one", SecurityProperties.getProperty(CATEGORY, "realm.name"));
        assertArrayEquals(new String[] {USER_CONTEXT, "realm.name"}, SecurityProperties.getPropertiesNames(CATEGORY));

        // Empty and null entries are dropped, leaving a, b, c. Reading the name element's text
        // from the file then gives them joined as "abc".
        assertTrue(SecurityProperties.setProperty(CATEGORY, "realm.name", new String[] {"a", "", null, "b", "c"}));
        assertArrayEquals(new String[] {"a", "b", "c"}, SecurityProperties.getPropertyValues(CATEGORY, "realm.name"));
        assertEquals("abc", readFromFile("?<realm><name>"));

        assertTrue(SecurityProperties.deleteProperty(CATEGORY, "realm.name"));
        assertNull(SecurityProperties.getProperty(CATEGORY, "realm.name"));
        assertNull(readFromFile("?<realm>"));
        assertArrayEquals(new String[] {USER_CONTEXT}, SecurityProperties.getPropertiesNames(CATEGORY));
        // setProperty on an unknown category returns false instead of creating the category.
        assertFalse(SecurityProperties.setProperty("nocategory", USER_CONTEXT, "x"));
    }
}
