/*
 * Performs the server half of a Diffie-Hellman key exchange. For each KEXDH_INIT message it checks
 * the client's e value, generates a fresh key pair and derives the shared secret. It then gets the
 * host key pair, its encoded public key and a signature over the exchange hash through requests
 * fired on the connection context. Finally it sends the reply and dispatches
 * KeyExchangeFinishedEvent with the secret and hash. Any failure disconnects with reason code 11,
 * and the init message is marked handled on every path.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.v2.common.KeyExchangeFinishedEvent;
import com.elrorio.inet.ssh.impl.v2.common.TransportOptions;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class ServerDHKeyExchanger extends AbstractDHKeyExchanger implements SshMsgKexdhInit.Handler {

  public ServerDHKeyExchanger(BigInteger modulus, BigInteger generator, String hostKeyName) {
    super(modulus, generator, hostKeyName);
  }

  public void handle(SshMsgKexdhInit msg) {
    ConnectionContext2 context = msg.getContext();
    BigInteger eValue = msg.getEValue();
    // Accepts only 1 < e < modulus. For example, e = 0, e = 1 or e = modulus is rejected before
    // any key is generated, while e = modulus - 1 passes this check.
    if (eValue.compareTo(BigInteger.ONE) <= 0 || eValue.compareTo(modulus) >= 0) {
      logger.log(Level.WARNING, encodedStrings[2], eValue);
      disconnect(context, 11, encodedStrings[2]);

      msg.setHandled();
      return;
    }

    try {
      KeyPair keyPair = generateKeyPair();
      DHPublicKey publicKey = (DHPublicKey) keyPair.getPublic();

      // The secret combines the server's private exponent x with the client's e; the public value
      // y is reused below as f.
      byte[] k = computeSharedSecret(((DHPrivateKey) keyPair.getPrivate()).getX(), eValue);

      KeyPair hostKeys = new GetHostKeysRequest(context).fire().getKeyPair();
      byte[] hostKey = new StorePublicKeyRequest(context, hostKeys.getPublic()).fire().getKeyData();
      // f is the server's y as BigInteger.toByteArray bytes, and e is the raw bytes taken from the
      // message.
      byte[] exchangeHash = computeExchangeHash(context, hostKey, k, publicKey.getY().toByteArray(), msg.getE());
      byte[] signature = new SignDataRequest(context, hostKeys.getPrivate(), exchangeHash).fire().getSignature();

      new SshMsgKexdhReply(context, hostKey, publicKey.getY().toByteArray(), signature).send();
      
      new KeyExchangeFinishedEvent(context, k, exchangeHash, new HashImpl()).dispatch();
    } catch (Throwable t) {
      logFailure(t);
      disconnect(context, 11, encodedStrings[3]);
    } finally {
      msg.setHandled();
    }
  }

  @Override
  protected void bindSessionEvents(ConnectionContext2 context) {
    context.bind(SshMsgKexdhInit.class, this);
  }

  /**
   * Writes the transcript in a fixed order: remote (client) version, local version, remote
   * KEXINIT, local KEXINIT, host key, e, f, then k. Changing the order or the encoding changes the
   * hash, and the signature would then no longer match it. Since this is the server, remote means
   * the client.
   */
  private byte[] computeExchangeHash(ConnectionContext2 context, byte[] hostKeyNames, byte[] k, byte[] f, byte[] e)
    throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Both version strings are converted to bytes with the charset named by encodedStrings[1].
    SshString.writeValue(TransportOptions.getRemoteVersion(context).toString().getBytes(encodedStrings[1]), baos);
    SshString.writeValue(TransportOptions.getLocalVersion(context).toString().getBytes(encodedStrings[1]), baos);
    SshString.writeValue(TransportOptions.getRemoteKexinitMessage(context), baos);
    SshString.writeValue(TransportOptions.getLocalKexinitMessage(context), baos);
    SshString.writeValue(hostKeyNames, baos);

    // output mpints
    SshMpint.writeValue(e, baos);
    SshMpint.writeValue(f, baos);

    // k is appended exactly as computeSharedSecret returned it, with no length prefix added here.
    baos.write(k);

    // A new HashImpl is created for each exchange, and the same hash class is handed to
    // KeyExchangeFinishedEvent.
    Hash h = new HashImpl();
    h.update(baos.toByteArray());

    return h.digest();
  }

  private void logFailure(Throwable t) {
    // The cheap level check returns early so nothing is logged unless FINE is enabled.
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    
    logger.log(Level.FINE, encodedStrings[0], t);
  }

  private static final String[] encodedStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= '/';
    }

    return chars;
  }
  /**
   * Same scheme as the other services: each char is XORed with one of five constants picked by
   * index mod 5, and the resulting string is interned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 0:  ch ^= 'I'; break;
        case 1:  ch ^= 26;  break;
        case 2:  ch ^= 'h'; break;
        case 3:  ch ^= 'N'; break;
        default: ch ^= '/'; break;
      }

      chars[i] = ch;
    }

    return new String(chars).intern();
  }

}
