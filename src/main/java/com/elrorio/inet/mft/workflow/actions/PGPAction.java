/*
 * Shared base for PGP workflow actions that resolves key aliases to BouncyCastle keys. Each lookup
 * posts a keystore request through the inherited domain and searches the keystore that comes back,
 * after stripping a type prefix from the alias. Each lookup returns null at once when the alias is
 * not a valid string per StringTools, and the subclasses here hand such nulls on to the factory.
 * Subclasses also share one factory instance and one passphrase array for unlocking secret keys.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.DefaultPgpFactory;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    public static final String SECRET_KEY_PREFIX;
    public static final String PUBLIC_KEY_PREFIX;

    protected static final PgpFactory FACTORY;
    /**
     * One passphrase array, used by subclasses both to open decryption keys and to extract signing
     * keys. Because it is a single shared static array, any change to its contents affects every
     * action.
     */
    protected static final char[] PASSWORD;

    static {
        SECRET_KEY_PREFIX = decodeString(decodeChars(""));
        PUBLIC_KEY_PREFIX = decodeString(decodeChars(""));
        FACTORY = new DefaultPgpFactory();
        PASSWORD = decodeString(decodeChars("")).toCharArray();
    }

    protected PGPAction(String defaultName) {
        super(defaultName);
    }

    protected PGPPublicKey findEncryptionKey(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }

        PgpKeystoreRequest2 request = new PgpKeystoreRequest2();

        // Every find method builds and posts its own request; the alias loses its public or secret
        // prefix before the keystore search.
        return domain.post(request).getKeystore().findEncryptionKey(stripAlias(key));
    }

    protected PGPSecretKeyRing findDecryptionKeys(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }

        PgpKeystoreRequest2 request = new PgpKeystoreRequest2();

        return domain.post(request).getKeystore().findSecretKey(stripAlias(key));
    }

    protected PGPSecretKey findSigningKey(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }

        PgpKeystoreRequest2 request = new PgpKeystoreRequest2();

        PGPSecretKeyRing signingRing = domain.post(request).getKeystore().findSecretKey(stripAlias(key));
        if (signingRing == null) {
            return null;
        }

        // Returns the first key in the ring that BouncyCastle reports as able to sign, and null
        // for a ring with none. When AbstractRemoteAction.fallThroughEnabled is set, only the
        // first key is examined.
        Iterator secretKeys = signingRing.getSecretKeys();
        while (secretKeys.hasNext()) {
            PGPSecretKey secretKey = (PGPSecretKey) secretKeys.next();
            if (secretKey.isSigningKey()) {
                return secretKey;
            }

            if (AbstractRemoteAction.fallThroughEnabled) {
                return null;
            }
        }

        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }

        PgpKeystoreRequest2 request = new PgpKeystoreRequest2();

        return domain.post(request).getKeystore().findPublicKey(stripAlias(key));
    }

    /**
     * Tests the public prefix first and removes at most one prefix. A value made of the public
     * prefix followed by an alias becomes that alias, and a value with neither prefix comes back
     * unchanged.
     */
    protected String stripAlias(String value) {
        return value.startsWith(PUBLIC_KEY_PREFIX) ? 
                value.substring(PUBLIC_KEY_PREFIX.length()) 
                : value.startsWith(SECRET_KEY_PREFIX) 
                    ? value.substring(SECRET_KEY_PREFIX.length()) 
                    : value;
    }

    protected String getUserId(PGPPublicKey publicKey) {
        Iterator userIds = publicKey.getUserIDs();
        // Takes the key's first user ID, or an empty string when the key has none.
        return userIds.hasNext() ? (String) userIds.next() : "";
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 0x63);
        }
        return chars;
    }

    /**
     * Uses the same index-modulo-5 XOR cycle as the other actions, with this class's own five key
     * values.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)
                (chars[i] ^
                    (i % 5 == 0 ? 57 :
                     i % 5 == 1 ? 73 :
                     i % 5 == 2 ? 65 :
                     i % 5 == 3 ? 10 :
                     99));
        }
        return new String(chars).intern();

    }

}
