package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FileFilter;

/**
 * The subdirectories of the domains directory: one per domain.
 */
class DomainDirectoryFilter implements FileFilter {

    /**
     * Plain files in the domains directory are skipped; only directories count.
     */
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
