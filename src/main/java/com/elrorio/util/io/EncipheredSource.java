/*
 * Layers encryption over another data source: each stream it hands out is the base source's stream
 * wrapped in a CipherInputStream or CipherOutputStream, built from the stored algorithm, key, IV
 * and optional provider. A new cipher is created for every stream, so each read or write starts
 * again from the IV. The permission checks pass straight to the base. The static helpers and the
 * two nested factories build sources with a fixed algorithm, from either a raw key and IV or a
 * password.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncipheredSource
  implements DataSource
{

  
  private final DataSource base;
  private final String algorithm;
  private final byte[] key;
  private final byte[] iv;
  private final String provider;
  
  public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv)
  {
    // The key must be exactly 16 bytes and the IV exactly 8; a wrong length fails the assertion
    // before any cipher is built.
    com.elrorio.util.Assert.areEqual(16L, key.length, strings[2]);
    com.elrorio.util.Assert.areEqual(8L, iv.length, strings[0]);
    return new EncipheredSource(base, strings[1], key, iv, null);
  }
  
  /**
   * Derives both the 16-byte key and the 8-byte IV from the same password characters, and rethrows
   * a derivation failure unchecked.
   */
  public static EncipheredSource createBlowfishSource(DataSource base, String password)
  {
    char[] passArray = password.toCharArray();
    try
    {
      return createBlowfishSource(base, com.elrorio.util.crypto.CipherTools.password2Key(passArray, 16), com.elrorio.util.crypto.CipherTools.password2Key(passArray, 8));
    }
    catch (com.elrorio.util.crypto.CipherTools.CreationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * The key and IV arrays are stored as given, so changing them later changes every cipher created
   * afterwards.
   */
  public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider)
  {
    com.elrorio.util.Assert.notNull(base);
    this.base = base;
    com.elrorio.util.Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    com.elrorio.util.Assert.notNull(key);
    this.key = key;
    com.elrorio.util.Assert.notNull(iv);
    this.iv = iv;
    this.provider = provider;
  }
  
  public boolean writeAllowed()
  {
    return base.writeAllowed();
  }
  
  public boolean readAllowed()
  {
    return base.readAllowed();
  }
  
  public InputStream getInputStream()
    throws IOException
  {
    return new CipherInputStream(base.getInputStream(), createDecipher());
  }
  
  public OutputStream getOutputStream()
    throws IOException
  {
    // Closing the returned stream is what finishes the cipher and writes its final block, so
    // writers must close it.
    return new CipherOutputStream(base.getOutputStream(), createEncipher());
  }
  
  public String toString()
  {
    return new StringBuilder().append(strings[5]).append(base).append(strings[3]).append(algorithm).append('\'').append(strings[4]).append(provider).append('\'').append("").toString();
  }
  
  private Cipher createEncipher()
    throws IOException
  {
    try
    {
      // A creation failure becomes an IOException, which keeps the DataSource method signatures.
      return com.elrorio.util.crypto.CipherTools.createEncipher(algorithm, key, iv, provider);
    }
    catch (com.elrorio.util.crypto.CipherTools.CreationException e)
    {
      throw com.elrorio.util.IOTools.ioException(e);
    }
  }
  
  private Cipher createDecipher()
    throws IOException
  {
    try
    {
      return com.elrorio.util.crypto.CipherTools.createDecipher(algorithm, key, iv, provider);
    }
    catch (com.elrorio.util.crypto.CipherTools.CreationException e)
    {
      throw com.elrorio.util.IOTools.ioException(e);
    }
  }

  private static final String[] strings = {unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked("")), unmaskString(toCharArrayMasked(""))};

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
      a[i] ^= (0) +  + (i % 5 == 0 ? 40 : i % 5 == 1 ? 49 : i % 5 == 2 ? 90 : i % 5 == 3 ? 37 : 125);
    }
    return new String(a).intern();
  }

  /**
   * Wraps another string-keyed factory so that each source it creates is encrypted with a key and
   * IV derived from one password; dispose does not pass on to the base factory.
   */
  public static class PasswordFactory
    implements DataSourceFactory<String>
  {

    
    private final DataSourceFactory<String> base;
    private final String password;
    
    public PasswordFactory(DataSourceFactory<String> base, String password)
    {
      com.elrorio.util.Assert.notNull(base);
      this.base = base;
      com.elrorio.util.Assert.notNull(password);
      this.password = password;
    }
    
    public DataSource create(String s)
      throws CreationException
    {
      // A derivation failure surfaces here as a RuntimeException, not as a CreationException.
      return createBlowfishSource(base.create(s), password);
    }
    
    public void dispose() {}
  }

  /**
   * Like PasswordFactory but with a raw key and IV, whose lengths are checked only when create
   * runs, not in the constructor.
   */
  public static class KeyedFactory
    implements DataSourceFactory<String>
  {

    
    private final DataSourceFactory<String> base;
    private final byte[] key;
    private final byte[] iv;
    
    public KeyedFactory(DataSourceFactory<String> base, byte[] key, byte[] iv)
    {
      com.elrorio.util.Assert.notNull(base);
      this.base = base;
      com.elrorio.util.Assert.notNull(key);
      this.key = key;
      com.elrorio.util.Assert.notNull(iv);
      this.iv = iv;
    }
    
    public DataSource create(String s)
      throws CreationException
    {
      return createBlowfishSource(base.create(s), key, iv);
    }
    
    public void dispose() {}
  }
}
