package com.elrorio.util.tar.codec;

/**
 * Codec of tar path fields, which may fill the whole field without a closing zero byte.
 */
public class PathCodec extends StringCodec {

    public PathCodec(int length, String charset) {
        super(length, charset);
    }

    /**
     * The whole field length is data, so a full-length path gets no terminator.
     */
    protected int getDataLength() {
        return length;
    }
}
