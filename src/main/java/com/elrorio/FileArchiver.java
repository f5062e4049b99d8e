package com.elrorio;

import java.io.File;
import java.util.Vector;

/**
 * Packs files and directories into one zip archive, as a backup.
 */
public class FileArchiver {

    public void archive(File archive, Vector files) throws ArchiveException {
        // Each element must be a File; directories are packed whole.
        new ZipTool().zipFiles(archive, files);
    }
}
