package com.elrorio.inet.mft.workflow.actions;

import java.io.File;

/** Told of each file that a regex upload action has sent. */
public interface FileUploadListener {
    /**
     * Receives the local file the action has just sent.
     */
    void onFileUploaded(File file);
}
