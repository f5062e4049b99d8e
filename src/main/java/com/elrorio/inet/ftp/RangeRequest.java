/*
 * Command object describing a byte range of a file: a path plus optional offset and length, where
 * null means the bound is not given. The constructor validates the values, getParametersString
 * renders them, and accept dispatches to a RangeEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest extends FtpCommand {

  private final String path;
  private final Long offset;
  private final Long length;

  private static final String[] strings = {decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant(""))};

  public RangeRequest(ConnectionContext2 context, String path, Long offset, Long length) {
    super(context);

    // The path must pass isValidString, unlike PathRequest, which only rejects null.
    Assert.isValidString(path);
    this.path = path;

    // The offset is checked before the length, against the inclusive range 0 to length; for
    // example offset 10 with length 5 fails, while offset 5 with length 5 passes.
    if (offset != null)
      Assert.inRangeInclusive(offset, 0L, length, strings[1]);
    // When given, a length must be zero or more; a length of 0 is allowed.
    if (length != null)
      Assert.greaterOrEqual(length, 0L, strings[1]);

    this.offset = offset;
    this.length = length;
  }

  public String getPath() {
    return path;
  }

  public Long getOffset() {
    return offset;
  }

  public Long getLength() {
    return length;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // String concatenation prints a null offset or length as the text "null", so an unbounded
    // range still renders.
    return strings[3] + path + strings[4] + offset + strings[2] + length;
  }

  /**
   * The handler must be a RangeEventHandler; any other EventHandler type makes the cast throw
   * ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((RangeEventHandler) handler).handle(this);
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ '4');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 't' : i % 5 == 1 ? '?' : i % 5 == 2 ? '#' : i % 5 == 3 ? '|' : '4'));
    return (new String(chars)).intern();
  }
}
