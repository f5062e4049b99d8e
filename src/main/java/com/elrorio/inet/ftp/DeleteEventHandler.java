/*
 * Callback interface whose single method receives a FileUploadEvent2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DeleteEventHandler extends EventHandler {

    void handle(FileUploadEvent2 fileUploadEvent);
}
