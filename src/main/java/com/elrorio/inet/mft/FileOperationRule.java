package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * A rule that may deny an operation on a file or a directory.
 */
public interface FileOperationRule {

    /**
     * Returns normally to allow the operation; throws to deny it.
     */
    void apply(VirtualFile file, Scope scope) throws OperationDeniedException;

    enum Scope {
        File, Directory
    }

    class OperationDeniedException extends Exception {
    }
}
