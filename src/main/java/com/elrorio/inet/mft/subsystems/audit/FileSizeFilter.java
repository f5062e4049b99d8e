/*
 * Flags a file for rotation once its length on disk exceeds a fixed byte limit. The directory path
 * is handed to DatedFileStrategy, and only the limit is kept here. shouldRotate reads
 * File.length() on every call, so the answer follows the file as it grows.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.io.File;

/**
 * Filter for oversized files by filesize limit - file is considered to be oversized when its current length
 * is above the size limit
 */
public final class FileSizeFilter extends DatedFileStrategy {

    private final long sizeLimit;
    private static final String message = decode(toChars(""));

    public FileSizeFilter(String dirPath, long sizeLimit) {
        super(dirPath);
        // The limit is checked against zero through Assert.greater before it is stored, with
        // message as the text for a refused value.
        Assert.greater(sizeLimit, 0L, message);
        this.sizeLimit = sizeLimit;
    }

    public long getSizeLimit() {
        return sizeLimit;
    }

    public boolean shouldRotate(File file) {
        // The comparison is strict: with a limit of 1024, a 1025-byte file rotates and a 1024-byte
        // one does not. File.length() returns 0 for a missing file, so such a file never rotates.
        return file.length() > sizeLimit;
    }

    // Reverses the character masking applied to string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's key is picked by its index modulo 5, cycling through five fixed
            // values, and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
