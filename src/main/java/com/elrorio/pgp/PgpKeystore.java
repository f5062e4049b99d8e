package com.elrorio.pgp;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Stores the set of private (secret) and public keys used for encryption and authentication using PGP public key cryptography.
 */
@SuppressObfuscation
public class PgpKeystore {

    private Map<String, PGPPublicKeyRing> publicKeys;
    private Map<String, PGPSecretKeyRing> secretKeys;


    /**
     * Creates a new instance of PgpKeystore initialized with the specified PGP public and secret keys.
     *
     * @param publicKeys public keys to store in keystore, never {@code null}
     * @param secretKeys secret keys to store in keystore, never {@code null}
     */
    public PgpKeystore(Map<String, PGPPublicKeyRing> publicKeys, Map<String, PGPSecretKeyRing> secretKeys) {
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(secretKeys);
        this.secretKeys = secretKeys;
    }

    /**
     * Creates a new instance of PgpKeystore initialized with no PGP public or secret keys.
     */
    public PgpKeystore() {
        this(new HashMap<String, PGPPublicKeyRing>(),
             new HashMap<String, PGPSecretKeyRing>());
    }


    /**
     * Returns the PGP public keys stored in this keystore, indexed by alias.
     *
     * @return the PGP public keys stored in this keystore, indexed by alias
     */
    public Map<String, PGPPublicKeyRing> getPublicKeys() {
        return publicKeys;
    }

    /**
     * Sets the public keys to be stored in this keystore.
     *
     * @param publicKeys the public keys to be stored in this keystore, never {@code null}
     */
    public void setPublicKeys(Map<String, PGPPublicKeyRing> publicKeys) {
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
    }

    /**
     * Returns the PGP secret keys stored in this keystore, indexed by alias.
     *
     * @return the PGP secret keys stored in this keystore, indexed by alias
     */
    public Map<String, PGPSecretKeyRing> getSecretKeys() {
        return secretKeys;
    }

    /**
     * Sets the secret keys to be stored in this keystore.
     *
     * @param secretKeys the secret keys to be stored in this keystore, never {@code null}
     */
    public void setSecretKeys(Map<String, PGPSecretKeyRing> secretKeys) {
        Assert.notNull(secretKeys);
        this.secretKeys = secretKeys;
    }


    /**
     * Retrieves the aliases of all public keys in this keystore.
     *
     * @return the aliases of all public keys in this keystore
     */
    public String[] getPublicAliases() {
        final Set<String> set = publicKeys.keySet();
        return set.toArray(new String[set.size()]);
    }

    /**
     * Retrieves the aliases of all secret keys in this keystore.
     *
     * @return the aliases of all secret keys in this keystore
     */
    public String[] getSecretAliases() {
        final Set<String> set = secretKeys.keySet();
        return set.toArray(new String[set.size()]);
    }


    /**
     * Adds the given public key to the keystore.
     *
     * @param alias     the alias or friendly identifier to associate with the key, never {@code null} or empty
     * @param publicKey the PGP public key to add, never {@code null}
     */
    public void add(String alias, PGPPublicKeyRing publicKey) {
        Assert.isValidString(alias);
        Assert.notNull(publicKey);

        publicKeys.put(alias, publicKey);
    }

    /**
     * Adds the given private key to the keystore.
     *
     * @param alias     the alias or friendly identifier to associate with the key, never {@code null} or empty
     * @param secretKey the PGP private key to add, never {@code null}
     */
    public void add(String alias, PGPSecretKeyRing secretKey) {
        Assert.isValidString(alias);
        Assert.notNull(secretKey);

        secretKeys.put(alias, secretKey);
    }

