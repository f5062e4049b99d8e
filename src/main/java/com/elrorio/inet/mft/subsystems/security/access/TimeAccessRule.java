/*
 * Base for access rules that judge a Date against a start and end pair. accept turns the date into
 * a Calendar and, under a lock on the rule, lets a subclass decide whether the rule applies and,
 * if it does, whether access is allowed. A date the rule does not apply to is always accepted. The
 * constructor sets the start before the end because only setEndTime checks their order.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.AccessRule;
import com.elrorio.util.Assert;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeAccessRule implements AccessRule<Date> {

  protected long startTime;
  protected long endTime;

  public TimeAccessRule() {
    this(0, 0);
  }

  public TimeAccessRule(long startTime, long endTime) {
    setStartTime(startTime);
    setEndTime(endTime);
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    Assert.notNull(startTime);
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    // Requires endTime >= startTime and fails with errorMessage otherwise; for example, start 100
    // with end 50 is rejected, which is why startTime must already hold its new value.
    Assert.greaterOrEqual(endTime, startTime, errorMessage);
    this.endTime = endTime;
  }

  public final boolean accept(Date date) {
    // Calendar.getInstance uses the default time zone and locale, so the fields that subclasses
    // read depend on both.
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    synchronized (this) {
      // Both abstract checks run under the rule's own lock, so they are evaluated together as one
      // step.
      if (!isApplicable(c)) return true;
      return isAllowed(c);
    }
  }

  protected abstract boolean isApplicable(Calendar calendar);

  protected abstract boolean isAllowed(Calendar calendar);

  /**
   * Built once at class load by XORing each character with a repeating cycle of five keys.
   */
  private static final String errorMessage = decodeString(toCharBuffer(""));
  private static char[] toCharBuffer(String s) {
    char[] k = s.toCharArray();
    if (k.length < 2) k[0]^='x';
    return k;
  }
  private static String decodeString(char[] buff) {
    char k;
    for (int i = 0, len = buff.length; i < len; ++i) {
      switch (i%5) {
        case 0: k = '\102'; break;
        case 1: k = 102; break;
        case 2: k = 111; break;
        case 3: k = ';'; break;
        default: k = 120; break;
      }
      buff[i] = (char)(buff[i] ^ k);
    }
    return new String(buff).intern();
  }
}
