package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

/**
 * Binds a wire-level type identifier to a datagram message class and its codec.
 */
public class CodecBinding {

    public final int typeId;
    public final Class payloadClass;
    public final DataCodec<AbstractEndpoint> codec;

    /**
     * Nothing is checked: null parts and repeated type identifiers are accepted as given.
     */
    public CodecBinding(int typeId, Class payloadClass, DataCodec<AbstractEndpoint> codec) {
        this.typeId = typeId;
        this.payloadClass = payloadClass;
        this.codec = codec;
    }
}
