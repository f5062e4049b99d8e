/*
 * Defines a function that returns the size in bytes of the file named by args[0]. The name,
 * template and help come from a string table that is built when the class loads through xorChars
 * and xorString. A relative path is resolved against the working directory of the process.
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
public class GetFileSizeFunction extends Function {

    /**
     * Index roles are fixed by the accessors: 3 is the name, 0 and 1 are the template key and
     * value, and 2 feeds Resources, so reordering entries swaps those roles.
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
        return CollectionTools.map(Pair.pair(strings[0], strings[1]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[2]);
    }

    @Override
    public Object evaluate(Object[] args) {
        try {
            // File.length returns 0L for a path that does not exist and an unspecified value for a
            // directory, so a result of zero does not by itself mean an empty file.
            return (((long) new File(args[0].toString()).length()));
        } catch (Throwable e) {
            // Any Throwable, such as a missing or null argument or a SecurityException, yields
            // zero instead of being passed on.
            return 0;
        }
    }

    private static char[] xorChars(String s) {
        char[] chrs = s.toCharArray();
        if (1 < chrs.length) {
            return chrs;
        }
        chrs[0] = (char) (chrs[0] ^ 31);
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
                    key = 32;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 31;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
