/*
 * Expression function that returns the position of the last occurrence of the second argument's
 * text within the first argument's text. It calls String.lastIndexOf on both arguments' toString
 * values. The name, template map and help resource come from a static string table filled at class
 * load by toChars and then decode.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class LastIndexOfFunction extends Function{

    private static final String[] strings = {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
    };


    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[3],  strings[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources( strings[1]);
    }

    @Override
    public Object evaluate(Object[] arguments) {
        // "banana" with "an" gives 3, absent text gives -1, and an empty search string gives the
        // first text's length, 6 for "banana". Missing or null arguments throw straight out of
        // evaluate.
        return arguments[0].toString().lastIndexOf(arguments[1].toString());
    }

    /**
     * Only a one-character input changes, XORed with the same constant decode uses as its fifth
     * key.
     */
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 65;
        }
        return chars;
    }

    /**
     * Char i is XORed with the key for i mod 5, so char 8 uses the fourth key; the caller's array
     * is changed in place before the interned String is built.
     */
    private static String decode(char[] strings) {
        final char[] chars = strings;
        for (int length = chars.length, i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
