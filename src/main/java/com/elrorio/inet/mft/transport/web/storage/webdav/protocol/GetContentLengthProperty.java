/*
 * Content length property whose Long value is rendered by the inherited toXml as decimal text, so
 * 2048 becomes "2048", or as a tag-only element when the value is null. The property name is fixed
 * when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

public class GetContentLengthProperty extends BaseDavProperty<Long> {

    private static final String propertyName;

    public GetContentLengthProperty(Long value) {
        super(propertyName, value);
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x31;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x15;
                case 1 -> 0x4d;
                case 2 -> 0x71;
                case 3 -> 0x75;
                default -> 0x31;
            });
        }
        return new String(result).intern();
    }

    static {
        propertyName = decode(encode(""));
    }
}
