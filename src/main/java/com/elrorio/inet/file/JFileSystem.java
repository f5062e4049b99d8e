package com.elrorio.inet.file;

/**
 * A file system that hands out its files by path.
 */
public interface JFileSystem {

    /**
     * Each call makes a new JFile.
     */
    JFile getFile(String path);

    JFile getFile(JFile parent, String name);

    boolean isClosed();
}
