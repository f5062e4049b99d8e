package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Last-modified property that formats a non-null Date with the FORMAT pattern, the English locale
 * and the time zone named by strings[0]. A null date falls back to the tag-only base element.
 */
public class GetLastModifiedProperty extends BaseDavProperty<Date> {

    private static final String FORMAT;

    private static final String[] strings;

    public GetLastModifiedProperty(Date value) {
        super(strings[1], value);
    }

    @Override
    public XmlElement toXml() {
        if (value != null) {
            // A new formatter is built for each call because SimpleDateFormat is not thread-safe;
            // the fixed locale keeps month and day names stable across servers.
            DateFormat format = new SimpleDateFormat(FORMAT, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone(strings[0]));
            return new XmlElement(name, format.format(value));
        }
        return super.toXml();
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x7e;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x0d;
                case 1 -> 0x48;
                case 2 -> 0x2a;
                case 3 -> 0x52;
                default -> 0x7e;
            });
        }
        return new String(result).intern();
    }

    static {
        FORMAT = decode(encode(""));
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
