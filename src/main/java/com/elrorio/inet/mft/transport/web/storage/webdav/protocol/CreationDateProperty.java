/*
 * Creation date property that turns a Date into text using the FORMAT pattern, the English locale
 * and the time zone named by strings[1]. A null date still produces the element, built with null
 * content.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CreationDateProperty extends BaseDavProperty<Date> {

    private static final String FORMAT;

    private static final String[] strings;

    public CreationDateProperty(Date value) {
        super(strings[0], value);
    }

    @Override
    public XmlElement toXml() {
        String date = (value != null) ? formatDate(value) : null;
        return new XmlElement(getName(), date);
    }

    /**
     * A new SimpleDateFormat is built on each call; SimpleDateFormat instances are not
     * thread-safe, so sharing one across concurrent requests would need locking. The English
     * locale keeps month and day names independent of the server's default locale.
     */
    private String formatDate(Date date) {
        DateFormat format = new SimpleDateFormat(FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(strings[1]));
        return format.format(date);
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
                case 0 -> 0x5c;
                case 1 -> 0x71;
                case 2 -> 0x57;
                case 3 -> 0x21;
                default -> 0x60;
            });
        }
        return new String(result).intern();
    }

    static {
        FORMAT = decode(encode(""));
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
