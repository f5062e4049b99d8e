package com.elrorio.inet.util;

/**
 * A content transfer encoding of bytes as text.
 */
public interface Codec {

    char[] encode(byte[] data);

    /**
     * Takes text as encode produces it and returns the original bytes.
     */
    byte[] decode(char[] data);
}
