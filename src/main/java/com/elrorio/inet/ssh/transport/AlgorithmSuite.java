/*
 * Picks, from a client and a server key-exchange-init message, one algorithm name for each of ten
 * categories: key exchange, host key format, and cipher, compression, MAC and language in each
 * direction. The constructor runs every negotiation once, in that order, and stores each result in
 * a final field, so the getters only read fixed values. Each category passes the client's list
 * first to SshNameList.getFirstCommonNameFrom, with the server's list as the argument. A failure
 * in any category except language aborts the whole suite as a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

  /**
   * Both init messages are kept as passed in, so callers can later read the lists that produced
   * the negotiated names.
   */
  private final SshMsgKexInit clientInitMsg;
  private final SshMsgKexInit serverInitMsg;

  private final String keyExchange;
  private final String serverHostKeyFormat;

  private final String clientServerCipher;
  private final String serverClientCipher;

  private final String clientServerCompr;
  private final String serverClientCompr;

  private final String clientServerMac;
  private final String serverClientMac;

  private final String clientServerLang;
  private final String serverClientLang;

  /**
   * One label per negotiated field, built when the class loads. toString pairs each label with a
   * field by its own index order, not by array order.
   */
  private static final String[] labels = new String[] {
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars(""))
  };

  /**
   * Neither message may be null; the Assert calls reject null before any negotiation reads from
   * them.
   */
  public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
    Assert.notNull(clientInitMsg);
    Assert.notNull(serverInitMsg);
    this.clientInitMsg = clientInitMsg;
    this.serverInitMsg = serverInitMsg;

    // Any exception a negotiation step throws is wrapped in TransportException, so no partly
    // filled suite can exist. Only the two language steps absorb their own NoSuchElementException.
    try {
      keyExchange = negotiateKeyExchange();
      serverHostKeyFormat = negotiateServerHostKeyFormat();

      clientServerCipher = negotiateClientServerCipher();
      serverClientCipher = negotiateServerClientCipher();

      clientServerCompr = negotiateClientServerCompr();
      serverClientCompr = negotiateServerClientCompr();

      clientServerMac = negotiateClientServerMac();
      serverClientMac = negotiateServerClientMac();

      clientServerLang = negotiateClientServerLang();
      serverClientLang = negotiateServerClientLang();
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  public SshMsgKexInit getClientInitMsg() {
    return clientInitMsg;
  }

  public SshMsgKexInit getServerInitMsg() {
    return serverInitMsg;
  }

  public String getKeyExchange() {
    return keyExchange;
  }

  public String getServerHostKeyFormat() {
    return serverHostKeyFormat;
  }

  public String getClientServerCipher() {
    return clientServerCipher;
  }

  public String getServerClientCipher() throws TransportException {
    return serverClientCipher;
  }

  public String getClientServerCompr() {
    return clientServerCompr;
  }

  public String getServerClientCompr() {
    return serverClientCompr;
  }

  public String getClientServerMac() {
    return clientServerMac;
  }

  public String getServerClientMac() {
    return serverClientMac;
  }

  public String getClientServerLang() {
    return clientServerLang;
  }

  public String getServerClientLang() {
    return serverClientLang;
  }

  /**
   * Label and value pairs are joined with no separator, in the order key exchange, host key,
   * ciphers, compression, MACs, languages. An empty language result leaves its label followed by
   * nothing.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(labels[3]).append(keyExchange);
    buf.append(labels[0]).append(serverHostKeyFormat);
    buf.append(labels[8]).append(clientServerCipher);
    buf.append(labels[2]).append(serverClientCipher);
    buf.append(labels[4]).append(clientServerCompr);
    buf.append(labels[9]).append(serverClientCompr);
    buf.append(labels[1]).append(clientServerMac);
    buf.append(labels[5]).append(serverClientMac);
    buf.append(labels[6]).append(clientServerLang);
    buf.append(labels[7]).append(serverClientLang);
    return buf.toString();
  }

  /**
   * Every negotiate method below calls the client's list with the server's list as the argument,
   * so swapping the two would change which side's list the search runs on.
   */
  private String negotiateClientServerCipher() {
    return firstCommonName(clientInitMsg.getClientServerEncryptionAlgorithms(),
    serverInitMsg.getClientServerEncryptionAlgorithms());
  }

  private String negotiateServerClientCipher() {
    return firstCommonName(clientInitMsg.getServerClientEncryptionAlgorithms(),
    serverInitMsg.getServerClientEncryptionAlgorithms());
  }

  private String negotiateClientServerCompr() {
    return firstCommonName(clientInitMsg.getClientServerCompressionAlgorithms(),
    serverInitMsg.getClientServerCompressionAlgorithms());
  }

  private String negotiateServerClientCompr() {
    return firstCommonName(clientInitMsg.getServerClientCompressionAlgorithms(),
    serverInitMsg.getServerClientCompressionAlgorithms());
  }
  
  private String negotiateClientServerMac() {
    return firstCommonName(clientInitMsg.getClientServerMacAlgorithms(),
    serverInitMsg.getClientServerMacAlgorithms());
  }

  private String negotiateServerClientMac() {
    return firstCommonName(clientInitMsg.getServerClientMacAlgorithms(),
    serverInitMsg.getServerClientMacAlgorithms());
  }

  private String negotiateKeyExchange() {
    return firstCommonName(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
  }

  private String negotiateServerHostKeyFormat() {
    return firstCommonName(clientInitMsg.getServerHostKeyAlgorithms(),
    serverInitMsg.getServerHostKeyAlgorithms());
  }

  /**
   * A NoSuchElementException turns into an empty string, so having no agreed language does not
   * fail the suite, unlike the other categories.
   */
  private String negotiateClientServerLang() {
    try {
      return firstCommonName(clientInitMsg.getClientServerLnguages(),
      serverInitMsg.getClientServerLnguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  private String negotiateServerClientLang() {
    try {
      return firstCommonName(clientInitMsg.getServerClientLanguages(),
      serverInitMsg.getServerClientLanguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  /**
   * The receiver is always the client's list and the argument the server's; the matching rule
   * itself is defined by SshNameList.
   */
  private String firstCommonName(SshNameList list1, SshNameList list2) {
    return list1.getFirstCommonNameFrom(list2);
  }

  /**
   * Returns the characters of str. When str has fewer than two characters, the first one is also
   * XORed with 31 before decodeString runs.
   */
  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 31;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key picked by its index mod 5, cycling 64, 16, 24, 47, 31. It
   * then interns the result so equal strings share one instance.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i += 1) {
      chars[i] ^= 
        (i % 5 == 0) ? 64 :
          (i % 5 == 1) ? 16 :
            (i % 5 == 2) ? 24 :
              (i % 5 == 3) ? 47 :
                31;
    }
    return new String(chars).intern();
  }
}
