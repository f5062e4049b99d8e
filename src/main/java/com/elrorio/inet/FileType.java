package com.elrorio.inet;

/**
 * Type of a file entry; its ordinal is its wire value.
 */
public enum FileType {

    FILE,
    DIRECTORY;

    public static FileType valueOf(byte value) {
        // Bytes other than 0 or 1 throw ArrayIndexOutOfBoundsException, and reordering the
        // constants changes the wire values.
        return values()[value];
    }
}
