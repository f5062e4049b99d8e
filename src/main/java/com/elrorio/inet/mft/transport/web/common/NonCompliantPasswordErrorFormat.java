/*
 * Turns a PasswordComplianceException into an error key plus arguments on a ResponseResult. format
 * chooses one of four keys depending on whether the exception gives a minimum length,
 * character-class requirements, both or neither. For character requirements it builds a phrase: it
 * looks up one localized label for each required class through the RequestContext and joins the
 * labels with the fixed table entry at index 4. All keys come from a static table filled when the
 * class loads.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.PasswordComplianceException;
import com.elrorio.util.Assert;

public class NonCompliantPasswordErrorFormat {
    private RequestContext context;
    /**
     * Index roles as used below: 0 is character rules only, 1 is neither rule, 2 is length only, 3
     * is length and characters, and 4 is the text placed between phrases. Indexes 5 to 8 are the
     * labels for the lower-case, special, digit and upper-case requirements.
     */
    private static final String[] messageKeys = {
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),
            decodeString(xorToChars(""))};

    public NonCompliantPasswordErrorFormat(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Only the key and its arguments go onto the result; this class produces no final message text
     * itself.
     */
    public void format(PasswordComplianceException exception, ResponseResult result) {
        Entry toView = formatNonCompliantError(exception);
        result.setErrorKey(toView.getKey(), toView.getArguments());
    }

    /**
     * Checks run from most to least specific. A minimum length of 8 plus an upper-case rule gives
     * key 3 with arguments 8 and the upper-case label. Length alone gives key 2 with 8. Character
     * rules alone give key 0 with the phrase. Neither gives key 1 with no arguments.
     */
    private Entry formatNonCompliantError(PasswordComplianceException ex) {
        if (ex.getMinimumLength() != null && ex.hasCharacterRequirements()) {
            return new Entry(messageKeys[3], new Object[]{ex.getMinimumLength(), getSpecialCharactersString(ex)});
        } else if (ex.getMinimumLength() != null) {
            return new Entry(messageKeys[2], new Object[]{ex.getMinimumLength()});
        } else if (ex.hasCharacterRequirements()) {
            return new Entry(messageKeys[0], new Object[]{getSpecialCharactersString(ex)});
        } else {
            return new Entry(messageKeys[1]);
        }
    }

    /**
     * Labels always come in the order upper case, lower case, digit, special; when no flag is set,
     * the result is an empty string.
     */
    private String getSpecialCharactersString(PasswordComplianceException ex) {
        StringBuffer toView = new StringBuffer();
        if (ex.isUpperCaseRequired()) {
            appendPhrase(toView, context.getMessage(messageKeys[8]));
        }
        if (ex.isLowerCaseRequired()) {
            appendPhrase(toView, context.getMessage(messageKeys[5]));
        }
        if (ex.isDigitRequired()) {
            appendPhrase(toView, context.getMessage(messageKeys[7]));
        }
        if (ex.isSpecialCharacterRequired()) {
            appendPhrase(toView, context.getMessage(messageKeys[6]));
        }
        return toView.toString();
    }

    /**
     * The separator is added only after the first phrase, so requiring upper case and digits gives
     * label, separator, label with no leading separator.
     */
    private void appendPhrase(StringBuffer buffer, String specialCharacters) {
        if (buffer.length() > 0) {
            buffer.append(messageKeys[4]);
        }
        buffer.append(specialCharacters);
    }

    /**
     * Pairs a message key with its format arguments; through the varargs constructor, a key given
     * with no arguments gets an empty array, not null.
     */
    private class Entry {

        private final String key;
        private final Object[] args;

        private Entry(String key, Object... args) {
            this.key = key;
            this.args = args;
        }

        public String getKey() {
            return key;
        }

        public Object[] getArguments() {
            return args;
        }
    }

    /**
     * Returns the characters of its argument unchanged, except that a one-character input has that
     * character XORed with 47 first.
     */
    private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decodeString(char[] encoded) {

        // The key repeats every five positions: 108, 8, 39 and 38 for i % 5 of 0 to 3, and the
        // default 47 at 4, so index 9 uses 47.
        for (int i = 0; i < encoded.length; i++) {
            int key = 47;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 38;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }

        // Interning makes equal constants share one String instance.
        return new String(encoded).intern();
    }
}
