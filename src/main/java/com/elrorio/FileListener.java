package com.elrorio;

import java.util.EventListener;

/**
 * Told of the local files that a {@link FileUtil} copies, deletes and renames.
 */
public interface FileListener extends EventListener {

    void fileCopied(FileCopiedEvent event);

    void fileDeleted(FileDeletedEvent event);

    /**
     * Also called when a file is moved to another directory.
     */
    void fileRenamed(FileRenamedEvent event);
}
