/*
 * Logger with fixed messages for SSH transport events: session close, key exchange start and end,
 * the negotiated suite, the local and remote versions, sent and received messages, and errors.
 * Each method prefixes one entry of the messages array. The methods that append an object return
 * early when the level is above INFO.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class SshLogger extends Logger {

  /**
   * Nine fixed prefixes, built when the class loads; each method uses its own index.
   */
  private static final String[] messages = new String[]{
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))
  };

  public SshLogger(Level level, PrintStream stream) {
    super(level, stream);
  }


  public void closed() {
    info(messages[3]);
  }

  public SshLogger(PrintStream stream) {
    super(stream);
  }

  public void kexStarted() {
    info(messages[0]);
  }

  public void kexFinished() {
    info(messages[6]);
  }

  public void suite(AlgorithmSuite suite) {
    // Returning early skips the string concatenation, and so suite.toString, when info output
    // would be filtered anyway.
    if (getLevel().compareTo(Level.INFO) > 0) {
      return;
    }
    info(messages[5] + suite);
  }

  public void localVersion(ProtocolVersion version) {
    if (getLevel().compareTo(Level.INFO) > 0) {
      return;
    }
    info(messages[1] + version);
  }

  public void remoteVersion(ProtocolVersion version) {
    if (getLevel().compareTo(Level.INFO) > 0) {
      return;
    }
    info(messages[7] + version);
  }

  public void messageSent(Message message) {
    if (getLevel().compareTo(Level.INFO) > 0) {
      return;
    }
    info(messages[8] + message);
  }

  public void messageReceived(Message message) {
    if (getLevel().compareTo(Level.INFO) > 0) {
      return;
    }
    info(messages[2] + message);
  }

  /**
   * Logs at error level with a fixed message and the throwable, with no level check here.
   */
  public void error(Throwable t) {
    error(messages[4], t);
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 81;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key picked by its index mod 5, cycling 108, 100, 3, 63, 81,
   * then interns the result.
   */
  private static String decryptString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i += 1) {
      chars[i] ^=
        (i % 5 == 0) ? 108 :
          (i % 5 == 1) ? 100 :
            (i % 5 == 2) ? 3 :
              (i % 5 == 3) ? 63 :
                81;
    }
    return new String(chars).intern();
  }
}
