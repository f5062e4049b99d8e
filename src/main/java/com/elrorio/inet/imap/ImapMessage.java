/*
 * Wraps an email message with its numeric id and the IMAP flag text reported for it, and answers
 * flag questions by searching that text. The constructor lowercases the flag text once, so stored
 * flags are always matched in lowercase. When no flag text was given, every is* query returns
 * false.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;

import java.io.Serializable;

public class ImapMessage implements Serializable {

    private EmailMessage message;
    private String flags = null;
    private int id;

    /**
     * Flag names are looked up by fixed index, one per accessor below: 0 answered, 1 deleted, 2
     * recent, 3 draft and 4 seen.
     */
    private static final String[] flagNames = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public ImapMessage(EmailMessage message, int id, String flags) {
            this.message = message;
            this.id = id;
        if (flags != null) {
            this.flags = flags.toLowerCase();
        }

    }

    public boolean isSeen() {
        return hasFlag(flagNames[4]);
    }

    public boolean isRecent() {
        return hasFlag(flagNames[2]);
    }

    public boolean isDraft() {
        return hasFlag(flagNames[3]);
    }

    public boolean isDeleted() {
        return hasFlag(flagNames[1]);
    }

    public boolean isAnswered() {
        return hasFlag(flagNames[0]);
    }

    public EmailMessage getMessage() {
        return this.message;
    }


    public int getId() {
        return id;
    }

    private boolean hasFlag(String flag) {
        if (flags == null) {
            return false;
        }
        // indexOf matches any substring, so a flag name found inside other text in the flag string
        // also counts as present.
        return (flags.indexOf(flag) != -1);
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 121);
        return chars;
    }

    /**
     * Each char is XORed in place with a key that repeats every five positions (34, 11, 24, 64,
     * 121); index 7, for example, uses 7 % 5 = 2, so 24. The interned string is returned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 34; break;
                case 1: xorChar = 11; break;
                case 2: xorChar = 24; break;
                case 3: xorChar = 64; break;
                default: xorChar = 121;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }
}
