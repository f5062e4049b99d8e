/*
 * Reads and writes a PairStringMessage as two strings in sequence, first then second, each through
 * ShortStringCodec's big-endian form with one charset name held in a static field. read and write
 * must keep the same field order for a pair to round-trip.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairCodec extends AbstractDataCodec {
  private static final String encoding = decodeString(decodeChars(""));

  public Message2 read(InputStream in) throws IOException {
    // Both reads use the same charset name as write; a mismatch would garble the text.
    String first = ShortStringCodec.readBigEndianValue(encoding, in);
    String second = ShortStringCodec.readBigEndianValue(encoding, in);
    return new PairStringMessage(first, second);
  }

  public void write(Message2 msg, OutputStream out) throws IOException {
    // Passing any other message type makes this cast throw ClassCastException.
    PairStringMessage pair = (PairStringMessage) msg;
    ShortStringCodec.writeBigEndianValue(pair.first, encoding, out);
    ShortStringCodec.writeBigEndianValue(pair.second, encoding, out);
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 73;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index modulo its length, then interns the
   * result.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {63, 49, 33, 45, 73}[j % new int[] {63, 49, 33, 45, 73}.length];
    return new String(data).intern();
  }
}
