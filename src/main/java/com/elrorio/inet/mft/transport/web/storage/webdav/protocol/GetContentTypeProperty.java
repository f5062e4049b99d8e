/*
 * Content type property holding a String that the inherited toXml writes unchanged as the element
 * text, or as a tag-only element when the value is null. The property name is fixed when the class
 * loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

public class GetContentTypeProperty extends BaseDavProperty<String> {

    private static final String propertyName;

    public GetContentTypeProperty(String value) {
        super(propertyName, value);
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x4b;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x36;
                case 1 -> 0x68;
                case 2 -> 0x3d;
                case 3 -> 0x30;
                default -> 0x4b;
            });
        }
        return new String(result).intern();
    }

    static {
        propertyName = decode(encode(""));
    }
}
