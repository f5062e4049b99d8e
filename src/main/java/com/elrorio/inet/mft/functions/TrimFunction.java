/*
 * Defines a function whose name, single template pair and help resources all come from the static
 * strings table. Evaluating it returns the first argument's string form with leading and trailing
 * characters up to the space character removed, as String.trim does.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

/**
 * Strips leading and trailing white space from an argument.
 */
@SuppressObfuscation
public class TrimFunction extends Function {

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                                             decodeString(decodeChars(""))};

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Map<String, String> getTemplates() {
        // The template map is built from the pair strings[1] to strings[2].
        return CollectionTools.map(Pair.pair(strings[1], strings[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[3]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // Only args[0] is read and any extra arguments are ignored. An empty array throws
        // ArrayIndexOutOfBoundsException and a null first argument throws NullPointerException.
        return args[0].toString().trim();
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 13;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++)
            c[i] ^= new char[]{7, 76, 35, 20, 13}[i % 5];
        return new String(c).intern();
    }
}
