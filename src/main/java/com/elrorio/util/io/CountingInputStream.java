/*
 * Decorates an input stream so that it keeps a running total of the bytes consumed by reads and
 * skips, readable through getReadBytes. Every other operation, including mark, reset and
 * available, is forwarded unchanged to the wrapped stream. The total is never decreased, so a
 * reset after mark does not roll it back, and bytes read again are counted again.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream
  extends InputStream
{

  
  private final InputStream base;
  private long readBytes;
  
  public CountingInputStream(InputStream base)
  {
    com.elrorio.util.Assert.notNull(base);
    this.base = base;
  }

  public int read()
    throws IOException
  {
    int b = base.read();
    // Only a real byte advances the count; -1 marks end of stream.
    if (-1 != b) readBytes++;
    return b;
  }

  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int count = base.read(b, off, len);
    // Only the -1 end marker is excluded, since adding it would lower the total; a read that
    // returns 0 adds nothing.
    if (-1 != count) readBytes += count;
    return count;
  }

  public long skip(long n)
    throws IOException
  {
    // The total grows by what the base stream reports as skipped, which can be less than asked,
    // e.g. asking for 100 with 30 bytes left may add only 30.
    n = base.skip(n);
    readBytes += n;
    return n;
  }

  public int available()
    throws IOException
  {
    return base.available();
  }

  public void close()
    throws IOException
  {
    base.close();
  }

  public void mark(int readlimit)
  {
    base.mark(readlimit);
  }

  public void reset()
    throws IOException
  {
    base.reset();
  }

  public boolean markSupported()
  {
    return base.markSupported();
  }
  
  public long getReadBytes()
  {
    return readBytes;
  }
  
  public String toString()
  {
    return strings[1] + base + strings[0] + readBytes + strings[2] + super.toString();
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x7D;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) + (0) + (i % 5 == 0 ? 72 : i % 5 == 1 ? 59 : i % 5 == 2 ? 66 : i % 5 == 3 ? 31 : 125);
    }
    return new String(a).intern();
  }
}
