/*
 * Reads and writes a tar entry type as one byte. OutputStream.write keeps only the low eight bits
 * of the character, and read turns the value IOTools.read returns back into a character.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the one byte tar entry type field.
 */
public class TypeCodec implements DataCodec<Character> {

    public void write(Character type, OutputStream stream) throws IOException {
        stream.write(type.charValue());
    }

    public Character read(InputStream stream) throws IOException {
        return (char) IOTools.read(stream);
    }
}
