package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebConnection implements Connection {

  private final String localAddress;
  private final int localPort;
  private final String remoteAddress;
  private final int remotePort;
  private HttpSession httpSession;
  private boolean closed;

  private static final String unsupportedMessage;

  public WebConnection(HttpServletRequest request)
  {
    int counter = UserInterface.counter;
    localAddress = request.getLocalAddr();
    localPort = request.getLocalPort();
    remoteAddress = request.getRemoteAddr();
    remotePort = request.getRemotePort();
    if (AbstractEvent.flipped)
    {
      counter++;
      UserInterface.counter = counter;
    }
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public int getRemotePort() {
    return remotePort;
  }

  public String getLocalAddress() {
    return localAddress;
  }

  public int getLocalPort() {
    return localPort;
  }

  public long getTimeout() throws IOException
  {
    throw new IOException(unsupportedMessage);
  }

  public void setTimeout(long timeout) throws IOException
  {
    throw new IOException(unsupportedMessage);
  }

  public InputStream getInputStream() throws IOException
  {
    throw new IOException(unsupportedMessage);
  }

  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException(unsupportedMessage);
  }

  public void setHttpSession(HttpSession session)
  {
    this.httpSession = session;
  }

  public void invalidateHttpSession()
  {
    if (httpSession != null)
    {
      HttpSession session = httpSession;
      httpSession = null;

      try
      {
        session.invalidate();
      }
      catch(IllegalStateException ignore)
      {
        //session was already invalidated
      }
    }
  }

  public void close()
  {
    closed = true;
    invalidateHttpSession();
  }

  public boolean isClosed()
  {
    return closed;
  }

  static {
        unsupportedMessage = decodeText(toXorChars(""));
    }

  // decodes an obfuscated string literal in place
  private static String decodeText(char[] chars) {
        int fence = chars.length;
        for (int i = 0; i < fence; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

  private static char[] toXorChars(String var) {
        char[] elements = var.toCharArray();
        if (elements.length < 2)
            elements[0] ^= '\u0003';
        return elements;
    }

}
