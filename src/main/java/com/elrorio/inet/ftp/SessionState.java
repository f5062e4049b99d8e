/*
 * Fixed set of seven session states, each identified by a code string. forCode maps a code back to
 * a constant by checking the constants in declaration order and returning the first whose code
 * matches. equals, hashCode and toString all use the code, and FileDataCoder writes the code with
 * toString and reads it back with forCode. The constructor is private, so only these constants
 * exist.
 */
package com.elrorio.inet.ftp;

public final class SessionState {
    public static final SessionState OPEN = new SessionState("");
    public static final SessionState MODE_2 = new SessionState("");
    public static final SessionState MODE_3 = new SessionState(""); 
    public static final SessionState MODE_4 = new SessionState(""); 
    public static final SessionState MODE_5 = new SessionState("");
    public static final SessionState MODE_6 = new SessionState("");
    public static final SessionState MODE_7 = new SessionState(unscramble(xorChars("")));

    private final String code;
    /**
     * Exception text used by forCode when no constant matches.
     */
    private static final String invalidModeMessage = unscramble(xorChars(""));


    /**
     * A null code matches no constant, because String.equals returns false for null, so it falls
     * through to the exception.
     */
    public static SessionState forCode(String code) {
        if (OPEN.code.equals(code)) {
            return OPEN;
        }
        if (MODE_2.code.equals(code)) {
            return MODE_2;
        }
        if (MODE_3.code.equals(code)) {
            return MODE_3;
        }
        if (MODE_4.code.equals(code)) {
            return MODE_4;
        }
        if (MODE_5.code.equals(code)) {
            return MODE_5;
        }
        if (MODE_6.code.equals(code)) {
            return MODE_6;
        }
        if (MODE_7.code.equals(code)) {
            return MODE_7;
        }
        // Unknown codes fail fast, which makes a malformed FileDataCoder record throw
        // IllegalArgumentException.
        throw new IllegalArgumentException(invalidModeMessage);
    }

    private SessionState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Equality compares the codes, so two constants with equal codes compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, not just an instanceof match.
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }
        SessionState mode = (SessionState) o;
        return code.equals(mode.code);
    }

    /**
     * Hashes the code, so it stays consistent with equals.
     */
    public int hashCode() {
        return code.hashCode();
    }

    /**
     * Returning the bare code lets string concatenation and StringBuffer.append write the state in
     * the form forCode reads back.
     */
    public String toString() {
        return code;
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002') {
            // Only strings shorter than two characters have their first character changed before
            // unscrambling.
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            // The key is chosen by the character index mod five, so positions 0 and 5 share a key.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
