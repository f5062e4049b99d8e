/*
 * Turns serialized private-key data into a KeyPair by offering it to a list of KeyPairFormat
 * parsers, in order, until one accepts it. The constructor registers RSA and DSA parsers for four
 * key-file families, and callers may add or remove formats afterwards. The File, InputStream and
 * String overloads each reduce their input to a byte array and funnel into the byte-array
 * overload, which does the trial parsing.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler
{

  private static final int BUFFER_SIZE = 128;
  private static final String CHARSET;

  /**
   * Registration order is the order formats are tried; the first one that parses without throwing
   * wins.
   */
  private final List formats = new ArrayList();

  public KeyPairAssembler()
  {
    addFormat(new RSAFormat());
    addFormat(new DSAFormat());

    addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
    addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());

    addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
    addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
    
    addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
    addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
  }

  public boolean containsFormat(KeyPairFormat format)
  {
    Assert.notNull(format);
    return formats.contains(format);
  }

  /**
   * containsFormat relies on equals, so a format equal to one already present fails the assertion
   * instead of being tried twice.
   */
  public void addFormat(KeyPairFormat format)
  {
    Assert.isTrue(!containsFormat(format), strings[1]);
    formats.add(format);
  }

  public void removeFormat(KeyPairFormat format)
  {
    // Removing a format that is not registered leaves the list unchanged.
    formats.remove(format);
  }

  public KeyPair restoreKeyPair(byte[] key, String passphrase)
    throws FormatException
  {
    Assert.notNull(key);
    Assert.notNull(passphrase);

    Iterator i = formats.iterator();
    while (i.hasNext())
    {
      KeyPairFormat keyPairFormat = (KeyPairFormat)i.next();
      // Any exception, including one caused by a wrong passphrase, is treated as "not this
      // format", so the real cause is lost and only the final FormatException reaches the caller.
      try
      {
        return keyPairFormat.restoreKeyPair(key, passphrase);
      }
      catch (Exception e)
      {
        // not this format; try the next one
      }
    }
    // Reached when the list is empty or every registered format threw.
    throw new FormatException(strings[0]);
  }

  public KeyPair restoreKeyPair(InputStream in, String passphrase)
    throws FormatException, IOException
  {
    Assert.notNull(in);
    Assert.notNull(passphrase);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[BUFFER_SIZE];
    // Reads to end of stream in 128-byte chunks, e.g. a 300-byte key arrives as 128 + 128 + 44;
    // the stream is not closed here and stays the caller's to close.
    for (int bytesRead = in.read(buffer); bytesRead != -1; bytesRead = in.read(buffer))
      out.write(buffer, 0, bytesRead);
    return restoreKeyPair(out.toByteArray(), passphrase);
  }

  public KeyPair restoreKeyPair(File file, String passphrase)
    throws FormatException, IOException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      return restoreKeyPair(in, passphrase);
    }
    finally
    {
      // Runs even when parsing fails, so the file handle is released on every path.
      IOTools.close(in);
    }
  }

  public KeyPair restoreKeyPair(String key, String passphrase)
    throws FormatException
  {
    try
    {
      // The text is encoded with CHARSET before parsing, so key text must survive that encoding
      // unchanged.
      return restoreKeyPair(key.getBytes(CHARSET), passphrase);
    }
    catch (UnsupportedEncodingException e)
    {
      // An unsupported charset surfaces as a FormatException carrying only the original message.
      throw new FormatException(e.getMessage());
    }
    catch (FormatException e)
    {
      throw e;
    }
  }
  

  // strings

  private static final String[] strings;
  
  static
  {
    CHARSET = decodeString(decodeChars(""));
    strings = new String[] {
      
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
    };
  }

  private static char[] decodeChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 'a';
    return chars;
  }
  
  private static String decodeString(char[] chars)
  {
    int i = 0;
    for (int length = chars.length; i < length; ++i)
    {
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          c ^= '|';
          break;
 
        case 1:
          c ^= 'v';
          break;
 
        case 2:
          c ^= 'P';
          break;
 
        case 3:
          c ^= 'u';
          break;
 
        default:
          c ^= 'a';
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
