/*
 * Wraps an already-open input stream and output stream as a data source, with a null stream
 * meaning that direction is unavailable. readAllowed and writeAllowed test only for null, and the
 * getters throw an IOException instead of returning null. The same stream objects are returned on
 * every call, so a consumer that closes a returned stream affects every later read or write
 * through this source.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentSource
  implements DataSource
{

  
  private final InputStream in;
  private final OutputStream out;
  
  public ComponentSource(InputStream in, OutputStream out)
  {
    this.in = in;
    this.out = out;
  }
  
  public boolean writeAllowed()
  {
    return null != out;
  }
  
  public boolean readAllowed()
  {
    return null != in;
  }
  
  public InputStream getInputStream()
    throws IOException
  {
    if (null == in) throw new IOException(strings[0]);
    return in;
  }
  
  public OutputStream getOutputStream()
    throws IOException
  {
    if (null == out) throw new IOException(strings[0]);
    return out;
  }
  
  public String toString()
  {
    return strings[2] + in + strings[1] + out + '}';
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x15;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) +  + (i % 5 == 0 ? 86 : i % 5 == 1 ? 101 : i % 5 == 2 ? 19 : i % 5 == 3 ? 3 : 21);
    }
    return new String(a).intern();
  }
}
