/*
 * Binds a data source to a codec so that a whole value can be stored or loaded with one call. Each
 * write or read opens a fresh stream from the source, hands it to the codec, and closes it in a
 * finally block even when the codec throws, so no stream is kept between calls. The permission
 * checks go to the source only; the codec is not consulted.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentFile<T>
  implements DataFile<T>
{

  
  private final DataSource source;
  private final DataCodec<T> codec;
  
  public ComponentFile(DataSource source, DataCodec<T> codec)
  {
    com.elrorio.util.Assert.notNull(source);
    this.source = source;
    com.elrorio.util.Assert.notNull(codec);
    this.codec = codec;
  }
  
  public boolean writeAllowed()
  {
    return source.writeAllowed();
  }
  
  public boolean readAllowed()
  {
    return source.readAllowed();
  }
  
  public void write(T t)
    throws IOException
  {
    OutputStream outp = source.getOutputStream();
    try
    {
      codec.write(t, outp);
    }
    finally
    {
      // Because the stream is closed here, the codec must not rely on it staying open after its
      // write returns.
      com.elrorio.util.IOTools.close(outp);
    }
  }
  
  public T read()
    throws IOException
  {
    InputStream in = source.getInputStream();
    try
    {
      return codec.read(in);
    }
    finally
    {
      com.elrorio.util.IOTools.close(in);
    }
  }
  
  public DataSource getSource()
  {
    return source;
  }
  
  public DataCodec<T> getCodec()
  {
    return codec;
  }
  
  public String toString()
  {
    return strings[0] + source + strings[1] + codec + '}';
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x6E;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) + (0) + (i % 5 == 0 ? 73 : i % 5 == 1 ? 32 : i % 5 == 2 ? 120 : i % 5 == 3 ? 110 : 110);
    }
    return new String(a).intern();
  }
}
