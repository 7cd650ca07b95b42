/*
 * Tests WindowsRegistry's value store under a fixed root and key. The short getenv and putEnv
 * forms act on that key, and a value keeps its type when rewritten. A missing key and a missing
 * value give different results.
 */
package com.valmeren.util.system.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WindowsRegistryTest {

    private static final String ROOT = "HKEY_LOCAL_MACHINE";
    private static final String KEY = "SOFTWARE\\Melvirel Systems";

    @Test
    public void storesValuesAndKeepsTheirType() {
        WindowsRegistry registry = new WindowsRegistry();
        // Before the key exists, a lookup gives "". After the key has been written, a value that
        // is absent from it gives null and type REG_NONE.
        assertEquals("", registry.getenv("SETTING"));
        registry.putEnv("SETTING", "one");
        assertEquals("one", registry.getenv("SETTING"));
        assertEquals(WindowsRegistry.REG_SZ, registry.getKeyType(ROOT, KEY, "SETTING"));
        assertNull(registry.getenv("OTHER"));
        assertEquals(WindowsRegistry.REG_NONE, registry.getKeyType(ROOT, KEY, "OTHER"));

        registry.putEnv(ROOT, KEY, "PATHS", "%HOME%", WindowsRegistry.REG_EXPAND_SZ);
        // Rewriting a value without a type keeps its earlier REG_EXPAND_SZ type.
        registry.putEnv(ROOT, KEY, "PATHS", "%TEMP%");
        assertEquals("%TEMP%", registry.getenv(ROOT, KEY, "PATHS"));
        assertEquals(WindowsRegistry.REG_EXPAND_SZ, registry.getKeyType(ROOT, KEY, "PATHS"));
        // A key that was never written again gives "" rather than null.
        assertEquals("", registry.getenv(ROOT, "SOFTWARE\\Other", "PATHS"));
    }
}
