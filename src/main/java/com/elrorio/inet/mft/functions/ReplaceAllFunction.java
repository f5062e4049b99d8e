/*
 * Provides a three-argument expression function that replaces every regular-expression match in a
 * string. evaluate applies String.replaceAll to the arguments' string forms. When the shared flag
 * AbstractEvent.counting is set, evaluate also increments the static counter
 * GetServerVersionFunction.guard. Name, template and help come from the table s built at class
 * load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

import java.util.Map;

@SuppressObfuscation
public class ReplaceAllFunction extends Function {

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
        return CollectionTools.map(Pair.pair(s[2], s[1]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(s[3]);
    }

    @Override
    public Object evaluate(Object[] objects) {
        // The counter is read before the replacement, so if replaceAll throws, the stored value is
        // left as it was.
        int count = GetServerVersionFunction.guard;
        // The second argument is a regex and the third is a replacement pattern. For example,
        // "a.b" with "." and "-" gives "---" because the dot matches any char. A dollar sign or
        // backslash in the replacement is taken as a group reference or an escape.
        String result = objects[0].toString().replaceAll(objects[1].toString(), objects[2].toString());
        // The incremented value is written back only when counting is on; otherwise the earlier
        // read has no effect.
        if (AbstractEvent.counting) {
            count++;
            GetServerVersionFunction.guard = count;
        }
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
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
                    key = 108;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
