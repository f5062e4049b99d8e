/*
 * Declares one callback per kind of file transfer event, and each event's accept picks which one
 * runs, so an implementer must supply all twelve methods even if it ignores most of them.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a {@link FileTransfer}.
 */
public interface FileTransferListener extends EventListener {

    void connected(FileTransferConnectedEvent event);

    /**
     * FtpEventBridge calls this both for a normal disconnect and for a lost connection.
     */
    void disconnected(FileTransferDisconnectedEvent event);

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void changeDir(FileTransferChangeDirEvent event);
}
