/*
 * Checked base for virtual-file failures, with the four standard constructors covering message and
 * cause combinations.
 */
package com.elrorio.inet.vfs;

public class VirtualFileException extends Exception {

    public VirtualFileException() {
    }

    public VirtualFileException(String msg) {
        super(msg);
    }

    public VirtualFileException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public VirtualFileException(Throwable cause) {
        super(cause);
    }
}
