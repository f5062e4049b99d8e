/*
 * Decorates an output stream so that it keeps a running total of the bytes handed to it, readable
 * through getWrittenBytes, while flush and close pass straight through. Each total is raised only
 * after the base write returns, so a write that throws leaves the count unchanged.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream
  extends OutputStream
{


  private final OutputStream base;
  private long writtenBytes;

  public CountingOutputStream(OutputStream base)
  {
    com.elrorio.util.Assert.notNull(base);
    this.base = base;
  }

  public void write(int b)
    throws IOException
  {
    base.write(b);
    writtenBytes++;
  }

  public void write(byte[] b, int off, int len)
    throws IOException
  {
    base.write(b, off, len);
    // A bulk write adds len, not the array length, e.g. writing with off 4 and len 6 adds 6.
    writtenBytes += len;
  }

  public void flush()
    throws IOException
  {
    base.flush();
  }

  public void close()
    throws IOException
  {
    base.close();
  }

  public long getWrittenBytes()
  {
    return writtenBytes;
  }

  public String toString()
  {
    return strings[2] + base + strings[0] + writtenBytes + strings[1] + super.toString();
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x66;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) + (0) + (i % 5 == 0 ? 13 : i % 5 == 1 ? 84 : i % 5 == 2 ? 89 : i % 5 == 3 ? 35 : 102);
    }
    return new String(a).intern();
  }
}
