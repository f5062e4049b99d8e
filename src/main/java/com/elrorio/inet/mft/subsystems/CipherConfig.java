/*
 * Holds two fixed timestamps and picks between them. endTime is chosen when the given date is
 * already past or the clock is still below offset, otherwise startTime. A null date always selects
 * startTime.
 */
package com.elrorio.inet.mft.subsystems;

import java.util.Date;

public class CipherConfig {
    public static int stopFlag;

  private final long startTime;
  private final long endTime;

  public static int count;

  public CipherConfig(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public long pickValue(Date date, long offset) {
    return isOutsideWindow(date, offset) ? endTime : startTime;
  }

  public boolean isBefore(long pivot, Date date, long offset) {
    return isOutsideWindow(date, offset) ? endTime <= pivot :
      startTime <= pivot;
  }

  private boolean isOutsideWindow(Date date, long offset) {

    if(date == null) {
      return false;
    }

    long dateTime = date.getTime();
    long now = System.currentTimeMillis();

    // Example: offset 0 and a date an hour ago make this true, so pickValue returns endTime.
    return dateTime < now || now < offset;
  }

}
