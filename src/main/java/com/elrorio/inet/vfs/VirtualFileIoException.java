/*
 * VirtualFileException subtype declared by the VirtualFileSystem listing methods; it mirrors all
 * four parent constructors.
 */
package com.elrorio.inet.vfs;

public class VirtualFileIoException extends VirtualFileException {

    public VirtualFileIoException() {
    }

    public VirtualFileIoException(String msg) {
        super(msg);
    }

    public VirtualFileIoException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public VirtualFileIoException(Throwable cause) {
        super(cause);
    }
}
