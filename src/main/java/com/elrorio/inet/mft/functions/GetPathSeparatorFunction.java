/*
 * Expression function with no dependencies that returns the host JVM's file name separator,
 * File.separator, and ignores any arguments. Its name, template map and help resource come from a
 * static string table built at class load by toChars and then decode, which XOR chars against
 * constants of their own.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.io.File;
import java.util.Map;

@SuppressObfuscation
public class GetPathSeparatorFunction extends Function {

    private static final String[] strings = {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
    };

    @Override
    public String getName() {

        return strings[2];
    }

    @Override
    public Map<String, String> getTemplates() {

        return CollectionTools.map(Pair.pair(strings[1], strings[0]));
    }

    @Override
    public Resources getHelp() {

        return new Resources( strings[3]);
    }

    @Override
    public Object evaluate(Object[] arguments) {

        // Arguments are never read, so any count, including zero, is accepted; the result is "/"
        // on Unix-like systems and "\" on Windows.
        return File.separator;
    }

    /**
     * Only a one-character input is altered, by XOR with the same constant that decode applies at
     * positions 4, 9, 14 and so on.
     */
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 66;
        }
        return chars;
    }

    /**
     * Each char at index i is XORed with the constant picked by i mod 5, so index 7 uses the third
     * key; the caller's array is changed in place before being turned into an interned String.
     */
    private static String decode(char[] strings) {
        final char[] chars = strings;
        for (int length = chars.length, i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
