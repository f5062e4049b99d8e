/*
 * Formats a log record as its localized message followed by a line separator, adding no level,
 * time or stack trace. The separator is looked up once for each formatter instance through a
 * privileged property read, and the property key comes from a static string built by the private
 * helpers at the end of the class.
 */
package com.elrorio.util.log;

import com.elrorio.util.event.AbstractEvent;

import java.security.AccessController;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

public class DebugFormatter extends Formatter {

    /**
     * This instance field is set after the static key below, because static fields are ready once
     * the class is initialized. Running the lookup as a privileged action lets it succeed under a
     * security manager that grants this code the permission even when its callers lack it.
     */
    private String lineSeparator = (String) AccessController.doPrivileged(new GetPropertyAction(lineSeparatorKey));
    private static final String lineSeparatorKey = decodeString(toXorChars(""));

    @Override
    public String format(LogRecord record) {
        int formatCount = LogManagerTools.formatCount;
        StringBuilder builder = new StringBuilder();

        builder.append(formatMessage(record));
        builder.append(lineSeparator);

        String s = builder.toString();
        if (AbstractEvent.flipped) {
            LogManagerTools.formatCount = formatCount + 1;
        }
        return s;
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'P');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            // Each char is XORed with a key chosen by its index modulo 5. The result is interned,
            // so equal strings share one instance.
            buf[i] ^= i % 5 == 0 ? 26:i %5 == 1 ? 21:i %5 == 2 ? 21:i %5 == 3 ? 85:80;
        }
        return new String(buf).intern();
    }
}
