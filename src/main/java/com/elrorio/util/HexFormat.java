package com.elrorio.util;

/**
 * Hexadecimal form of binary data: two lower-case digits a byte, with a separator between bytes.
 */
public class HexFormat implements BinaryDataFormat {

    /**
     * Digits are written in lower case; parse also accepts upper case, since Character.digit does.
     */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private final String separator;

    /**
     * Creates a format that puts a space between bytes.
     */
    public HexFormat() {
        this(" ");
    }

    /**
     * @param separator the text between two bytes
     */
    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    public String format(byte[] data) {
        return format(data, 0, data.length);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length, separator);
    }

    public byte[] parse(String text) {
        // Every occurrence of the separator is removed before pairing, so "0a 1b" gives "0a1b" and
        // then {0x0a, 0x1b}. Text without separators is accepted too.
        String digits = separator.length() > 0 ? text.replace(separator, "") : text;
        // An odd number of digits is rejected. Empty text gives an empty array.
        Assert.isTrue(digits.length() % 2 == 0, text);
        byte[] data = new byte[digits.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for anything but a hex digit.
            Assert.isTrue(high >= 0 && low >= 0, text);
            // For example, "1b" gives high 1 and low 11, which is 0x1b = 27.
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }

    /**
     * @return the bytes as hex digits without separator
     */
    public static String formatData(byte[] data) {
        return formatData(data, "");
    }

    public static String formatData(byte[] data, String separator) {
        return formatData(data, 0, data.length, separator);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return formatData(data, offset, length, "");
    }

    private static String formatData(byte[] data, int offset, int length, String separator) {
        // offset and length must lie within data.
        Assert.isValidArray(data, offset, length);
        StringBuilder result = new StringBuilder(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                result.append(separator);
            }
            // >> sign-extends a negative byte, and & 0xf keeps just the high nibble. For example,
            // (byte) 0xab is -85; -85 >> 4 is -6, and -6 & 0xf is 0xa.
            result.append(DIGITS[data[i] >> 4 & 0xf]).append(DIGITS[data[i] & 0xf]);
        }
        return result.toString();
    }
}
