package com.elrorio.util.tar.ustar;

import com.elrorio.util.tar.codec.StringCodec;

/**
 * Codec of the ustar version field, which fills the whole field without a closing zero byte.
 */
public class VersionCodec extends StringCodec {

    public static int counter;

    public VersionCodec(int length, String charset) {
        super(length, charset);
    }

    protected int getDataLength() {
        // Same rule as PathCodec: every byte of the field is data.
        return length;
    }
}
