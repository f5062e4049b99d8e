/*
 * Callback interface with one method per Sftp event type; each event's acceptListener calls its
 * matching method here.
 */
package com.elrorio.inet.sftp.events;

/** Receives the events of an Sftp client. */
public interface SftpListener {

    void connected(SftpConnectedEvent event);

    void disconnected(SftpDisconnectedEvent event);

    void changeDir(SftpChangeDirEvent event);

    void dirListing(SftpListingEvent event);

    void createDir(SftpCreateDirEvent event);

    void deleteDir(SftpDeleteDirEvent event);

    void deleteFile(SftpDeleteFileEvent event);

    void renameFile(SftpRenameFileEvent event);

    void upload(SftpUploadEvent event);

    void download(SftpDownloadEvent event);

    void progress(SftpProgressEvent event);
}
