/*
 * Shifts Dates between the JVM's default time zone and UTC by the zone offset plus the
 * daylight-saving offset in force at the given instant. The String overloads parse with
 * SimpleDateFormat's default pattern and locale before delegating to the Date versions, and null
 * or empty input falls back to the current time.
 */
package com.valmeren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class UTC {
 public static Date getUTCDate() {
    Date date = new Date();
    return getUTCDate(date);
  }

  public static Date getUTCDate(Date date) {
    TimeZone tz = TimeZone.getDefault();
    GregorianCalendar calendar = new GregorianCalendar(tz);
    if (date != null) {
      calendar.setTime(date);
      // The offset is taken at the given instant, so in a zone at UTC+1 with daylight saving
      // active it is 7200000 ms, and that amount is subtracted.
      long balance = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
      return new Date(date.getTime() - balance);
    } else
     return getUTCDate();
  }

  public static Date getUTCDate(String dateString) throws ParseException {
   SimpleDateFormat formatter = new SimpleDateFormat();
    if (dateString != null && dateString.length() != 0) {
      Date date = formatter.parse(dateString);
      return getUTCDate(date);
    } else {
      return getUTCDate(formatter.format(new Date()));
    }
  }

  public static Date getLocaleDate(Date utcDate) {
    TimeZone tz = TimeZone.getDefault();
    GregorianCalendar calendar = new GregorianCalendar(tz);
    if (utcDate != null) {
      calendar.setTime(utcDate);
      // This is the same offset as in getUTCDate, added instead of subtracted, so the two methods
      // undo each other except near a daylight-saving change.
      long balance = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
      return new Date(utcDate.getTime() + balance);
    } else
      return getLocaleDate(new Date());
  }

  public static Date getLocaleDate(String utcDateString) throws ParseException {
    SimpleDateFormat formatter = new SimpleDateFormat();
    if (utcDateString != null && utcDateString.length() != 0) {
      Date date = formatter.parse(utcDateString);
      return getLocaleDate(date);
    } else {
      return getLocaleDate(formatter.format(new Date()));
    }
  }
}
