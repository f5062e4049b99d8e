/*
 * File filter that accepts a path only when it exists as a directory.
 */
package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
