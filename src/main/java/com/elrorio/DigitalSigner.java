/*
 * Signs and verifies byte arrays through the java.security Signature API, using one algorithm name
 * and a key pair. The name is either passed in or chosen from the public key's algorithm. Each
 * sign or verify call builds its own Signature object, so calls share no signature state.
 * Provider, key or signature failures are rethrown as IllegalStateException carrying only the
 * original message.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class DigitalSigner implements DigitalSign{

  /**
   * Checked by Assert.isValidString before it is stored, and passed to Signature.getInstance on
   * every call.
   */
  private final String algorithm;
  private final PublicKey publicKey;
  private final PrivateKey privateKey;

  public DigitalSigner(String algorithm, PublicKey publicKey, PrivateKey privateKey){

    Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  public DigitalSigner(PublicKey publicKey, PrivateKey privateKey){

    // Chooses defaultAlgorithm when the public key's algorithm equals keyAlgorithmName, ignoring
    // case, and fallbackAlgorithm otherwise. publicKey must be non-null because its algorithm is
    // read before the delegated constructor runs.
    this(publicKey.getAlgorithm().equalsIgnoreCase(keyAlgorithmName) ? defaultAlgorithm : fallbackAlgorithm, publicKey, privateKey);
  }

  public DigitalSigner(KeyPair keyPair){
    this(keyPair.getPublic(), keyPair.getPrivate());
  }

  public byte[] sign(byte[] message){

    Assert.notNull(message);

    try {
      // Signature objects are stateful, so a fresh instance per call keeps concurrent or
      // interleaved sign and verify calls apart.
      Signature signature = Signature.getInstance(algorithm);
      signature.initSign(privateKey);
      signature.update(message);
      return signature.sign();
    } catch (Exception e){
      // Only the message is kept, so the original exception's type and stack trace are lost to the
      // caller.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public boolean verify(byte[] message, byte[] signed){

    Assert.notNull(message);
    Assert.notNull(signed);

    try {
      Signature signature = Signature.getInstance(algorithm);
      signature.initVerify(publicKey);
      signature.update(message);
      // Returns false when a well-formed signature does not match. Malformed signature bytes raise
      // SignatureException, which reaches the caller as IllegalStateException.
      return signature.verify(signed);
    } catch (Exception e){
      throw new IllegalStateException(e.getMessage());
    }
  }

  private static final String keyAlgorithmName = decodeXor(
      toXorChars(""));
  private static final String defaultAlgorithm = decodeXor(
      toXorChars(""));
  private static final String fallbackAlgorithm = decodeXor(
      toXorChars(""));

  /**
   * XORs each char with a key chosen by its index modulo 5 (69, 4, 21, 76, 108, repeating), then
   * interns the result.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 108;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?69:offset);
      offset = (((index % 5)==1)?4:offset);
      offset = (((index % 5)==2)?21:offset);
      offset = (((index % 5)==3)?76:offset);
      offset = (((index % 5)==4)?108:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 108);
    }
    return chars;
  }

}
