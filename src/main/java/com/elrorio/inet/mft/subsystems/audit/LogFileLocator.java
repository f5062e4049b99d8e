package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;

/**
 * Names the current log file and tells when the log must move to a new file.
 */
public interface LogFileLocator {

    File getFile();

    /**
     * Given the file currently being written; true tells the caller to switch files.
     */
    boolean shouldRotate(File file);
}
