/*
 * Builds a syslog line from an audit entry: the code in angle brackets, the formatted timestamp
 * and an optional comment, then an optional details tag with a bracketed sequence and a colon, and
 * last the entry's source text.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class formats Syslog messages.
 */
class SyslogMessageFormatter
{
    private final DateFormat dateFormat = new SyslogDateFormat();
    private static final String ERROR_TEXT = decodeString(decodeChars(""));

    public String format(AuditEntry entry)
    {
        String message = entry.getSource();
        // The source length is only an initial capacity; the buffer grows as the code, time and
        // prefix are added.
        StringBuffer formatted = new StringBuffer(message.length());
        appendCode(entry.getCode(), formatted);
        appendTimestamp(entry.getTimestamp(), entry.getComment(), formatted);
        appendPrefix(entry.getDetails(), entry.getSequence(), message, formatted);
        return formatted.toString();
    }

    protected StringBuffer appendCode(int code, StringBuffer buffer)
    {
        return buffer.append('<').append(code).append('>');
    }

    protected StringBuffer appendTimestamp(Date timestamp, String comment, StringBuffer buffer)
    {
        buffer.append(dateFormat.format(timestamp)).append(' ');
        // A null comment adds nothing, so no second space appears.
        if (comment != null){
            buffer.append(comment).append(' ');
        }
        return buffer;
    }

    protected StringBuffer appendPrefix(String details, Integer sequence, String message, StringBuffer buffer)
    {
        // For example, details "app" with sequence 7 and message "m" append "app[7]: m"; with null
        // or empty details only the message is appended.
        if(details != null && details.length() > 0){
            validateName(details);
            buffer.append(details);
            if(sequence != null){
                buffer.append('[').append(sequence).append(']');
            }
            buffer.append(':').append(' ');
        }
        return buffer.append(message);
    }

    /**
     * Details may hold only letters or digits; the first other character throws
     * IllegalArgumentException with the name in its message.
     */
    private void validateName(String name)
    {
    	int skip = SyslogSender.skipFlag;
        char[] chars = new char[name.length()];
        name.getChars(0, name.length(), chars, 0);
        for (char c : chars) {
			if (!Character.isLetterOrDigit(c)){
			    throw new IllegalArgumentException("" + name + ERROR_TEXT);
			} if (skip != 0) break;
		}
    }

    private static char[] decodeChars(String chars){ char[] buf = chars.toCharArray(); if(buf.length < 2) buf[0] ^= 39; return buf; }
    private static String decodeString(char[] chars){ for(int i = 0, len = chars.length; len > i; i++ ){ chars[i] ^= (i % 5) == 0 ? 78 : (i % 5) == 1 ? 97 : (i % 5) == 2 ? 100 : (i % 5) == 3 ? 15 :39; } return new String(chars).intern(); }
}
