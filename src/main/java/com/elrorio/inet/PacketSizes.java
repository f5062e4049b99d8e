/*
 * Fixed packet layout sizes, plus integer helpers that derive body lengths and round divisions up.
 */
package com.elrorio.inet;

public class PacketSizes {
  public static final int HEADER_SIZE = 20;
  public static final int FOOTER_SIZE = 8;
  public static final int BODY_SIZE = 19;
  public static final int PADDING_SIZE = 11;

  public static int bodyLengthFromTotal(int packetSize) {
    // For a 100-byte packet: 100 - 20 - 8 - 19 = 53.
    return packetSize - HEADER_SIZE - FOOTER_SIZE - BODY_SIZE;
  }

  public static int pairedBodyLength(int packetSize) {
    // For a 100-byte packet: (100 - 20 - 8 - 11) / 2 = 61 / 2 = 30, with the odd byte dropped.
    return (packetSize - HEADER_SIZE - FOOTER_SIZE - PADDING_SIZE) / 2;
  }

  public static int ceilDivide(long x, int y) {
    // Rounds up: 10 / 3 gives 3 + 1 = 4, while 9 / 3 stays 3; the long result is narrowed to int.
    return (int) ((x / y) + ((x % y) == 0 ? 0 : 1));
  }

  private PacketSizes() {}
}
