package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Extracts the text of the files it can read, for the full-text index.
 */
public interface ContentExtractor {

    /**
     * Whether this extractor can read the entry's text at all.
     */
    boolean matches(VirtualFile entry);

    /**
     * Returns the entry's text for the index; may fail on unreadable content.
     */
    String extract(VirtualFile entry) throws Exception;
}
