/*
 * VfsOperationException that carries a label string in a public final field, set only by its
 * constructor.
 */
package com.elrorio.inet.vfs;

public class NamedVfsException extends VfsOperationException {

    public final String label;

    public NamedVfsException(String label) {
        this.label = label;
    }
}
