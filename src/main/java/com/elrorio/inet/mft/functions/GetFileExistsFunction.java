/*
 * Defines a function that reports, as a Boolean, whether the file-system path given in args[0]
 * exists. The name, template and help come from a string table that is built when the class loads
 * through xorChars and xorString. Unlike the other functions shown here, it keeps the toString it
 * inherits.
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
public class GetFileExistsFunction extends Function {

    /**
     * Index roles are fixed by the accessors: 1 is the name, 2 and 3 are the template key and
     * value, and 0 feeds Resources, so reordering entries swaps those roles.
     */
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[2], strings[3]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[0]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // A relative path is resolved against the working directory of the process.
        try {
            return new File(args[0].toString()).exists();
        } catch (Throwable e) {
            return false;
        }
    }

    private static char[] xorChars(String s) {
        char[] chrs = s.toCharArray();
        if (1 < chrs.length) {
            return chrs;
        }
        chrs[0] = (char) (chrs[0] ^ 10);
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
                    key = 41;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 10;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
