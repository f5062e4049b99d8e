/*
 * Turns FTP client callbacks into file transfer events: each callback builds the matching event
 * with the owning FileTransfer as its source and fires it at every listener in the shared Vector.
 * That Vector is the same object FtpTransfer adds to and removes from, so a listener change takes
 * effect from the next event on without registering the bridge again. Values are copied across
 * field by field, except in the cases noted below.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;

import java.util.Vector;

/**
 * Passes the events of an FTP or FTPS client on to a file transfer's listeners, as
 * file transfer events coming from that file transfer.
 */
class FtpEventBridge implements FtpListener {

    private final FileTransfer source;
    /**
     * Holds the same Vector as FtpTransfer.listeners and is never copied, so the bridge always
     * sees the current listeners.
     */
    private final Vector listeners;

    FtpEventBridge(FileTransfer source, Vector listeners) {
        this.source = source;
        this.listeners = listeners;
    }

    /**
     * Dispatches one event to each registered listener, letting the event's accept choose which
     * listener method runs.
     */
    private void fire(FileTransferEvent event) {
        // Vector.toArray is synchronized, so a listener that adds or removes listeners during
        // dispatch leaves this loop undisturbed; the change shows from the next event on.
        Object[] snapshot = listeners.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            // An exception thrown by a listener leaves fire at once, and later listeners in the
            // snapshot miss this event.
            event.accept((FileTransferListener) snapshot[i]);
        }
    }

    public void connected(FtpConnectedEvent event) {
        fire(new FileTransferConnectedEvent(source, event.getHostname()));
    }

    public void disconnected(FtpDisconnectedEvent event) {
        fire(new FileTransferDisconnectedEvent(source, event.getHostname()));
    }

    /**
     * A lost connection is reported as a plain disconnect, so listeners cannot tell the two apart.
     */
    public void connectionLost(FtpConnectionLostEvent event) {
        fire(new FileTransferDisconnectedEvent(source, event.getHostname()));
    }

    public void commandSent(FtpCommandEvent event) {
        fire(new FileTransferCommandEvent(source, event.getCommand()));
    }

    public void responseReceived(FtpResponseEvent event) {
        fire(new FileTransferResponseEvent(source, event.getResponse()));
    }

    public void upload(FtpUploadEvent event) {
        fire(new FileTransferUploadEvent(source, event.getFilename(), event.getPath(), event.getLocalPath(),
                event.getSize(), event.getTime()));
    }

    public void download(FtpDownloadEvent event) {
        // The last argument is always false for events coming from this client.
        fire(new FileTransferDownloadEvent(source, event.getFilename(), event.getPath(), event.getLocalPath(),
                event.getSize(), event.getTime(), false));
    }

    public void progress(FtpProgressEvent event) {
        // The client's direction goes into the mode slot, and its position fills both offset and
        // bytes.
        fire(new FileTransferProgressEvent(source, event.getFilename(), event.getPath(), event.getLocalPath(),
                event.getDirection(), event.getPosition(), event.getPosition(), event.getSize()));
    }

    public void createDir(FtpCreateDirEvent event) {
        fire(new FileTransferCreateDirEvent(source, event.getDirectory(), event.getPath()));
    }

    public void deleteDir(FtpDeleteDirEvent event) {
        fire(new FileTransferDeleteDirEvent(source, event.getDirectory(), event.getPath()));
    }

    public void deleteFile(FtpDeleteFileEvent event) {
        fire(new FileTransferDeleteFileEvent(source, event.getFile(), event.getPath()));
    }

    public void renameFile(FtpRenameFileEvent event) {
        fire(new FileTransferRenameFileEvent(source, event.getOldName(), event.getNewName(), event.getPath()));
    }

    public void changeDir(FtpChangeDirEvent event) {
        fire(new FileTransferChangeDirEvent(source, event.getDirectory()));
    }

    /**
     * FileTransferListener has no listing callback, so listing events are not passed on.
     */
    public void listing(FtpListingEvent event) {
    }
}
