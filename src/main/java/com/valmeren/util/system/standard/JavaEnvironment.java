package com.valmeren.util.system.standard;

import com.valmeren.util.system.IEnvironment;

/**
 * Implements access to environment variables when using Java. 
 * 
 */
public class JavaEnvironment implements IEnvironment {
  /** 
   * Gets the value of an environment variable.
   * 
   * @param   varName The name of the variable to get.
   * @return  The value of the variable or null if the variable does not exist.
   */
  public String getenv(String varName) {
    String varValue = null;
    try {
      // System.getenv returns null for an absent variable. It throws on a null name or when access
      // is denied, and that error is swallowed, so the caller gets null.
      varValue = System.getenv(varName);
    } catch (Throwable t) {
      // We swallow it on purpose
    }

    return varValue;
  }
  
  /**
   * Setting environment variables is not supported; this does nothing.
   */
  public void putEnv(String name, Object value) {
  }
}
