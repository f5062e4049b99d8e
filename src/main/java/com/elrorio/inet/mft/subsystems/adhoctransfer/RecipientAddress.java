package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.util.StringTools;

class RecipientAddress {
    private static final String FORMAT =
        xorDecode(toXorChars(""));

    public static RecipientAddress parse(String addressString) {
        String[] arr = StringTools.split(addressString, "", false);
        String domain = null;
        String login = null;
        if (arr.length > 0) {
            login = arr[0];
            if (arr.length > 1) {
                domain = arr[1];
            }
        }
        return new RecipientAddress(domain, login);
    }

    private static final String EMPTY = "";

    public final String domain;
    public final String login;

    RecipientAddress(String domain, String login) {
        this.domain = domain;
        this.login = login;
    }

    public String format() {
        return String.format(FORMAT, login, EMPTY, domain);
    }

    @Override
    public String toString() {
        return format();
    }

    private static char[] toXorChars(final String input) {
        final char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= "?2}P\u000b".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
