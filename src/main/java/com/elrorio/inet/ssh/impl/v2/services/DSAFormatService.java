/*
 * Lets a connection use DSA keys and signatures in the SSH wire format by converting between Java
 * security objects and SSH byte blobs. It binds one instance to a connection context for five
 * request types. A public key is written as a name string followed by the mpints p, q, g and y,
 * and is read back in the same order through a KeyFactory. The JCA Signature engine produces a DER
 * SEQUENCE of two INTEGERs, which signing repacks as fixed 20-byte r and s fields. Restoring and
 * verifying turn that layout back into DER with convertToDer. Handlers return without answering
 * when the key is not DSA or the algorithm does not match, and they log failures at WARNING
 * instead of throwing.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSAFormatService implements DataEventHandler, StorePublicKeyRequest.Handler,
    RestorePublicKeyRequest.Handler, SignDataRequest.Handler, RestoreSignatureRequest.Handler,
    VerifySignatureRequest.Handler {

  /**
   * Set in the static block. It is written as the leading name of every key and signature blob and
   * compared against on each restore.
   */
  private static final String algorithmName;
  private static final String keyFactoryAlgorithm;
  private static final String signatureAlgorithm;
  /**
   * r and s each take exactly 20 bytes in the SSH signature blob, so the blob's payload is always
   * 40 bytes.
   */
  private static final int rComponentLength = 20;
  private static final int sComponentLength = 20;

  /**
   * An empty value makes signing and verifying use the default provider search; any other value
   * names the JCA provider. The constructor rejects null.
   */
  private final String providerName;
  private final Logger logger;

  static {
    // Holds seven entries: index 1 is passed as the second argument to every name-string read and
    // write, index 2 is an assertion message, index 5 is the logger name and the rest are log
    // messages.
    String[] lookups = new String[7];

    int index = 0;
    algorithmName = decodeChars(toXorChars(""));
    signatureAlgorithm = decodeChars(toXorChars(""));
    keyFactoryAlgorithm = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index++] = decodeChars(toXorChars(""));
    lookups[index] = decodeChars(toXorChars(""));

    // The field is declared without an initializer at the end of the class, so this is its only
    // assignment, and it runs before any constructor reads index 5.
    lookupStrings = lookups;
  }

  public DSAFormatService(String providerName) {
    super();

    Assert.notNull(providerName);
    this.providerName = providerName;

    logger = Logger.getLogger(lookupStrings[5]);
  }

  /**
   * The event payload is the connection context; all five request types must be bound here before
   * any of them is fired on that context.
   */
  public void handle(ResultEvent resultEvent) {
    ConnectionContext2 connectionContext = resultEvent.getPayload();
    connectionContext.bind(StorePublicKeyRequest.class, this);
    connectionContext.bind(RestorePublicKeyRequest.class, this);
    connectionContext.bind(SignDataRequest.class, this);
    connectionContext.bind(RestoreSignatureRequest.class, this);
    connectionContext.bind(VerifySignatureRequest.class, this);
  }

  public void handle(StorePublicKeyRequest request) {
    PublicKey publicKey = request.getPublicKey();
    // A non-DSA key leaves the request without key data.
    if (!(publicKey instanceof DSAPublicKey)) {
      return;
    }

    DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKey;
    DSAParams dsaParams = dsaPublicKey.getParams();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      // The field order (name, p, q, g, y) must match the read order in the
      // RestorePublicKeyRequest handler. toByteArray gives signed big-endian bytes, so a value
      // such as 200 becomes {0x00, 0xC8}.
      SshString.writeValue(algorithmName, lookupStrings[1], baos);
      SshMpint.writeValue(dsaParams.getP().toByteArray(), baos);
      SshMpint.writeValue(dsaParams.getQ().toByteArray(), baos);
      SshMpint.writeValue(dsaParams.getG().toByteArray(), baos);
      SshMpint.writeValue(dsaPublicKey.getY().toByteArray(), baos);

      // Key data is set only after every field is written; any exception leaves the request unset
      // and is only logged.
      request.setKeyData(baos.toByteArray());
    } catch (Throwable e) {
      logger.log(Level.WARNING, lookupStrings[6], e);
    }
  }

  public void handle(RestorePublicKeyRequest request) {
    // Requests for other algorithms are left for other handlers, and no key is set.
    if (!algorithmName.equals(request.getAlgorithm())) {
      return;
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(request.getKeyData());

    try {
      // The name embedded in the blob must also match; a failed assertion is caught below and
      // logged.
      Assert.isTrue(SshString.readValue(bais, lookupStrings[1]).equals(algorithmName), lookupStrings[2]);

      // new BigInteger(byte[]) reads two's complement, the inverse of toByteArray used when
      // storing.
      BigInteger p = new BigInteger(SshMpint.readValue(bais));
      BigInteger q = new BigInteger(SshMpint.readValue(bais));
      BigInteger g = new BigInteger(SshMpint.readValue(bais));
      BigInteger y = new BigInteger(SshMpint.readValue(bais));

      DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
      // The key factory is always looked up without providerName, unlike the Signature instances.
      KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);

      request.setPublicKey(keyFactory.generatePublic(keySpec));
    } catch (Throwable e) {
      logger.log(Level.WARNING, lookupStrings[3], e);
    }
  }

  public void handle(SignDataRequest request) {
    PrivateKey privateKey = request.getPrivateKey();
    if (!(privateKey instanceof DSAPrivateKey)) {
      return;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      Signature signature;
      // An empty provider name falls back to the default provider lookup.
      if (providerName.length() > 0) {
        signature = Signature.getInstance(signatureAlgorithm, providerName);
      } else {
        signature = Signature.getInstance(signatureAlgorithm);
      }

      signature.initSign(privateKey);
      signature.update(request.getData());

      byte[] rawSignature = signature.sign();

      // Extract r and s from the DER encoded signature into fixed-size fields
      int offset = 0;
      // The DER layout is 0x30 len 0x02 rlen r 0x02 slen s with single-byte lengths, so byte 3 is
      // r's length and r starts at byte 4.
      int length = rawSignature[offset + 3];
      // A 21-byte r with a 0x00 sign byte is trimmed to its last 20 bytes; a 19-byte r is
      // right-aligned behind one zero byte.
      byte[] rComponent = toFixedLength(rawSignature, offset + 4, length, rComponentLength);

      // s starts at 4 + rlen + 2 (its tag and length byte), which is rlen + 6. For rlen 21, s's
      // length is at byte 26 and s starts at byte 27.
      offset += length + 6;
      length = rawSignature[offset - 1];
      byte[] sComponent = toFixedLength(rawSignature, offset, length, sComponentLength);

      // Concatenates r then s into the 40-byte payload that convertToDer later splits at offset
      // 20.
      byte[] signatureRaw = new byte[rComponent.length + sComponent.length];
      System.arraycopy(rComponent, 0, signatureRaw, 0, rComponent.length);
      System.arraycopy(sComponent, 0, signatureRaw, rComponent.length, sComponent.length);

      // The signature blob is the name string followed by one string holding r||s.
      SshString.writeValue(algorithmName, lookupStrings[1], baos);
      SshString.writeValue(signatureRaw, baos);

      request.setSignature(baos.toByteArray());
    } catch (Throwable e) {
      logger.log(Level.WARNING, lookupStrings[0], e);
    }
  }

  /**
   * Exceptions from convertToDer arrive wrapped in a RuntimeException and are logged, leaving the
   * signature unset.
   */
  public void handle(RestoreSignatureRequest request) {
    try {
      request.setSignature(convertToDer(request.getRawData()));
    } catch (Throwable e) {
      logger.log(Level.WARNING, lookupStrings[0], e);
    }
  }

  /**
   * Only a successful verify marks the request handled; a false result or an exception leaves it
   * unhandled, and the exception is logged.
   */
  public void handle(VerifySignatureRequest request) {
    PublicKey publicKey = request.getPublicKey();
    if (!(publicKey instanceof DSAPublicKey)) {
      return;
    }

    try {
      Signature signature;
      if (providerName.length() > 0) {
        signature = Signature.getInstance(signatureAlgorithm, providerName);
      } else {
        signature = Signature.getInstance(signatureAlgorithm);
      }

      signature.initVerify(publicKey);
      signature.update(request.getData());

      if (signature.verify(convertToDer(request.getRawSignature()))) {
        request.setHandled();
      }
    } catch (Throwable e) {
      logger.log(Level.WARNING, lookupStrings[4], e);
    }
  }

  // Converts an SSH signature blob (r and s as fixed 20-byte fields) into a DER SEQUENCE of two INTEGERs
  private byte[] convertToDer(byte[] rawSignature) {
    ByteArrayInputStream bais = new ByteArrayInputStream(rawSignature);

    try {
      // The first string must be the same name that signing writes.
      Assert.isTrue(SshString.readValue(bais, lookupStrings[1]).equals(algorithmName), lookupStrings[2]);

      // The second string holds r at offset 0 and s at offset 20, each 20 bytes long.
      byte[] bytes = SshString.readValue(bais);

      // Each half becomes minimal INTEGER content: leading zeros are stripped, and a 0x00 is
      // prepended when the high bit is set.
      byte[] rSigData = toMpintBytes(bytes, 0, rComponentLength);
      byte[] sSigData = toMpintBytes(bytes, rComponentLength, sComponentLength);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      // 0x30 is the SEQUENCE tag; its length adds 4 for the two INTEGER tag and length pairs. For
      // example, a 21-byte r and a 20-byte s give 45, and the maximum of 21 + 21 + 4 = 46 fits in
      // a single length byte.
      baos.write(0x30);
      baos.write(rSigData.length + sSigData.length + 4);

      // 0x02 is the INTEGER tag, used for both r and s.
      baos.write(0x02);
      baos.write(rSigData.length);
      baos.write(rSigData);

      baos.write(0x02);
      baos.write(sSigData.length);
      baos.write(sSigData);

      return baos.toByteArray();
    } catch (Exception e) {
      // Callers catch Throwable, so the wrapped exception ends up in their warning log.
      throw new RuntimeException(e);
    }
  }

  /**
   * Skips zero bytes, then copies the rest. Because a Java byte is signed, a first byte of 0x80 or
   * higher is negative and gets one extra leading 0x00. For example, {0x00, 0x00, 0x85, ...} with
   * size 20 gives 18 bytes copied into a 19-byte array starting 0x00, 0x85.
   */
  private byte[] toMpintBytes(byte[] sigBytes, int offset, int size) {
    int idx = offset;
    int length = size;
    while (length > 0 && 0 == sigBytes[idx]) {
      ++idx;
      --length;
    }

    int rSigDataLength = sigBytes[idx] > 0 ? length : length + 1;
    int netOverhead = sigBytes[idx] > 0 ? 0 : 1;

    byte[] rSigData = new byte[rSigDataLength];
    System.arraycopy(sigBytes, idx, rSigData, netOverhead, length);
    return rSigData;
  }

  /**
   * Drops leading bytes until length is at most reqLength, then copies right-aligned into a
   * zero-filled array. A length of 21 skips one byte; a length of 19 lands at index 1.
   */
  private byte[] toFixedLength(byte[] data, int offset, int length, int reqLength) {
    while (length > reqLength) {
      ++offset;
      --length;
    }

    byte[] result = new byte[reqLength];
    System.arraycopy(data, offset, result, reqLength - length, length);
    return result;
  }

  /**
   * Only an array shorter than 2 has its first char XORed with 0x2c; longer arrays are returned
   * unchanged for decodeChars.
   */
  private static char[] toXorChars(String raw) {
    char[] data = raw.toCharArray();

    if (data.length < 2) {
      data[0] = (char) (data[0] ^ 0x2c);
    }

    return data;
  }

  /**
   * XORs each char in place with one of five masks chosen by i % 5, so the input array is
   * overwritten. The result is interned.
   */
  private static String decodeChars(char[] data) {
    char[] result = data;
    int keyIndex = 0;
    for (int i = 0, length = data.length; i < length; i++) {
      keyIndex = i % 5;
      char encrypted = data[i];
      switch (keyIndex) {
      case 0:
        result[i] = (char) (encrypted ^ 0x5e);
        break;
      case 1:
        result[i] = (char) (encrypted ^ 0x08);
        break;
      case 2:
        result[i] = (char) (encrypted ^ 0x11);
        break;
      case 3:
        result[i] = (char) (encrypted ^ 0x39);
        break;
      default:
        result[i] = (char) (encrypted ^ 0x2c);
      }
    }

    return new String(result).intern();
  }

  /**
   * Declared after the static block that fills it.
   */
  private static final String[] lookupStrings;
}
