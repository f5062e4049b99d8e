/*
 * Holds the two fields of a user-authentication banner, the text to show and a language tag, and
 * moves them to and from a byte stream. readFrom reads only the two length-prefixed strings.
 * writeTo first calls the superclass writer and then emits the same two strings in the same order
 * and with the same charsets, so output from writeTo, read back after the superclass part, gives
 * equal fields.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message: SSH_MSG_USERAUTH_BANNER
 *
 */
public final class SshMsgUserauthBanner extends Message {

    /**
     * Message type number passed to the superclass by every instance.
     */
    public static final int TYPE = 53;
    private final String message;
    private final String languageTag;

    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // The text is decoded with the charset named by strings[1] and the tag with the one named
        // by strings[0]. writeTo encodes with the same pair, so changing one side without the
        // other breaks round-tripping of non-ASCII text.
        String message = new String(SshString.readValue(in), strings[1]);
        String languageTag = new String(SshString.readValue(in), strings[0]);

        return new SshMsgUserauthBanner(message, languageTag);
    }

    public SshMsgUserauthBanner(String message, String languageTag) {
        super(TYPE);

        Assert.notNull(message);
        Assert.notNull(languageTag);
        
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(message.getBytes(strings[1]), out);
        SshString.writeValue(languageTag.getBytes(strings[0]), out);
    }

    /**
     * Builds a readable one-line description from a label and both fields. It takes no part in the
     * wire form.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[3]);
        buf.append(strings[4] + message);
        buf.append(strings[2] + languageTag + "");
        return buf.toString();
    }

    /**
     * Charset names and toString labels, built once when the class loads by passing each literal
     * through toXorChars and then decodeXor.
     */
    private static final String[] strings;

    static {
        strings = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }

    /**
     * Only a one-character input is changed here, by XOR with 114. Longer inputs reach decodeXor
     * unchanged.
     */
    private static char[] toXorChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char)(114 ^ chars[0]);
        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each char with a key chosen by its index modulo 5, so
     * index 7 uses key 126 and index 10 wraps back to 99. The result is interned, so equal results
     * share one instance.
     */
    private static String decodeXor(char input[]) {
        for (int i = 0; i < input.length; i++) {
            char _tmp = input[i];
            int h = 0;
            switch (i % 5) {
                case 0: // '\0'
                    h = 99;
                    break;

                case 1: // '\001'
                    h = 29;
                    break;

                case 2: // '\002'
                    h = 126;
                    break;

                case 3: // '\003'
                    h = 12;
                    break;

                case 4: // '\004'
                    h = 114;
                    break;
            }
            input[i] = (char)(_tmp ^ h);
        }

        return (new String(input)).intern();
    }
}
