/*
 * Parses raw MIME bytes into an ordered header list plus a lowercase-name index, and a body that
 * is either a single block or a preamble followed by nested MimeMessage parts split on the
 * boundary attribute. getMessage turns the object back into bytes: it returns the bytes given to
 * the constructor while the changed flag is false, and otherwise rebuilds them from headers, body
 * and parts. Setters, header methods and part methods set changed. A body given by the caller
 * (definedBody) is encoded on output, while a parsed body (messageBody) is kept in its transferred
 * form and decoded on read. Every method first copies the static loopBreakFlag into a local; when
 * it is true, most loops stop after their first pass and several branches take a different path.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Text constants are never written inline here; headers, separators and charset names all come
 * from the sa table by index.
 */
public class MimeMessage implements MimeConstants, Serializable
{

  /**
   * Body supplied through a setter, held unencoded; getMessage runs it through the codec chosen by
   * the transfer-encoding header.
   */
  protected byte[] definedBody;
  /**
   * Body or multipart preamble as it was parsed, still in transfer-encoded form; getBodyData
   * decodes it on demand.
   */
  protected byte[] messageBody;
  /**
   * Original input bytes; returned unchanged by getMessage until something sets changed.
   */
  protected byte[] message;
  protected String contentType;
  protected String characterEncoding;
  /**
   * Headers in arrival order, duplicates allowed; this list drives serialization.
   */
  protected Vector headers;
  protected Vector parts;
  /**
   * Maps a lowercased header name to the most recently added header of that name, since each put
   * overwrites the earlier entry.
   */
  protected Hashtable headerIndex;
  /**
   * When true, getMessage rebuilds the output instead of returning message; the parsing
   * constructor clears it in its finally block.
   */
  protected boolean changed;
  private File bodyFile;
  /**
   * Shared by all instances and read at the start of each method; changing it alters loop and
   * branch behaviour everywhere.
   */
  public static boolean loopBreakFlag;
  /**
   * Built once at class load from unscrambleChars and unscrambleString; all other code refers to
   * these values only by position.
   */
  private static final String[] sa =
  {
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars("")),
  unscrambleString(unscrambleChars(""))
  };

  public MimeMessage()
  {
    boolean _lbf = loopBreakFlag;
    definedBody = null;
    messageBody = null;
    message = null;
    contentType = null;
    characterEncoding = null;
    headers = new Vector();
    parts = new Vector();
    headerIndex = new Hashtable();
    changed = false;
    bodyFile = null;
    // Construction fails with a RuntimeException carrying the checker's message when the license
    // check does not pass.
    LicenseChecker lc = new LicenseChecker();
    if(!lc.checkLicense())
      throw new RuntimeException(lc.getMessage());
    headers = new Vector();
    parts = new Vector();
    // Sets the static flag to the opposite of the value read on entry, which changes how every
    // later call in every instance behaves.
    if(AbstractEvent.flipped)
      loopBreakFlag = !_lbf;
  }

  public MimeMessage(byte data[])
    throws MimeException
  {
    boolean _lbf = loopBreakFlag;
    definedBody = null;
    messageBody = null;
    message = null;
    contentType = null;
    characterEncoding = null;
    headers = new Vector();
    parts = new Vector();
    headerIndex = new Hashtable();
    changed = false;
    bodyFile = null;
    // Kept before parsing so that getMessage can return the exact input while the object stays
    // unchanged.
    message = data;
    try
    {
      ByteBuffer bytebuffer = new ByteBuffer(data);
      String s = null;
      String s1 = null;
      ByteBuffer bytebuffer1 = new ByteBuffer();
      ByteBuffer bytebuffer2 = new ByteBuffer();
      // Looks for the separator sa[16]; when it is found, the body is taken from four bytes past
      // the match start.
      int i = bytebuffer.indexOf(sa[16].getBytes());
      // split the raw message into header lines and body
split:
      {
        if(i != -1)
        {
          bytebuffer1.append(bytebuffer.getBuffer(0, i));
          bytebuffer2.append(bytebuffer.getBuffer(i + 4));
          if(!_lbf)
            break split;
        }
        // Fallback when that separator is absent: the input is split on sa[15] and sorted line by
        // line until the first line that is neither a continuation nor contains a colon. For
        // example, the lines "A: 1", " x", "hello", "B: 2" send the first two to the header buffer
        // and the last two to the body, because flag stays set once "hello" is seen.
        ByteBufferTokenizer bytebuffertokenizer = new ByteBufferTokenizer(bytebuffer, sa[15].getBytes(), true, false);
        boolean flag = false;
        for(int j = 0; bytebuffertokenizer.hasMoreElements(); j++)
        {
          ByteBuffer bytebuffer3 = (ByteBuffer)bytebuffertokenizer.nextElement();
          // 32 and 9 are space and tab; a line starting with either continues the previous header.
          if(!flag && (bytebuffer3.indexOf((byte)32) == 0 || bytebuffer3.indexOf((byte)9) == 0))
          {
            bytebuffer1.append(bytebuffer3);
            bytebuffer1.append(sa[15].getBytes());
            if(!_lbf)
              continue;
          }
          if(!flag && bytebuffer3.indexOf((byte)58) != -1)
          {
            bytebuffer1.append(bytebuffer3);
            bytebuffer1.append(sa[15].getBytes());
            if(_lbf)
            {
              flag = true;
              bytebuffer2.append(bytebuffer3);
              bytebuffer2.append(sa[15].getBytes());
            }
          } else
          {
            flag = true;
            bytebuffer2.append(bytebuffer3);
            bytebuffer2.append(sa[15].getBytes());
          }
          if(_lbf)
            break;
        }
      }
      // Headers must be parsed first because parseBody reads the content-type header to find the
      // boundary.
      parseHeaders(bytebuffer1);
      parseBody(bytebuffer2);
    }
    catch(Exception e) { }
    finally
    {
      // Parsing calls addHeader and addPart, which set changed; resetting it keeps getMessage
      // returning the original bytes.
      changed = false;
    }
  }

  public byte[] getMessage()
    throws MimeException
  {
    boolean _lbf = loopBreakFlag;
    // Fast path: the untouched parsed input is returned as is.
    if(message != null && !changed)
      return message;
    try
    {
      ByteBuffer bytebuffer = new ByteBuffer();
      for(int i = 0; i < headers.size(); i++)
      {
        // Each header is written through its toString, followed by sa[15], using the charset named
        // by sa[18].
        bytebuffer.append(((MimeHeader)headers.elementAt(i)).toString(), sa[18]);
        bytebuffer.append(sa[15], sa[18]);
        if(_lbf)
          break;
      }

      if(definedBody != null && definedBody.length > 0)
      {
        bytebuffer.append(sa[15], sa[18]);
        // The codec is chosen from the current transfer-encoding header; with no header or an
        // unknown value, the body bytes are written unencoded.
        Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
        if(codec != null)
        {
          char[] chars = codec.encode(definedBody);
encode:
          {
            if(codec instanceof Uuencode)
            {
              for(int k = 0; k < chars.length; k++)
              {
                // Uuencode output is broken with '\n' every 64 characters; k > 0 prevents a
                // leading newline, so 130 characters get breaks before indexes 64 and 128.
                if(k % 64 == 0 && k > 0)
                  bytebuffer.append('\n');
                bytebuffer.append(chars[k]);
                if(_lbf)
                  break;
              }

              if(!_lbf)
                break encode;
            }
            bytebuffer.append(new String(chars), sa[18]);
          }
          if(_lbf)
            bytebuffer.append(definedBody);
        } else
        {
          bytebuffer.append(definedBody);
        }
        if(parts.size() > 0)
          bytebuffer.append(sa[15], sa[18]);
        int l = 0;
        while(l < parts.size()) 
        {
          // Before the first part, extra separator text is added only when a defined body exists;
          // each later part gets sa[15] before its delimiter.
          if(l == 0)
          {
            if(definedBody != null)
            {
              bytebuffer.append(sa[15], sa[18]);
              if(_lbf)
                bytebuffer.append(sa[15], sa[18]);
            }
          } else
          {
            bytebuffer.append(sa[15], sa[18]);
          }
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(getBoundary(), sa[18]);
          bytebuffer.append(sa[15], sa[18]);
          // Each part is serialized recursively, so nested parts return their cached bytes when
          // unchanged.
          bytebuffer.append(((MimeMessage)parts.elementAt(l)).getMessage());
          l++;
          if(_lbf)
            break;
        }
        // The closing delimiter is sa[19], the boundary, sa[19], and then sa[15].
        if(parts.size() > 0)
        {
          bytebuffer.append(sa[15], sa[18]);
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(getBoundary(), sa[18]);
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(sa[15], sa[18]);
        }
      } else
      {
        // Parsed-body branch: messageBody is already in transfer form, so it is written without
        // any codec.
        bytebuffer.append(sa[15], sa[18]);
        if(messageBody != null && messageBody.length > 0)
        {
          bytebuffer.append(messageBody);
          if(parts.size() > 0)
            bytebuffer.append(sa[15], sa[18]);
        }
        int j = 0;
        while(j < parts.size()) 
        {
          if(j != 0)
            bytebuffer.append(sa[15], sa[18]);
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(getBoundary(), sa[18]);
          bytebuffer.append(sa[15], sa[18]);
          bytebuffer.append(((MimeMessage)parts.elementAt(j)).getMessage());
          j++;
          if(_lbf)
            break;
        }
        if(parts.size() > 0)
        {
          bytebuffer.append(sa[15], sa[18]);
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(getBoundary(), sa[18]);
          bytebuffer.append(sa[19], sa[18]);
          bytebuffer.append(sa[15], sa[18]);
        }
      }
      return bytebuffer.toByteArray();
    }
    catch(UnsupportedEncodingException unsupportedencodingexception)
    {
      // Raised only when the charset named by sa[18] is unsupported.
      throw new MimeException(sa[17], unsupportedencodingexception);
    }
  }

  private void parseBody(ByteBuffer bytebuffer)
    throws UnsupportedEncodingException, MimeException
  {
    boolean _lbf = loopBreakFlag;
    // Without a content-type header the whole remainder is kept as the raw body.
    MimeHeader mimeheader = getHeader(sa[3]);
    if(mimeheader == null)
    {
      messageBody = bytebuffer.toByteArray();
      if(!_lbf)
        return;
    }
    // The value is compared in lowercase against sa[7], and splitting happens only when the
    // boundary attribute sa[4] is present.
    if(mimeheader.getValue().toLowerCase().startsWith(sa[7]) && mimeheader.getAttribute(sa[4]) != null)
    {
      MimeHeaderAttr mimeheaderattr = mimeheader.getAttribute(sa[4]);
      // The boundary value has its double quotes removed before any token is built.
      String s = sa[20] + removeChar(mimeheaderattr.value.trim(), '"') + sa[15];
      // Finds the closing delimiter so that everything after it is cut off; the second search is a
      // fallback form.
      int i = bytebuffer.indexOf(sa[20] + removeChar(mimeheaderattr.value.trim(), '"') + sa[19], sa[18]);
      if(i == -1)
        i = bytebuffer.indexOf(sa[19] + removeChar(mimeheaderattr.value.trim(), '"') + sa[19], sa[18]);
      if(i == -1)
      {
        // With no closing delimiter found, the whole buffer is kept.
        bytebuffer = bytebuffer.getBuffer(0);
        if(_lbf)
          bytebuffer = bytebuffer.getBuffer(0, i);
      } else
      {
        bytebuffer = bytebuffer.getBuffer(0, i);
      }
      if(bytebuffer.startsWith(sa[19], sa[18]))
      {
        ByteBuffer bytebuffer1 = new ByteBuffer();
        bytebuffer1.append(sa[15], sa[18]);
        bytebuffer1.append(bytebuffer);
        bytebuffer = bytebuffer1;
      }
      // The first token is the preamble; each later token is parsed as a complete child message.
      ByteBufferTokenizer bytebuffertokenizer = new ByteBufferTokenizer(bytebuffer, s.getBytes(sa[18]), true, false);
      ByteBuffer bytebuffer2 = null;
      if(bytebuffertokenizer.hasMoreElements())
        messageBody = bytebuffertokenizer.nextToken().toByteArray();
      while(bytebuffertokenizer.hasMoreElements())
      {
        bytebuffer2 = bytebuffertokenizer.nextToken();
        // addPart here finds the boundary already present, so it adds no header, but it still
        // removes the sa[0] header from this message.
        addPart(new MimeMessage(bytebuffer2.toByteArray()));
        if(_lbf)
          break;
      }

      if(!_lbf)
        return;
    }
    // Reached for content types that do not start with sa[7] or that lack a boundary attribute.
    messageBody = bytebuffer.toByteArray();
  }

  private void parseHeaders(ByteBuffer bytebuffer)
    throws UnsupportedEncodingException, MimeException
  {
    boolean _lbf = loopBreakFlag;
    byte separator[] = {
      13, 10
    };
    // Lines are split on CR LF.
    ByteBufferTokenizer bytebuffertokenizer = new ByteBufferTokenizer(bytebuffer, separator, true);
    ByteBuffer bytebuffer1 = bytebuffertokenizer.nextToken();
    ByteBuffer bytebuffer2 = new ByteBuffer();
    // A header block of a single line is parsed directly and kept only when MimeHeader reports it
    // valid.
    if(!bytebuffertokenizer.hasMoreElements())
    {
      MimeHeader mimeheader = new MimeHeader();
      mimeheader.parse(bytebuffer);
      if(mimeheader.isValid())
        addHeader(mimeheader);
    }
    // Each pass joins the current line with any continuation lines that follow, then parses the
    // result as one header.
    do
    {
      if(!bytebuffertokenizer.hasMoreElements())
        break;
      boolean flag = false;
      bytebuffer2.append(bytebuffer1);
      bytebuffer1 = bytebuffertokenizer.nextToken();
      // folded header lines start with a space or tab
      while(bytebuffer1.startsWith(" ", sa[18]) || bytebuffer1.startsWith("\t", sa[18]))
      {
        // The leading space or tab is dropped and nothing is inserted, so "Subject: a" followed by
        // " b" becomes "Subject: ab".
        bytebuffer2.append(bytebuffer1.getBuffer(1));
        if(bytebuffertokenizer.hasMoreElements())
        {
          bytebuffer1 = bytebuffertokenizer.nextToken();
          if(!_lbf)
            continue;
        }
        // Marks that the input ran out inside a continuation, so the final-line step below must
        // not parse that line a second time.
        flag = true;
        break;
      }

      // Blank accumulated lines are skipped instead of becoming empty headers.
      if(bytebuffer2.toString().trim().length() > 0)
      {
        MimeHeader mimeheader1 = new MimeHeader();
        mimeheader1.parse(bytebuffer2);
        addHeader(mimeheader1);
      }
      bytebuffer2 = new ByteBuffer();
      // Once the tokenizer is exhausted, the lookahead line still held in bytebuffer1 is parsed as
      // the last header.
      if(!bytebuffertokenizer.hasMoreElements() && !flag)
      {
        bytebuffer2.append(bytebuffer1);
        MimeHeader mimeheader2 = new MimeHeader();
        mimeheader2.parse(bytebuffer2);
        addHeader(mimeheader2);
      }
    } while(!_lbf);
  }

  /**
   * Returns s with every occurrence of c removed; for example, "\"abc\"" with '"' gives abc.
   */
  protected static String removeChar(String s, char c)
  {
    boolean _lbf = loopBreakFlag;
    int i = s.length();
    StringBuffer stringbuffer = new StringBuffer(i);
    for(int j = 0; j < i; j++)
    {
      char c1 = s.charAt(j);
      if(c1 != c)
        stringbuffer.append(c1);
      if(_lbf)
        break;
    }

    return stringbuffer.toString();
  }

  /**
   * Updates the field under the lock, then replaces the content-type header so the change is
   * serialized.
   */
  public void setContentType(String s)
    throws MimeException
  {
    synchronized(this)
    {
      contentType = s;
    }
    addReplaceHeader(new MimeHeader(sa[3], s));
  }

  /**
   * Also updated by addHeader whenever a header named sa[2] is added, including during parsing.
   */
  public String getContentType()
  {
    return contentType;
  }

  /**
   * Returns null when the sa[0] header is absent.
   */
  public String getContentTransferEncoding()
  {
    String s = null;
    MimeHeader mimeheader = getHeader(sa[0]);
    if(mimeheader != null)
      s = mimeheader.getValue();
    return s;
  }

  /**
   * Only records the file for getBodyAsFile; the body becomes the bytes of sa[1], and any parsed
   * body is discarded.
   */
  public void setBodyAsFile(File file)
  {
    changed = true;
    bodyFile = file;
    definedBody = sa[1].getBytes();
    messageBody = null;
  }

  public File getBodyAsFile()
  {
    return bodyFile;
  }

  /**
   * Uses the platform default charset and, unlike the two-argument form, leaves the charset
   * attribute untouched.
   */
  public void setBody(String s)
  {
    synchronized(this)
    {
      setBody(s.getBytes());
    }
  }

  /**
   * Converts the text with the named charset and records that charset on the content-type header.
   * An unsupported name raises MimeException, and no state changes except changed.
   */
  public void setBody(String s, String s1)
    throws MimeException
  {
    synchronized(this)
    {
      changed = true;
      try
      {
        definedBody = s.getBytes(s1);
        messageBody = null;
      }
      catch(UnsupportedEncodingException unsupportedencodingexception)
      {
        throw new MimeException(sa[8] + s1 + sa[13], unsupportedencodingexception);
      }
      MimeHeader mimeheader = getHeader(sa[3]);
      // When there is no content-type header, a new one is created with value sa[10] and is
      // attached by addReplaceHeader below.
      if(mimeheader == null)
        mimeheader = new MimeHeader(sa[3], sa[10]);
charset:
      {
        // The charset attribute sa[11] is added only when the header value, lowercased, starts
        // with sa[12].
        if(mimeheader.getValue().toLowerCase().startsWith(sa[12]))
        {
          if(s1 == null)
          {
            mimeheader.addAttribute(new MimeHeaderAttr(sa[11], sa[9]));
            if(!loopBreakFlag)
              break charset;
          }
          mimeheader.addAttribute(new MimeHeaderAttr(sa[11], s1));
        }
      }
      addReplaceHeader(mimeheader);
    }       
  }    

  /**
   * Clearing messageBody makes getBodyData and getMessage use the new bytes instead of the parsed
   * body.
   */
  public void setBody(byte body[])
  {
    synchronized(this)
    {
      changed = true;
      definedBody = body;
      messageBody = null;
    }
  }

  /**
   * Reads the whole file into memory in 1024-byte chunks before storing it; the stream is closed
   * in finally even when a read fails.
   */
  public void setBody(File file)
    throws IOException
  {
    boolean _lbf = loopBreakFlag;
    synchronized(this)
    {
      FileInputStream fileinputstream = new FileInputStream(file);
      try
      {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int i = 0;
        while((i = fileinputstream.read(buf)) != -1)
        {
          bytearrayoutputstream.write(buf, 0, i);
          if(_lbf)
            break;
        }

        setBody(bytearrayoutputstream.toByteArray());
      }
      catch(IOException ioexception)
      {
        throw ioexception;
      }
      finally
      {
        fileinputstream.close();
      }
    }
  }

  public String getHeaderValue(String s)
  {
    String s1 = null;
    MimeHeader mimeheader = getHeader(s);
    if(mimeheader != null)
      s1 = mimeheader.getValue();
    return s1;
  }

  /**
   * Tries a direct lowercase lookup first, then falls back to comparing each index key with
   * equalsIgnoreCase; returns null when nothing matches.
   */
  public MimeHeader getHeader(String s)
  {
    boolean _lbf = loopBreakFlag;
    MimeHeader mimeheader = (MimeHeader)headerIndex.get(s.toLowerCase());
    if(mimeheader == null)
    {
      for(Enumeration enumeration = headerIndex.keys(); enumeration.hasMoreElements();)
      {
        String s1 = (String)enumeration.nextElement();
        if(s1.equalsIgnoreCase(s))
        {
          mimeheader = (MimeHeader)headerIndex.get(s1);
          if(!_lbf)
            break;
        }
        if(_lbf)
          break;
      }

    }
    return mimeheader;
  }

  /**
   * Decodes getBodyData with the charset attribute of the content-type header, or sa[14] when
   * there is none. An unsupported charset falls back to the platform default, other failures are
   * swallowed, and a missing body yields an empty string.
   */
  public String getBody()
    throws MimeException
  {
    String s = null;
    byte data[] = null;
    try
    {
      String s1 = null;
      MimeHeader mimeheader = getHeader(sa[3]);
      if(mimeheader != null)
      {
        MimeHeaderAttr mimeheaderattr = mimeheader.getAttribute(sa[11]);
        if(mimeheaderattr != null)
          s1 = mimeheaderattr.getValue();
      }
      if(s1 == null)
        s1 = sa[14];
      data = getBodyData();
      if(data != null)
        s = new String(data, s1);
    }
    catch(UnsupportedEncodingException unsupportedencodingexception)
    {
      s = new String(data);
    }
    catch(Exception e) { }
    if(s == null)
      s = "";
    return s;
  }

  /**
   * Parsed bodies are turned into chars using sa[18] and then decoded by the transfer-encoding
   * codec; caller-set bodies are returned as they are. Exceptions are printed and yield null.
   */
  public byte[] getBodyData()
    throws MimeException
  {
    byte data[] = null;
    try
    {
      if(messageBody != null)
      {
        Codec codec = null;
        MimeHeader mimeheader = getHeader(sa[0]);
        if(mimeheader != null)
          codec = CodecFactory.getCodec(mimeheader.getValue());
        if(codec != null)
          data = codec.decode((new String(messageBody, sa[18])).toCharArray());
        else
          data = messageBody;
      } else
      {
        data = definedBody;
      }
    }
    catch(UnsupportedEncodingException unsupportedencodingexception)
    {
      unsupportedencodingexception.printStackTrace();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    return data;
  }

  /**
   * Same choice as getBodyData but without decoding, so a parsed body comes back in transfer form.
   */
  public byte[] getRawBodyData()
  {
    byte data[] = null;
    if(messageBody != null)
      data = messageBody;
    else
      data = definedBody;
    return data;
  }

  /**
   * Returns the trimmed sa[4] attribute of the content-type header, or null when the header or
   * attribute is missing.
   */
  public String getBoundary()
    throws MimeException
  {
    String s = null;
    MimeHeader mimeheader = getHeader(sa[3]);
    if(mimeheader != null)
    {
      MimeHeaderAttr mimeheaderattr = mimeheader.getAttribute(sa[4]);
      if(mimeheaderattr != null)
        s = mimeheaderattr.getValue().trim();
    }
    return s;
  }

  private String randomSuffix()
  {
    // Math.random is in [0, 1), so the text is a decimal below 1000, such as "537.28...".
    Double double1 = new Double(1000D * Math.random());
    return double1.toString();
  }

  /**
   * Appends the part; when no boundary exists yet, one is generated from sa[6], the current
   * milliseconds and randomSuffix. The boundary is attached to the existing content-type header if
   * its value starts with sa[7] (case-sensitive here), and otherwise to a new header with value
   * sa[5].
   */
  public void addPart(MimeMessage mimemessage)
    throws MimeException
  {
    synchronized(this)
    {
      changed = true;
      parts.addElement(mimemessage);
      if(getBoundary() == null)
      {
        Long long1 = new Long(System.currentTimeMillis());
        String s = new String(sa[6]) + long1.toString() + "" + randomSuffix();
        MimeHeader mimeheader = getHeader(sa[3]);
        MimeHeader mimeheader1 = new MimeHeader(sa[3], sa[5]);
        if(mimeheader != null && mimeheader.getValue().startsWith(sa[7]))
          mimeheader1 = mimeheader;
        mimeheader1.addAttribute(new MimeHeaderAttr(sa[4], s));
        addReplaceHeader(mimeheader1);
        contentType = new String(sa[5]);
      }
      // A message with parts carries no sa[0] header, so removing it here keeps the rebuilt output
      // consistent.
      removeHeader(sa[0]);
    }
  }

  public Enumeration getParts()
  {
    return parts.elements();
  }

  /**
   * An index outside the list makes Vector throw ArrayIndexOutOfBoundsException.
   */
  public void removePart(int i)
  {
    synchronized(this)
    {
      changed = true;
      parts.removeElementAt(i);
    }
  }

  public void removeParts()
  {
    synchronized(this)
    {
      changed = true;
      parts.clear();
    }
  }

  /**
   * Never replaces an earlier header: the list gains a duplicate while the index points to the
   * newest one.
   */
  public void addHeader(MimeHeader mimeheader)
  {
    synchronized(this)
    {
      changed = true;
      if(mimeheader.name.toLowerCase().equals(sa[2]))
        contentType = mimeheader.value;
      headers.addElement(mimeheader);
      headerIndex.put(mimeheader.getName().toLowerCase(), mimeheader);
    }
  }

  /**
   * Replaces the first header whose name matches ignoring case, keeping its position, or appends
   * when there is none; replacing in place does not update contentType.
   */
  public void addReplaceHeader(MimeHeader mimeheader)
  {
    synchronized(this)
    {
      changed = true;
      int i = indexOfHeader(mimeheader.name);
      if(i == -1)
      {
        addHeader(mimeheader);
        if(loopBreakFlag)
          headers.set(i, mimeheader);
      } else
      {
        headers.set(i, mimeheader);
      }
      headerIndex.put(mimeheader.name.toLowerCase(), mimeheader);
    }
  }

  public void addReplaceHeader(String s, String s1)
    throws MimeException
  {
    synchronized(this)
    {
      addReplaceHeader(new MimeHeader(s, s1));
    }
  }

  /**
   * Returns the position of the first header whose name matches ignoring case, or -1.
   */
  private int indexOfHeader(String s)
  {
    boolean _lbf = loopBreakFlag;
    int i = -1;
    for(int j = 0; j < headers.size(); j++)
    {
      if(((MimeHeader)headers.elementAt(j)).name.toLowerCase().equals(s.toLowerCase()))
      {
        i = j;
        if(!_lbf)
          break;
      }
      if(_lbf)
        break;
    }

    return i;
  }

  public void addHeader(String s, String s1)
    throws MimeException
  {
    addHeader(new MimeHeader(s, s1));
  }

  /**
   * Does nothing, and leaves changed alone, unless the index knows the name. Matches are collected
   * first and removed afterwards, so the scan never runs over a list that is shrinking.
   */
  public void removeHeader(String s)
  {
    boolean _lbf = loopBreakFlag;
    if(!headerIndex.containsKey(s.toLowerCase()))
      return;
    changed = true;
    Vector vector = new Vector();
    for(int i = 0; i < headers.size(); i++)
    {
      MimeHeader mimeheader = (MimeHeader)headers.elementAt(i);
      if(mimeheader.getName().equalsIgnoreCase(s))
        vector.add(mimeheader);
      if(_lbf)
        break;
    }

    for(int j = 0; j < vector.size(); j++)
    {
      headers.remove(vector.elementAt(j));
      if(_lbf)
        break;
    }

  }

  public Enumeration getHeaders()
  {
    return headers.elements();
  }

  /**
   * Returns a fresh list of the matching headers in their original order.
   */
  public Enumeration getHeaders(String s)
  {
    boolean _lbf = loopBreakFlag;
    Vector vector = new Vector();
    for(int i = 0; i < headers.size(); i++)
    {
      MimeHeader mimeheader = (MimeHeader)headers.elementAt(i);
      if(mimeheader.getName().equalsIgnoreCase(s))
        vector.addElement(mimeheader);
      if(_lbf)
        break;
    }

    return vector.elements();
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside the parts list.
   */
  public MimeMessage getPart(int i)
  {
    return (MimeMessage)parts.elementAt(i);
  }

  /**
   * A one-character input gets an extra mask on its only character, and unscrambleString then
   * applies its own position-0 mask on top.
   */
  private static char[] unscrambleChars(String s)
  {
    char chars[] = s.toCharArray();
    if(chars.length < 2)
      chars[0] ^= 0x64;
    return chars;
  }

  /**
   * Masks each character in place with a key chosen by its position modulo 5, then interns the
   * result so that equal strings share one instance.
   */
  private static String unscrambleString(char chars[])
  {
    int i = chars.length;
    char result[] = chars;
    for(int j = 0; j < (i = i); j++)
    {
      char c = result[j];
      switch(j % 5)
      {
      case 0:
        c ^= 0xb;
        break;

      case 1:
        c ^= 0x3f;
        break;

      case 2:
        c ^= 0x41;
        break;

      case 3:
        c ^= 0x47;
        break;

      default:
        c ^= 0x64;
        break;
      }
      result[j] = c;
    }

    return (new String(result)).intern();
  }

}
