package com.elrorio.util;

/**
 * Lists a file by its name alone.
 */
public class NameFormat implements FileInfoFormat {

    public String format(FileInfo info) {
        // Only the name is listed, with no other fields.
        return info.getName();
    }
}
