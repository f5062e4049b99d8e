/*
 * Compresses data as it is read: bytes pulled from the base stream are fed to a Deflater, and
 * callers receive the deflated output. read loops, refilling the deflater through updateDeflator
 * whenever it needs input and calling finish once the base stream reports its end, so the trailing
 * compressed bytes still come out. close ends the deflater and then closes the base stream, even
 * if ending throws.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

public class DeflaterInputStream
  extends InputStream
{

  
  private static final int DEFAULT_BUFFER_SIZE = 512;
  private static final int INITIAL_BUFFER_SIZE = 1;
  private static final int EOF = -1;
  
  private final InputStream base;
  private final Deflater deflater;
  private final byte[] deflaterBuffer;
  private byte[] buffer;
  private boolean eofReached;
  
  public DeflaterInputStream(InputStream base, Deflater deflater, int bufferSize)
  {
    com.elrorio.util.Parameters.assertNotNull(base);
    this.base = base;
    com.elrorio.util.Parameters.assertNotNull(deflater);
    this.deflater = deflater;
    deflaterBuffer = new byte[bufferSize];
    buffer = new byte[INITIAL_BUFFER_SIZE];
  }
  
  public DeflaterInputStream(InputStream base, Deflater deflater)
  {
    this(base, deflater, DEFAULT_BUFFER_SIZE);
  }
  
  public DeflaterInputStream(InputStream base)
  {
    this(base, new Deflater());
  }
  
  public void close()
    throws IOException
  {
    try
    {
      deflater.end();
    }
    finally
    {
      com.elrorio.util.IOTools.close(base);
    }
  }
  
  public int read()
    throws IOException
  {
    // Masking with 0xFF turns a byte with the high bit set into 128 to 255, so it cannot be
    // mistaken for the -1 end marker.
    return EOF == read(buffer, 0, 1) ? EOF : (buffer[0] & 0xFF);
  }
  
  public int read(byte[] result, int offset, int length)
    throws IOException
  {
    int count = 0;
    for (;;)
    {
      if (0 >= length || deflater.finished()) break;
      updateDeflator();
      
      int deflated = deflater.deflate(result, offset, length);
      count += deflated;
      offset += deflated;
      length -= deflated;
      if (FileSource.breakFlag) break;
    }
    // Returns -1 only when nothing was produced and the deflater is finished; a read that drains
    // the last bytes returns its count, and the next call reports the end.
    if (0 == count && deflater.finished())
    {
      eofReached = true;
      count = EOF;
    }
    return count;
  }
  
  public long skip(long n)
    throws IOException
  {
    if (buffer.length < DEFAULT_BUFFER_SIZE)
    {
      buffer = new byte[DEFAULT_BUFFER_SIZE];
    }
    // Skipping reads and discards deflated bytes, at most Integer.MAX_VALUE per call.
    int len = (int) Math.min(n, Integer.MAX_VALUE);
    long skip = 0;
    for (;;)
    {
      if (len <= 0) break;
      int chunk = Math.min(len, buffer.length);
      int count = read(buffer, 0, chunk);
      if (count < 0) break;
      skip += count;
      len -= count;
      if (FileSource.breakFlag) break;
    }
    return skip;
  }
  
  public int available()
    throws IOException
  {
    // Reports 1 until the end has been returned, as a hint that more may follow, not as an exact
    // count.
    return eofReached ? 0 : 1;
  }
  
  // Feeds the deflater from the base stream, or finishes it at end of input.
  private void updateDeflator()
    throws IOException
  {
    if (deflater.needsInput())
    {
      int bytes = base.read(deflaterBuffer, 0, deflaterBuffer.length);
      if (0 < bytes)
      {
        deflater.setInput(deflaterBuffer, 0, bytes);
        if (!FileSource.breakFlag) return;
      }
      if (0 > bytes)
      {
        deflater.finish();
      }
    }
  }
}
