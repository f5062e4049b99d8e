/*
 * Turns SFTP client callbacks into FileTransfer events and delivers them to the listeners of the
 * FileTransfer given as source. Each callback builds one event with source as its origin and
 * passes it to fire. Directory, file and rename events also carry the source's current remote
 * directory, looked up when the callback runs. Listing callbacks produce no event.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;

import java.util.Vector;

/**
 * Passes the events of an SFTP client on to a file transfer's listeners, as file
 * transfer events coming from that file transfer.
 */
class SftpEventBridge implements SftpListener {

    private final FileTransfer source;
    /**
     * The same vector the owning transfer adds to and removes from, read afresh at each event.
     */
    private final Vector listeners;

    SftpEventBridge(FileTransfer source, Vector listeners) {
        this.source = source;
        this.listeners = listeners;
    }

    /**
     * Copies the listeners to an array first, so a listener added or removed during delivery does
     * not disturb this loop; the change applies from the next event. A listener that throws stops
     * delivery to the ones after it, and the exception leaves the client's callback.
     */
    private void fire(FileTransferEvent event) {
        Object[] snapshot = listeners.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            event.accept((FileTransferListener) snapshot[i]);
        }
    }

    /**
     * A failed lookup yields null, so the event is still sent, without a directory, instead of the
     * callback failing. The lookup calls back into the transfer, and so into the client, while the
     * client's own callback is running.
     */
    private String currentDir() {
        try {
            return source.getDir();
        } catch (FileTransferException e) {
            return null;
        }
    }

    public void connected(SftpConnectedEvent event) {
        fire(new FileTransferConnectedEvent(source, event.getHostname()));
    }

    public void disconnected(SftpDisconnectedEvent event) {
        fire(new FileTransferDisconnectedEvent(source, event.getHostname()));
    }

    public void changeDir(SftpChangeDirEvent event) {
        fire(new FileTransferChangeDirEvent(source, event.getDirectory()));
    }

    /**
     * Listings produce no file transfer event.
     */
    public void dirListing(SftpListingEvent event) {
    }

    public void createDir(SftpCreateDirEvent event) {
        fire(new FileTransferCreateDirEvent(source, event.getDirectory(), currentDir()));
    }

    public void deleteDir(SftpDeleteDirEvent event) {
        fire(new FileTransferDeleteDirEvent(source, event.getDirectory(), currentDir()));
    }

    public void deleteFile(SftpDeleteFileEvent event) {
        fire(new FileTransferDeleteFileEvent(source, event.getFile(), currentDir()));
    }

    public void renameFile(SftpRenameFileEvent event) {
        fire(new FileTransferRenameFileEvent(source, event.getOldFile(), event.getNewFile(), currentDir()));
    }

    public void upload(SftpUploadEvent event) {
        fire(new FileTransferUploadEvent(source, event.getFilename(), event.getRemotePath(), event.getLocalPath(),
                event.getFilesize(), event.getTime()));
    }

    public void download(SftpDownloadEvent event) {
        fire(new FileTransferDownloadEvent(source, event.getFilename(), event.getRemotePath(), event.getLocalPath(),
                event.getFilesize(), event.getTime(), false));
    }

    public void progress(SftpProgressEvent event) {
        fire(new FileTransferProgressEvent(source, event.getFilename(), event.getRemotePath(), event.getLocalPath(),
                event.getMode(), event.getTransferredBytes(), event.getTransferredBytes(), event.getTotalBytes()));
    }
}
