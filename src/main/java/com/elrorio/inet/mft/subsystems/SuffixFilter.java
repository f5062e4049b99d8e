package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter that accepts a file name when it ends with the given suffix. The directory is
 * ignored, and String.endsWith makes the match case-sensitive.
 */
public class SuffixFilter implements FilenameFilter {

    private final String suffix;

    public SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    public boolean accept(File directory, String file) {
        return file.endsWith(suffix);
    }
}
