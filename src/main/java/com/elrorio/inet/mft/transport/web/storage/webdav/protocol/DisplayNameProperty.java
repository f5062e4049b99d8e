/*
 * Display name property whose text is written through XMLWriter.writeData instead of the default
 * content path used by other elements.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;

public class DisplayNameProperty extends BaseDavProperty<String> {

    private static final String propertyName;

    public DisplayNameProperty(String name) {
        super(propertyName, name);
    }

    @Override
    public XmlElement toXml() {
        // The anonymous subclass overrides writeContent to pass the stored value to writeData and
        // ignores the content argument; a null value skips the override and gives a tag-only
        // element.
        return (value != null) ? new XmlElement(name, value) {
            @Override
            protected void writeContent(String content, XMLWriter writer) {
                writer.writeData(value);
            }

        } : new XmlElement(name);
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x1b;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x4f;
                case 1 -> 0x04;
                case 2 -> 0x33;
                case 3 -> 0x59;
                default -> 0x1b;
            });
        }
        return new String(result).intern();
    }

    static {
        propertyName = decode(encode(""));
    }
}
