package com.elrorio.util.io;

/**
 * A {@link DataFile} kept in a {@link DataSource}, that can be copied onto another source.
 */
public interface DataSourceFile<T> extends DataFile<T> {

    /**
     * Returns the same kind of file, kept in the given source.
     */
    DataSourceFile<T> copy(DataSource source);
}
