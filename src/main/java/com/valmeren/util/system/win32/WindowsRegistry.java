package com.valmeren.util.system.win32;

import com.valmeren.util.system.IEnvironment;
import com.valmeren.util.system.Native;

/**
 * Access to the registry on Windows. The registry is encapsulated per setting.
 */
public class WindowsRegistry implements IEnvironment {
  
  /**
   * The key could not be found or is not supported.
   */
  public static final int   REG_NONE = 0;
  
  /**
   * General data string.
   */
  public final static int   REG_SZ = 1;
  
  /**
   * Expandable data string.
   */
  public final static int   REG_EXPAND_SZ = 2;
  
  /**
   * Binary data.
   */
  public final static int   REG_BINARY = 3;
  
  /**
   * A 32-bit number.
   */
  public final static int   REG_DWORD = 4;
  
  /** 
   * A 32-bit number in big-endian format.
   */
  public final static int   REG_DWORD_BIG_ENDIAN = 5;
  
  /**
   * A symbolic link (a UNICODE string).
   */
  public final static int   REG_LINK = 6;
  
  /**
   * Multiple UNICODE strings
   */
  public final static int   REG_MULTI_SZ = 7;
  
  /**
   * Creates an instance of this object.
   */
  public WindowsRegistry() {
  }

  /**
   * Read an environment value from the system registry.
   *
   * @param   key  The key to read.
   * @return  The value of the key.
   */
  public String getenv(String key) {
    // Native.getKeyValue takes no key handle, so it reads from whatever key the preceding open
    // selected. Each read must therefore sit between open and close.
    if (open("KEY_READ")) {
      String value = Native.getKeyValue(key);
      close();
      return value;
    }
    // Returns an empty string rather than null when the default key cannot be opened.
    return "";    
  }
  
  /**
   * Read an environment value from the system registry.
   *
   * @param  baseKey   The base key.
   * @param  key       The key to read.
   * @param  valueName The name of the value.
   * @return  The value of the setting.
   */
  public String getenv(String baseKey,String key,String valueName) {
    // open the settings key
    if (open(baseKey,key,"KEY_READ")) {
      String value = Native.getKeyValue(valueName);
      close();
      return value;
    }
    return "";    
  }

  /**
   * Store a environment setting into the registry.
   *
   * @param   key     The key to get the value from.
   * @param   aValue  The value to set.
   */
  public void putEnv(String key,Object aValue) {
    // The type is read with a separate read-only open before the write-open, so that an existing
    // value keeps its stored type.
    int keyType = getKeyType(
                             "HKEY_LOCAL_MACHINE",
                             "SOFTWARE\\Melvirel Systems",
                             key);

    if (open("KEY_WRITE")) {
      // The value must be a String, or this cast throws ClassCastException.
      Native.setKeyValue(key,(String)aValue,keyType);
      close();
    }
  }
  
  /**
   * Return the type of a key.
   * 
   * @param rootKey The root handle to read from.
   * @param subKey The path below the key.
   * @param valueName The name of the value.
   * @return The type of the value, or REG_SZ if the key could not be opened.
   */
  public int getKeyType(String rootKey, String subKey, String valueName)
  {
    int result = REG_NONE;
    
    // open the settings key
    if (open(rootKey,subKey,"KEY_READ")) {
      result = Native.getKeyType(valueName);
      close();
    }
    else
    {
      // If the key cannot be opened, the type falls back to REG_SZ. A later write then stores the
      // value as a plain string.
      result = REG_SZ;
    }
    return result;
  }

  /**
   * Store a environment setting into the registry.
   * 
   * It will keep the current type of the property.
   *
   * @param rootKey The root handle to read from.
   * @param   subKey  The key to get the value from.
   * @param   valueName  The name of the value to set.
   * @param   aValue  The value to set.
   */
  public void putEnv(String rootKey,String subKey,String valueName,Object aValue) {
    // The current type is looked up first so that the write below does not change it.
    int keyType = getKeyType(rootKey, subKey, valueName);

    if (open(rootKey,subKey,"KEY_WRITE")) {
      Native.setKeyValue(valueName,(String)aValue,keyType);
      close();
    }
  }
  
  /**
   * Set the value using the specified type.
   * 
   * @param rootKey The root handle to read from.
   * @param subKey The path below the key.
   * @param valueName The name of the value to set.
   * @param aValue The value to store.
   * @param keyType The type of value.
   */
  public void putEnv(String rootKey, String subKey, String valueName, Object aValue, int keyType)
  {
    // No type lookup happens here; the caller's keyType is written as given.
    if (open(rootKey,subKey,"KEY_WRITE")) {
      Native.setKeyValue(valueName,(String)aValue,keyType);
      close();
    }
  }
  
  /**
   * Open a key.
   * 
   * @param baseKey The base key to open
   * @param subKey The path below the key.
   * @param mode The mode of accessing the key: KEY_READ, KEY_WRITE, etc
   * @return Success or failure of the operation.
   */
  private boolean open(String baseKey,String subKey,String mode) {
    return Native.openKey(baseKey,subKey,mode);
  }
  
  /**
   * Open the default registry key.
   * 
   * @param mode The mode of accessing the key: KEY_READ, KEY_WRITE, etc
   * @return Succes or failure.
   */
  private boolean open(String mode) {
    // Every single-argument read or write goes through this fixed root and subkey.
    return open("HKEY_LOCAL_MACHINE","SOFTWARE\\Melvirel Systems",mode);
  }
  
  /**
   * Close an opened registry key.
   */
  private void close() {
    Native.closeKey();    
  }
}
