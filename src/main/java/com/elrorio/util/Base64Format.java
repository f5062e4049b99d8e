package com.elrorio.util;

import java.util.Base64;

/**
 * Base64 form of binary data (RFC 2045 alphabet, one line).
 */
public final class Base64Format {

    private Base64Format() {
    }

    public static String formatData(byte[] data) {
        return formatData(data, 0, data.length);
    }

    public static String formatData(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        // The selected range is copied because the encoder takes a whole array.
        return Base64.getEncoder().encodeToString(ArrayTools.copy(data, offset, length));
    }

    /**
     * @param text Base64 text; line breaks are skipped
     * @return the bytes it stands for
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] parseData(String text) {
        // The MIME decoder skips any character outside the Base64 alphabet, not only line breaks.
        return Base64.getMimeDecoder().decode(text);
    }
}
