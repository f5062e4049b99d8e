/*
 * Holds a named key entry whose value may be any object, and reports whether that value is a
 * Bouncy Castle PGP public key ring.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class KeyEntry {

    public final String name;
    public final Object value;

    public KeyEntry(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * False for a null value as well as for any other key type, since instanceof rejects null.
     */
    public boolean isPgpKeyRing() {
        return value instanceof PGPPublicKeyRing;
    }

    @Override
    public String toString() {
        // Builds a brace-style description from two fixed fragments, the name in quotes and the
        // value's own toString.
        return strings[0] + name + '\'' +
                strings[1] + value +
                '}';
    }

    private final static String[] strings = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x17;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0  -> 0x4c;
                case 1  -> 0x10;
                case 2  -> 0x52;
                case 3  -> 0x3b;
                default -> 0x17;
            };
        }

        return new String(chars).intern();
    }
}
