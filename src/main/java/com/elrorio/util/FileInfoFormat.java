package com.elrorio.util;

/**
 * Text form of a {@link FileInfo}, as in a directory listing line.
 */
public interface FileInfoFormat {

    /**
     * @param info the file
     * @return its line
     */
    String format(FileInfo info);
}
