package com.valmeren.util.system;

/**
 * Access to the environment settings of the system.
 */
public interface IEnvironment {

  /**
   * Gets the value of an environment setting.
   *
   * @param   varName The name of the setting to get.
   * @return  The value of the setting.
   */
  public String getenv(String varName);

  /**
   * Stores an environment setting.
   *
   * @param   name  The name of the setting.
   * @param   value The value to set.
   */
  public void putEnv(String name, Object value);
}
