package com.elrorio.util.serialization.xml;

import com.elrorio.util.Base64Format;

/**
 * A bean holding bytes, as read from XML bean files; its text is the bytes in Base64.
 */
public class ByteArrayShell {

    private byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Null is stored as an empty array, so getData never returns null.
        this.data = data != null ? data : new byte[0];
    }

    public String toString() {
        return Base64Format.formatData(data);
    }
}
