/*
 * Checked exception thrown by VfsPaths when a path piece fails the segment check; it carries the
 * offending path.
 */
package com.elrorio.inet.vfs;

public class PathSyntaxException extends Exception {

    public PathSyntaxException(String message) {
        super(message);
    }
}
