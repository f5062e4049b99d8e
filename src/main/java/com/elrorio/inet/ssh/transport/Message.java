/*
 * Base type for transport messages: it holds the one-byte message type number and an id, and
 * writes the type byte. The two static readFrom methods build a concrete message by reflection.
 * They find a public static parse method, named by parseMethodName and taking one InputStream, on
 * the requested class and invoke it. Every failure surfaces as a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message {

  /**
   * Name of the static factory method that readFrom expects on every concrete message class.
   */
  private static final String parseMethodName = decodeString(decodeChars(""));

  private static final Class[] streamParamTypes = new Class[]{InputStream.class};

  /**
   * Written by writeTo as the first byte of the encoded message.
   */
  protected final int type;
  /**
   * Stays 0 until setId is called; nothing in this class assigns it otherwise.
   */
  protected long id = 0;

  // return filled instance of Message
  public static Message readFrom(InputStream in, Class type) throws TransportException {
    // getMethod throws NoSuchMethodException when the class lacks a public parse method of this
    // signature. The null receiver works only because that method is static.
    try {
      Method parseMethod = type.getMethod(parseMethodName, streamParamTypes);
      return (Message) parseMethod.invoke(null, in);
    } catch (InvocationTargetException e) {
      // The parse method's own exception becomes the cause, so callers see the real parse error. A
      // thrown Error stays wrapped in the InvocationTargetException.
      Throwable t = e.getTargetException();
      throw new TransportException((t instanceof Exception) ? (Exception) t : e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Uses the same method lookup and the same exception wrapping as the InputStream overload.
   */
  public static Message readFrom(SshReader reader, Class type) throws TransportException {
    try {
      Method parseMethod = type.getMethod(parseMethodName, streamParamTypes);
      return (Message) parseMethod.invoke(null, reader);
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      throw new TransportException((t instanceof Exception) ? (Exception) t : e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  protected Message(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void writeTo(OutputStream out) throws IOException {
    Assert.notNull(out);
    SshByte.writeIntTo(type, out);
  }

  public void writeTo(SshWriter writer) throws IOException {
    Assert.notNull(writer);
    writer.writeByte(type);
  }

  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 122;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i += 1) {
      chars[i] ^=
        (i % 5 == 0) ? 40 :
          (i % 5 == 1) ? 80 :
            (i % 5 == 2) ? 31 :
              (i % 5 == 3) ? 19 :
                122;
    }
    return new String(chars).intern();
  }
}
