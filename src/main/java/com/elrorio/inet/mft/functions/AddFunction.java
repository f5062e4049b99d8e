/*
 * Defines an arithmetic function that adds two integers given as text. evaluate parses args[0] and
 * args[1] as long values and returns their sum. getName, getTemplates and getHelp return fixed
 * strings from a table that is built once when the class loads, with each entry passed through
 * xorChars and then xorString.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class AddFunction extends Function {

    /**
     * Index roles are fixed by the accessors below: 3 is the name, 2 and 1 are the key and value
     * of the single template entry, and 0 feeds Resources, so reordering entries swaps those
     * roles.
     */
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[2], strings[1]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[0]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // Both values go through toString and Long.parseLong, so non-numeric text throws
        // NumberFormatException, a sum beyond the long range wraps around, and only the first two
        // arguments are read; for example "40" and "2" give 42L.
        return Long.parseLong(args[0].toString()) + Long.parseLong(args[1].toString());
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] xorChars(String s) {
        char[] chrs = s.toCharArray();
        if (1 < chrs.length) {
            return chrs;
        }
        chrs[0] = (char) (chrs[0] ^ 124);
        return chrs;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, so positions 0 and 5 share a
     * key, and the result is interned.
     */
    private static String xorString(char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 124;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
