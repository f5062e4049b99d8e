/*
 * Pairs a KeyProvider with an on/off switch for encryption. The two-argument constructor and
 * setKeyProvider reject a null provider, but the no-argument constructor leaves it null until it
 * is set. toString prints both values after labels from a strings array built at class load.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class PgpEncryption {
	
    /**
     * Raw type, so the provider's handler type is not checked here.
     */
    private KeyProvider keyProvider;
    private boolean enabled;

    public PgpEncryption(KeyProvider keyProvider, boolean enabled) {
        Assert.notNull(keyProvider);
        this.keyProvider = keyProvider;
        this.enabled = enabled;
    }

    /**
     * Leaves keyProvider null and enabled false.
     */
    public PgpEncryption() {
    }

    public KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        Assert.notNull(keyProvider);        
        this.keyProvider = keyProvider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean encryptionEnabled) {
        this.enabled = encryptionEnabled;
    }

    public String toString() {
        // Embeds the provider's own toString, or "null" while it is unset.
        return strings[0] + keyProvider +
                strings[1] + enabled + '}';
    }

    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")), decode(toChars(""))
        };
    }

    /**
     * Only a one-character input is altered, XORed with 0x0027.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0027;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x003f;
                    break;
                case 1:
                    chars[i] ^= 0x0031;
                    break;
                case 2:
                    chars[i] ^= 0x0017;
                    break;
                case 3:
                    chars[i] ^= 0x0025;
                    break;
                default:
                    chars[i] ^= 0x0027;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
