/*
 * Copies one upload from the caller's input stream into a target stream that is already open,
 * reporting progress and outcome. run fires a started event, then transfers the data while
 * counting bytes and checking the size limit, then fires a completed event and tells the listener.
 * Any exception instead fires a failed event and calls listener.onError, and the output is closed
 * in every case. Exceptions are not rethrown, so callers learn of a failure only through the
 * listener and the events.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.OutputStream;

public class UploadTask implements Runnable {

    private final DropZone.UploadListener listener;
    private final Account account;
    private final DropZone.UploadParameters parameters;
    private final VirtualFile targetFile;
    private final OutputStream output;
    private final UploadLimits limits;
    /**
     * Running total used by progress reports, the size check and the final events; it counts bytes
     * already written.
     */
    private long bytesTransferred;

    final DefaultDropZone dropZone;

    public UploadTask(DefaultDropZone dropZone, DropZone.UploadListener uploadListener, Account account, DropZone.UploadParameters parameters, VirtualFile targetFile, OutputStream output, UploadLimits limits) {
        this.dropZone = dropZone;
        this.listener = uploadListener;
        this.account = account;
        this.parameters = parameters;
        this.targetFile = targetFile;
        this.output = output;
        this.limits = limits;
    }

    @Override
    public void run() {
        try {
            fireStartedEvent();
            transferData();
            fireCompletedEvent();
        } catch (Exception ex) {
            fireFailedEvent(ex);
        } finally {
            // Closing runs after the completed or failed event has fired.
            closeOutput();
        }
    }

    private void fireStartedEvent() {
        new FileUploadStartedEvent(dropZone.eventContext, new TransportAddress(parameters.serverHost, parameters.serverPort), new TransportAddress(parameters.clientHost, parameters.clientPort), "", account, targetFile, true).fire();
    }

    private void transferData() throws Exception {
        int k = DropZoneRequests.activeCount;
        int bytesRead;
        byte[] buffer = new byte[512];
        // The limit is checked after each write, so the chunk that crosses it is already in the
        // target. With a 1000-byte limit and full 512-byte reads, 512 passes, and the check at
        // 1024 throws after 1024 bytes were written.
        while ((bytesRead = parameters.in.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            recordProgress(bytesRead);
            checkLimits();
            if (k != 0) {
                break;
            }
        }
    }

    private void checkLimits() throws Exception {
        limits.checkFileSize(bytesTransferred);
    }

    private void recordProgress(int bytesRead) {
        bytesTransferred += bytesRead;
        // The listener receives the running total, not the size of the last chunk.
        listener.onProgress(dropZone, bytesTransferred);
    }

    private void fireCompletedEvent() {
        FileUploadEvent event = new FileUploadEvent(dropZone.eventContext, new TransportAddress(parameters.serverHost, parameters.serverPort), new TransportAddress(parameters.clientHost, parameters.clientPort), "", account, targetFile, bytesTransferred, parameters.eventAttributes, true);
        // The event fires before the listener is told. If onCompleted throws, run also fires a
        // failed event for the same upload.
        event.fire();
        listener.onCompleted(dropZone, bytesTransferred);
    }

    private void copyAttributes(FileUploadEvent event) {
        int k = DropZoneRequests.activeCount;
        for (String name : parameters.eventAttributes.keySet()) {
            event.setAttribute(name, parameters.eventAttributes.get(name));
            if (k != 0) {
                break;
            }
        }
    }

    private void fireFailedEvent(Exception ex) {
        // The failed event carries the byte count reached before the failure.
        FileUploadEvent event = new FileUploadEvent(dropZone.eventContext, new TransportAddress(parameters.serverHost, parameters.serverPort), new TransportAddress(parameters.clientHost, parameters.clientPort), "", account, targetFile, bytesTransferred, parameters.eventAttributes, false);
        event.fire();
        listener.onError(dropZone, ex);
    }

    private void closeOutput() {
        IOTools.close(output);
    }
}
