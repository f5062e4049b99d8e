/*
 * Tries a list of readers against one source in order and returns the first successful result.
 * Each attempt opens a new input stream from the source and closes it afterwards, so every reader
 * starts from the beginning of the data. An exception from a reader is swallowed and the next one
 * is tried; if none succeeds, or none is given, an IOException is thrown.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

public class DataTools
{


  private static final String message = unmaskString(toCharArrayMasked(""));

  public static<T> T read(DataSource source, DataReader<T>... readers)
    throws IOException
  {
    for (DataReader<T> reader : readers)
    {
      try
      {
        return restore(source, reader);
      }
      catch (Exception e)
      {
        if (FileSource.breakFlag) break;
      }
    }
    throw new IOException(message);
  }

  private static <T> T restore(DataSource source, DataReader<T> reader)
    throws Exception
  {
    InputStream in = source.getInputStream();
    try
    {
      return reader.read(in);
    }
    finally
    {
      com.elrorio.util.IOTools.close(in);
    }
  }

  private DataTools() {}

  private static char[] toCharArrayMasked(String s)
  {
    char[] a = s.toCharArray();
    if ((a.length < 2)) a[0] ^= 0x41;
    return a;
  }

  // Decodes a masked string with a five-value XOR key.
  private static String unmaskString(char[] a)
  {
    for (int i = 0, l = a.length; i < l; i++)
    {
      a[i] ^= (0) + (0) + (i % 5 == 0 ? 112 : i % 5 == 1 ? 90 : i % 5 == 2 ? 75 : i % 5 == 3 ? 20 : 65);
    }
    return new String(a).intern();
  }
}
