package com.elrorio.util;

/**
 * Text form of binary data.
 */
public interface BinaryDataFormat {

    /**
     * @param data the bytes
     * @return their text form
     */
    String format(byte[] data);

    /**
     * @param text the text form
     * @return the bytes it stands for
     * @throws IllegalArgumentException if the text is not in this format
     */
    byte[] parse(String text);
}
