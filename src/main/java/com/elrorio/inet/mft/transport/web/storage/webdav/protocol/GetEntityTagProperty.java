/*
 * Entity tag property that formats a non-empty tag through the strings[1] pattern before rendering
 * it, and otherwise relies on the base rendering.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

public class GetEntityTagProperty extends BaseDavProperty<String> {

    private static final String[] strings;

    public GetEntityTagProperty(String value) {
        super(strings[0], value);
    }

    @Override
    public XmlElement toXml() {
        // Both a null and an empty value fall back to super.toXml: null gives a tag-only element,
        // while "" gives an element whose text is empty, because String.valueOf("") is "".
        return (value != null && value.length() != 0) ?
               new XmlElement(name, String.format(strings[1], value)) :
               super.toXml();
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x3a;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x37;
                case 1 -> 0x67;
                case 2 -> 0x3c;
                case 3 -> 0x4e;
                default -> 0x3a;
            });
        }
        return new String(result).intern();
    }

    static {
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
