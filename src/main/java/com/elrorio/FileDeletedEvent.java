package com.elrorio;

import java.util.EventObject;

/**
 * A local file has been deleted.
 */
public class FileDeletedEvent extends EventObject {

    private final String file;

    /**
     * Source is the event's origin; file is the deleted file's path.
     */
    public FileDeletedEvent(Object source, String file) {
        super(source);
        this.file = file;
    }

    /** The path of the deleted file. */
    public String getFile() {
        return file;
    }
}
