/*
 * Provides an expression function that takes a string and a zero-based start index, with an
 * optional end index. evaluate tells the two forms apart by the length of the argument array. The
 * template map has two entries, keyed by table indexes 4 and 2, that share the value at index 3.
 * All strings come from the table s, decoded at class load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class SubstringFunction extends Function {

    /**
     * This table has five entries, one more than its siblings, because the second template needs
     * its own key.
     */
    private static final String[] s = {
            decipher(prepare("")),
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
        return CollectionTools.map(Pair.pair(s[4], s[3]),
                Pair.pair(s[2], s[3]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(s[1]);
    }

    @Override
    public Object evaluate(Object[] objects) {
        String src = objects[0].toString();
        // The start index is parsed before the argument count is checked, so a call with a single
        // argument throws here.
        int start = Integer.parseInt(objects[1].toString());
        // With exactly two arguments, the open-ended form is used. Any longer array reads
        // objects[2] as the end and ignores the rest. The end is exclusive, so "hello" with 1
        // gives "ello", and with 1 and 3 gives "el". A negative start, an end past the length, or
        // a start beyond the end throws StringIndexOutOfBoundsException.
        return (objects.length == 2 ?
                src.substring(start) :
                src.substring(start, Integer.parseInt(objects[2].toString())));
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decipher(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
