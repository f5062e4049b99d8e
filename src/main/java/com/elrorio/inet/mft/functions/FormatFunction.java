/*
 * Defines a function that fills a java.text.MessageFormat pattern. args[0] is the pattern, and the
 * arguments after it become the values for its placeholders. The name, template and help come from
 * a string table that is built when the class loads through xorChars and xorString.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.text.MessageFormat;
import java.util.Map;

@SuppressObfuscation
public class FormatFunction extends Function {

    /**
     * Index roles are fixed by the accessors: 2 is the name, 0 and 1 are the template key and
     * value, and 3 feeds Resources, so reordering entries swaps those roles.
     */
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[0], strings[1]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[3]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // With a single argument the value array is empty, and MessageFormat then writes
        // placeholders such as {0} unchanged. Otherwise ArrayTools.copy fills an array of
        // args.length - 1 slots starting from index 1.
        Object subArgs[] = args.length > 1? ArrayTools.copy(args, 1, new Object[args.length - 1]): new Object[0];
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the pattern
        // must be written twice, and a malformed pattern throws IllegalArgumentException.
        return MessageFormat.format(args[0].toString(), subArgs);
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
        chrs[0] = (char) (chrs[0] ^ 62);
        return chrs;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String xorString(char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 62;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
