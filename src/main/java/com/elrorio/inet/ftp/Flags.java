/*
 * Bit constants and checks for an access mode built from a read bit (1) and a write bit (2).
 */
package com.elrorio.inet.ftp;

public final class Flags {
  public static final int MASK = 255;
  public static final int FLAG_READ = 1;
  public static final int FLAG_WRITE = 2;

  private Flags() {}

  /**
   * True whenever bit value 2 is set, regardless of other bits: 3 gives true, 1 gives false.
   */
  public static boolean isBit2Set(int flags) {
    return ((flags & FLAG_WRITE) == FLAG_WRITE);
  }

  /**
   * Accepts exactly 1, 2 or 3; values such as 0, 4 or 7 return false.
   */
  public static boolean isValidMode(int mode) {
    return ((mode == FLAG_READ) || (mode == FLAG_WRITE) || (mode == (FLAG_READ | FLAG_WRITE)));
  }

}
