/*
 * Returns a fresh Codec for a type name, matched case-insensitively against the names held in
 * codecNames. A null or unmatched name yields null, and every call builds a new instance, so
 * settings such as a Base64 line length are never shared between callers.
 */
package com.elrorio.inet.util;

public class CodecFactory {
    public static Codec getCodec(String type) {
        if (type == null) {
            return null;
        }

        Codec result = null;
        // Lower-casing first makes the lookup case-insensitive, since the stored names are
        // compared with equals.
        String typeNormalized = type.toLowerCase();

        if (typeNormalized.equals(codecNames[2])) {
            result = new Base64();
        } else if (typeNormalized.equals(codecNames[0])) {
            result = new QuotedPrintable();
        } else if (typeNormalized.equals(codecNames[1])) {
            result = new Uuencode();
        } else if (typeNormalized.equals("")) {
            result = new Base64();
        } else if (typeNormalized.equals("")) {
            result = new QuotedPrintable();
        }

        return result;
    }

    /**
     * Index order matters: getCodec checks entry 2 for Base64, entry 0 for QuotedPrintable and
     * entry 1 for Uuencode.
     */
    private static final String[] codecNames = {decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))};

    /**
     * Private so the class is used only through its static method.
     */
    private CodecFactory() {
    }

    private static char[] decryptChars(java.lang.String cryptedString) {
        char[] result = cryptedString.toCharArray();
        // Only a one-character string gets this extra XOR before decryptString runs.
        if (result.length < 2) { // single-character strings get an extra mask
            result[0] ^= 90;
        }
        return result;
    }

    private static java.lang.String decryptString(char[] cryptedChars) {
        int count = cryptedChars.length;
        for (int i = 0; i < count; ++i) {
            // Each char is XORed with one of five values picked by its index mod 5.
            cryptedChars[i] ^= ((i % 5) == 0) ? 38 : ((i % 5) == 1) ? 82 : ((i % 5) == 2) ? 70 : ((i % 5) == 3) ? 51 : 90;
        }
        return new java.lang.String(cryptedChars).intern();
    }
}
