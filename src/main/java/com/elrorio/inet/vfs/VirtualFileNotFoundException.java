package com.elrorio.inet.vfs;

/**
 * A virtual file was not found.
 */
public class VirtualFileNotFoundException extends VfsNotFoundException {

    /**
     * Handlers of VfsNotFoundException and VfsOperationException catch this one as well.
     */
    public VirtualFileNotFoundException() {
    }

    public VirtualFileNotFoundException(String message) {
        super(message);
    }
}
