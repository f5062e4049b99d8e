package com.elrorio.inet.mft.workflow.actions;

import java.io.File;

/** Told of each file that a regex download action has fetched. */
public interface FileDownloadListener {
    /**
     * Receives the local file of each download once it has been fetched.
     */
    void onFileDownloaded(File file);
}
