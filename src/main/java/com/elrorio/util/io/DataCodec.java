package com.elrorio.util.io;

/**
 * Reads and writes values of type T from and to streams.
 */
public interface DataCodec<T> extends DataReader<T>, DataWriter<T> {
}
