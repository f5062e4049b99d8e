/*
 * Pairs a sequence number with a microsecond timestamp, which defaults to the current time, and
 * tells whether that timestamp plus a window has passed. Ordering uses only the sequence number
 * and runs in descending order, so a record with a higher number sorts first.
 */
package com.elrorio.inet;

import com.elrorio.util.Time;

public class TimestampedSequence implements Comparable<TimestampedSequence> {
  public final long sequenceNumber;
  public final long timestampMicros;

  public TimestampedSequence(long sequenceNumber, long timestampMicros) {
    this.sequenceNumber = sequenceNumber;
    this.timestampMicros = timestampMicros;
  }

  public TimestampedSequence(long sequenceNumber) {
    this(sequenceNumber, TimeUtil.now());
  }

  public boolean isStale(Time window) {
    // Adds the window in micros to the timestamp before asking TimeUtil.isPast: a stamp of
    // 1,000,000 with a 500,000-micro window passes 1,500,000.
    return TimeUtil.isPast(timestampMicros + window.toMicros());
  }

  public int compareTo(TimestampedSequence record) {
    // Comparing this record with sequence 7 against one with sequence 3 returns -1, so higher
    // numbers come first. Explicit comparisons avoid the overflow a subtraction of longs could
    // cause, and timestamps are ignored, so equal sequences compare as 0.
    return (record.sequenceNumber < sequenceNumber)
        ? -1
        : ((record.sequenceNumber == sequenceNumber) ? 0 : 1);
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(labels[1])
        .append(sequenceNumber)
        .append(labels[0])
        .append(timestampMicros)
        .append('}')
        .toString();
  }

  private static final String[] labels = {
    decodeString(decodeChars("")), decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 89;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index, then interns the result so equal strings
   * share one instance.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {4, 23, 45, 45, 89}[j % new int[] {4, 23, 45, 45, 89}.length];
    return new String(data).intern();
  }
}
