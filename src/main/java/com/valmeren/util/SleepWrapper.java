package com.valmeren.util;

import com.valmeren.util.system.EIBProperties;

public class SleepWrapper
{
  /**
   * Read once at class load; a later change to the property has no effect.
   */
  private static final int SLEEP_ROUNDED_VALUE = EIBProperties.getInteger("com.valmeren.util.sleep.roundedvalue", 50);

  /**
  * Rounds the given sleep time down to a multiple of the rounded sleep value.
  * Values not larger than the rounded value yield the rounded value itself.
  * 
  *  Example: SleepWrapper.roundedSleep(34) returns 50, SleepWrapper.roundedSleep(120) returns 100.
  *  
  *  The rounded value is set by the Java property com.valmeren.util.sleep.roundedvalue and has the default value of 50.
  * @param sleepInMillis - the sleeping time in milliseconds
  * 
  * @return - the rounded value of sleep
  */

  public static long roundedSleep(long sleepInMillis)
  {
    long roundedTime = SLEEP_ROUNDED_VALUE;
    if (sleepInMillis > SLEEP_ROUNDED_VALUE)
    {
      // Integer division rounds down. For example, 120/50 = 2, then times 50 gives 100. Zero or
      // negative input returns the rounded value itself.
      roundedTime = (sleepInMillis/SLEEP_ROUNDED_VALUE) * SLEEP_ROUNDED_VALUE;
    }

    return roundedTime;
  }

}
