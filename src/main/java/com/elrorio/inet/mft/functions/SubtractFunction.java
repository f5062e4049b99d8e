/*
 * Provides a two-argument expression function that subtracts the second whole number from the
 * first. Both arguments are read through toString and parsed as long. Name, template and help are
 * fixed indexes of the static table s, built at class load through prepare and decipher, and
 * toString returns the name.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class SubtractFunction extends Function {

    private static final String[] s = {
            decipher(prepare("")),
            decipher(prepare("")),
            decipher(prepare("")),
            decipher(prepare(""))
    };

    @Override
    public String getName() {
        return s[0];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(s[2], s[3]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(s[1]);
    }

    @Override
    public Object evaluate(Object[] objects) {
        // The difference wraps on overflow, so Long.MIN_VALUE minus 1 yields Long.MAX_VALUE.
        // Whitespace or a decimal point in either argument makes parseLong throw
        // NumberFormatException, while a leading plus sign is accepted.
        return Long.parseLong(objects[0].toString()) - Long.parseLong(objects[1].toString());
    }

    @Override
    public String toString() {
        // Reports the function by its name wherever it is turned into a string.
        return getName();
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decipher(char[] chars) {
        int length = chars.length;
        // The loop rewrites the array in place, and the String is built only after every position
        // has been processed.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
