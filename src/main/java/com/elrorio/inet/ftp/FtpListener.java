/*
 * Has one callback per FtpEvent subclass, and each event's accept calls exactly one of them.
 * fireEvent invokes the callbacks on the thread that fired the event, outside the implementation's
 * lock.
 */
package com.elrorio.inet.ftp;

/**
 * Receives the events of an FTP client.
 */
public interface FtpListener {

    void connected(FtpConnectedEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void connectionLost(FtpConnectionLostEvent event);

    void commandSent(FtpCommandEvent event);

    void responseReceived(FtpResponseEvent event);

    void upload(FtpUploadEvent event);

    void download(FtpDownloadEvent event);

    void progress(FtpProgressEvent event);

    void createDir(FtpCreateDirEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void renameFile(FtpRenameFileEvent event);

    void changeDir(FtpChangeDirEvent event);

    void listing(FtpListingEvent event);
}
