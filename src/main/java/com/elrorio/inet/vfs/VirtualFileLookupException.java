/*
 * VirtualFileException whose message is the path it was built with.
 */
package com.elrorio.inet.vfs;

public class VirtualFileLookupException extends VirtualFileException {

    public VirtualFileLookupException(String path) {
        super(path);
    }
}
