/*
 * Supplies shared machinery for Diffie-Hellman key exchange services: group parameters, a key-pair
 * generator over the Java cryptography API, shared-secret computation and a hash wrapper.
 * Subclasses pass a base, a modulus and an optional provider name to the constructor, then drive
 * the exchange with generateKeyPair and computeSharedSecret. bind first registers the init and
 * reply message assemblers on a connection and then calls bindSessionEvents, which does nothing
 * here so subclasses can attach their own handlers. The static constants and the assembler array
 * are created once per class load and shared by every instance.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.Digest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexdhInitAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexdhReplyAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class AbstractDHKeyExchanger extends AbstractService implements SocketBinder {

  /**
   * The generator 2, meant to be paired with GROUP_1_MODULUS. Both are public so they can be
   * passed to the constructor.
   */
  public static final BigInteger GROUP_1_BASE;
  public static final BigInteger GROUP_1_MODULUS;

  /**
   * The algorithm name handed to KeyPairGenerator.getInstance in generateKeyPair.
   */
  protected static final String JCE_ALGORITHM;

  /**
   * A single array shared by all instances and passed unchanged on every bind call.
   */
  protected static final SshMsgAssembler[] ASSEMBLERS;

  protected final BigInteger base;
  protected final BigInteger modulus;
  /**
   * The optional JCE provider name; when it is null, generateKeyPair uses the default provider
   * lookup.
   */
  protected final String provider;
  protected final Logger logger;

  private static final String loggerName = decodeString(decodeChars(""));

  //~----------------------------------------------------------------------------------------------

  static {
    JCE_ALGORITHM = decodeString(decodeChars(""));
    GROUP_1_BASE = BigInteger.valueOf(2);
    // The modulus is parsed as a base-16 number, so any non-hex text here would throw
    // NumberFormatException and abort class initialisation.
    GROUP_1_MODULUS = new BigInteger(
      decodeString(decodeChars("")), 16);
    ASSEMBLERS = new SshMsgAssembler[] {
      new SshMsgKexdhInitAssembler(),
      new SshMsgKexdhReplyAssembler()
    };
  }

  //~----------------------------------------------------------------------------------------------
  // Constructors
  //~----------------------------------------------------------------------------------------------

  protected AbstractDHKeyExchanger(BigInteger base, BigInteger modulus, String provider) {
    Assert.notNull(base);
    this.base = base;
    Assert.notNull(modulus);
    this.modulus = modulus;
    this.provider = provider;
    // Logger.getLogger returns the same logger for the same name, so every instance logs through
    // one shared logger.
    this.logger = Logger.getLogger(loggerName);
  }

  //~----------------------------------------------------------------------------------------------
  // Implementation of the superinterface's abstract public methods
  //~----------------------------------------------------------------------------------------------

  public boolean bind(ConnectionContext2 connectionContext) {
    bindMessageAssemblers(connectionContext, ASSEMBLERS);
    bindSessionEvents(connectionContext);
    return true;
  }

  //~----------------------------------------------------------------------------------------------
  // Protected methods
  //~----------------------------------------------------------------------------------------------

  protected void bindSessionEvents(ConnectionContext2 connectionContext) {
  }

  /**
   * Creates and initialises a fresh generator on each call, so no generator state carries over
   * between exchanges.
   */
  protected KeyPair generateKeyPair() {
    try {
      KeyPairGenerator keyPairGenerator = provider != null
        ? KeyPairGenerator.getInstance(JCE_ALGORITHM, provider)
        : KeyPairGenerator.getInstance(JCE_ALGORITHM);
      // DHParameterSpec takes the modulus first and the generator second, which is the reverse of
      // this class's constructor order.
      DHParameterSpec paramSpec = new DHParameterSpec(modulus, base);
      keyPairGenerator.initialize(paramSpec);
      // retry until the public value lies strictly between 1 and the modulus
      while (true) {
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        BigInteger y = ((DHPublicKey)keyPair.getPublic()).getY();
        // For example, with a modulus of 23, a public value of 1 or 23 is rejected and generation
        // repeats, while 5 is accepted.
        if (y.compareTo(BigInteger.ONE) > 0 && y.compareTo(modulus) < 0) {
          return keyPair;
        }
      }
    } catch (Exception e) {
      // An unknown algorithm or provider, invalid parameters, or a public key that is not a
      // DHPublicKey (ClassCastException) all reach callers wrapped in an unchecked
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * The secret is y raised to x modulo the group modulus. Example: with modulus 23, y 5 and x 6,
   * 15625 mod 23 = 8, and toByteArray gives the single byte 0x08. A result of 200 would give 0x00
   * 0xC8, because toByteArray adds a sign byte when the top bit is set.
   */
  protected byte[] computeSharedSecret(BigInteger x, BigInteger y) {
    byte[] sharedSecret = y.modPow(x, modulus).toByteArray();
    ByteArrayOutputStream temp = new ByteArrayOutputStream();
    try {
      // The method returns whatever SshMpint.writeValue writes for these two's-complement bytes,
      // not the raw toByteArray output.
      SshMpint.writeValue(sharedSecret, temp);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return temp.toByteArray();
  }

  //~----------------------------------------------------------------------------------------------
  // Private static methods
  //~----------------------------------------------------------------------------------------------

  private static char[] decodeChars(String str) {
    char[] value = str.toCharArray();
    if (value.length < 2)
      value[0] ^= 51;
    return value;
  }

  /**
   * Character i is XORed in place with the key at i % 5 among 19, 95, 107, 117 and 51, and the
   * result is interned.
   */
  private static String decodeString(char[] value) {
    for (int i = 0, n = value.length; i < n; ++i) {
      value[i] ^= 
        i % 5 == 0 ? 19 : 
        i % 5 == 1 ? 95 : 
        i % 5 == 2 ? 107 : 
        i % 5 == 3 ? 117 : 51;
    }
    return new String(value).intern();
  }

  //~----------------------------------------------------------------------------------------------
  // Inner classes declarations
  //~----------------------------------------------------------------------------------------------

  protected final static class HashImpl implements Hash {

    /**
     * Each HashImpl owns its own Digest, so separate instances never share running state. Every
     * Hash method below forwards its arguments unchanged to this object.
     */
    private final Digest hash;

    //~--------------------------------------------------------------------------------------------
    // Constructors
    //~--------------------------------------------------------------------------------------------

    public HashImpl() {
      this.hash = new Digest();
    }

    //~--------------------------------------------------------------------------------------------
    // Implementation of the superinterface's abstract methods
    //~--------------------------------------------------------------------------------------------

    public int getLength() {
      return hash.getLength();
    }

    public void update(byte octet) {
      hash.update(octet);
    }

    public void update(byte[] octets) {
      hash.update(octets);
    }

    public void update(byte[] octets, int beginIndex, int length) {
      hash.update(octets, beginIndex, length);
    }

    public byte[] digest() {
      return hash.digest();
    }

    public void reset() {
     hash.reset();
    }

    //~--------------------------------------------------------------------------------------------
  }

  //~----------------------------------------------------------------------------------------------
}
