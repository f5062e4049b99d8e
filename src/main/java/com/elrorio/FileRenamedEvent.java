/*
 * Carries the old and new paths of a local file that was renamed or moved; the object that
 * reported the rename is the event source.
 */
package com.elrorio;

import java.util.EventObject;

/**
 * A local file has been renamed or moved.
 */
public class FileRenamedEvent extends EventObject {

    private final String oldFile;
    private final String newFile;

    public FileRenamedEvent(Object source, String oldFile, String newFile) {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }
}