    /**
     * Finds the public key for the specified alias.
     * If no public key with the alias has been added to this keystore, but the associated secret key exists the associated public key is used.
     *
     * @param alias the alias or friendly identifier, never {@code null}
     * @return the public key associated with the alias, or {@code null} if keystore does not contain key
     */
    public PGPPublicKeyRing findPublicKey(String alias) {
        final PGPPublicKeyRing publicKey = publicKeys.get(alias);
        if (publicKey != null) {
            return publicKey;
        } else {
            final PGPSecretKeyRing key = findSecretKey(alias);
            if (key == null) {
                return null;
            } else {
                // extract public key from private key
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    key.getPublicKey().encode(out);
                    return new PGPPublicKeyRing(out.toByteArray());
                } catch (IOException e) {
                    // won't happen since ByteArrayOutputStream
                    Logger.getLogger(decodeString(decodeChars(""))).log(Level.WARNING, decodeString(decodeChars("")), e);
                    return null;
                }
            }
        }
    }

    /**
     * Finds the public key for the specified alias suitable for encryption. The method operates as follows:
     * <ul>
     *  <li>Iterate through each  public key (OpenPGP allows for a signing key that contains encryption sub-keys).  If {@link PGPPublicKey#isEncryptionKey()} method
     *  is encryption key (as opposed to a signing key), return that key.</li>
     *  <li>If no suitable public key with the alias has been added to this keystore, but the associated secret key exists the associated public key is used.</li>
     * </ul>
     *
     * @param alias the alias or friendly identifier, never {@code null}
     * @return the public key associated with the alias, or {@code null} if keystore does not contain key
     */
    public PGPPublicKey findEncryptionKey(String alias) {
        // first try with public keys
        final PGPPublicKeyRing publicKeyRing = publicKeys.get(alias);
        if (publicKeyRing != null) {
            final Iterator<PGPPublicKey> keys = publicKeyRing.getPublicKeys();
            while (keys.hasNext()) {
                final PGPPublicKey key = keys.next();
                if (key.isEncryptionKey()) {
                    return key;
                }
            }
        }

        // found no suitable key from public keystore so try extracting from secret keys
        final PGPSecretKeyRing key = findSecretKey(alias);
        if (key == null) {
            return null;
        } else {
            final Iterator<PGPSecretKey> secrets = key.getSecretKeys();
            while (secrets.hasNext()) {
                final PGPSecretKey secret = secrets.next();
                if (secret.getPublicKey().isEncryptionKey()) {
                    return secret.getPublicKey();
                }
            }
        }

        return null;
    }

    /**
     * Finds the private key for the specified alias.
     *
     * @param alias the alias or friendly identifier, never {@code null}
     * @return the secret key associated with the alias, or {@code null} if keystore does not contain key
     */
    public PGPSecretKeyRing findSecretKey(String alias) {
        return secretKeys.get(alias);
    }

    /**
     * Finds just the signing key portion of the private key for the specified alias. The method operates as follows:
     * <ul>
     *  <li>Iterate through each secret key looking for first with {@link PGPSecretKey#isSigningKey()}.  It is possible 
     *  secret keys contain both an encryption key and a signing key, but OpenPGP is flexible in that an encryption key may
     *  optionally also be used to sign.</li>
     *  <li>Return first found signing key.</li>
     * </ul>
     *
     * @param alias the alias or friendly identifier, never {@code null}
     * @return the private signing key associated with the alias, or {@code null} if keystore does not contain key
     */
    public PGPSecretKey findSigningKey(String alias) {
        final PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
        if (secretKeyRing == null) {
            return null;
        } else {
            final Iterator<PGPSecretKey> keys = secretKeyRing.getSecretKeys();
            while (keys.hasNext()) {
                final PGPSecretKey key = keys.next();
                if (key.isSigningKey()) {
                    return key;
                }
            }
        }

        // no signing key in the ring
        return null;
    }

    @Override
    public String toString() {
        return decodeString(decodeChars("")) + ArrayTools.toString(getPublicAliases()) +
               decodeString(decodeChars("")) + ArrayTools.toString(getSecretAliases()) + '}';
    }

    /**
     * Ciphered data decoding
     */

    private static char[] decodeChars(String encodedChars) {
        char[] toDecodeChars = encodedChars.toCharArray();
        if (toDecodeChars.length < 2) {
            toDecodeChars[0] ^= (char)90;
        }
        return toDecodeChars;
    }

    private static String decodeString(char[] toDecodeChars) {
        for (int i = 0, c = toDecodeChars.length; i < c; i++) {
            int key = 90;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 91;
                    break;
            }
            toDecodeChars[i] = (char)(toDecodeChars[i] ^ (char)key);
        }
        return new String(toDecodeChars).intern();
    }
}
