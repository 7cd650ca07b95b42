/*
 * Checks that JavaEnvironment reads the process environment and returns null for an unset name or
 * a null name. putEnv does not change what getenv later returns; the map from System.getenv cannot
 * be modified.
 */
package com.valmeren.util.system.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.valmeren.util.system.IEnvironment;

public class JavaEnvironmentTest {

    @Test
    public void readsTheProcessEnvironment() {
        IEnvironment environment = new JavaEnvironment();
        assertEquals(System.getenv("PATH"), environment.getenv("PATH"));
        assertNull(environment.getenv("NO_SUCH_VARIABLE_SET_HERE"));
        assertNull(environment.getenv(null));
        environment.putEnv("NO_SUCH_VARIABLE_SET_HERE", "x");
        assertNull(environment.getenv("NO_SUCH_VARIABLE_SET_HERE"));
    }
}
