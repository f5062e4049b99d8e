/*
 * Pairs a DLP rule with the access level taken from a DataLossPrevention entry and keeps both as
 * public final fields. toString renders them by placing two entries of a static string table
 * before the rule and the access. That table is filled once, when the class loads, by passing each
 * literal through toChars and then decode.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.vfs.DataLossPrevention;

public class DlpAccessEntry {

    public final DlpRule rule;
    public final DataLossPrevention.Access access;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Only the entry's access is kept. The entry itself is not stored.
     */
    public DlpAccessEntry(DlpRule rule, DataLossPrevention.Entry entry) {
        this.rule = rule;
        this.access = entry.getAccess();
    }

    @Override
    public String toString() {
        return strings[0] + rule +
                strings[1] + access +
                '}';
    }

    // Decoding of the encoded string table
    private static char[] toChars(String s) {
        // A string shorter than two characters has its first character XORed with a fixed mask.
        // Longer strings pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so the key
     * sequence repeats every five characters; for example, position 7 gives 7 % 5 = 2 and key 101.
     * The result is interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
