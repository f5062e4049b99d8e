/*
 * Renders a lock Depth as a depth element by mapping each of the three known constants to its
 * text. Any other constant falls to the default branch and throws IllegalArgumentException naming
 * it.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;

public class DepthElement extends XmlElement {

    private static final String[] strings;

    /**
     * Zero and One return literal text, while Infinity takes strings[0]; a null depth throws
     * NullPointerException at the switch itself.
     */
    private static String valueOf(Depth depth) {
        switch (depth) {
            case Zero:
                return "";
            case One:
                return "";
            case Infinity:
                return strings[0];
            default:
                throw new IllegalArgumentException(depth.name());
        }
    }

    /**
     * valueOf runs while the arguments for super are evaluated, so an unsupported depth makes
     * construction fail before any element exists.
     */
    public DepthElement(Depth depth) {
        super(strings[1], valueOf(depth));
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x60;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x76;
                case 1 -> 0x1d;
                case 2 -> 0x49;
                case 3 -> 0x47;
                default -> 0x60;
            });
        }
        return new String(result).intern();
    }

    static {
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
