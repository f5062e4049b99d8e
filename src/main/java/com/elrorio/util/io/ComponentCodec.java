/*
 * Pairs a separate reader and writer into one codec, passing read and write on to whichever half
 * was supplied. Either half may be null, which makes that direction fail with an IOException
 * instead of a NullPointerException, so a codec can be read-only or write-only. The codec neither
 * opens nor closes the streams it is given; the caller owns them.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentCodec<T>
  implements DataCodec<T>
{

  
  private final DataReader<T> reader;
  private final DataWriter<T> writer;
  
  /**
   * Neither argument is checked, so null is accepted for either direction.
   */
  public ComponentCodec(DataReader<T> reader, DataWriter<T> writer)
  {
    this.reader = reader;
    this.writer = writer;
  }
  
  public void write(T t, OutputStream outp)
    throws IOException
  {
    if (null == writer) throw new IOException(strings[2]);
    writer.write(t, outp);
  }
  
  public T read(InputStream in)
    throws IOException
  {
    if (null == reader) throw new IOException(strings[2]);
    return reader.read(in);
  }

  public String toString()
  {
    return strings[1] + reader + strings[0] + writer + '}';
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x7C;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) +  + (i % 5 == 0 ? 67 : i % 5 == 1 ? 46 : i % 5 == 2 ? 39 : i % 5 == 3 ? 58 : 124);
    }
    return new String(a).intern();
  }
}
