package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileTransferClient2 {

    /**
     * Connects to the server.
     * @throws java.io.IOException on I/O error
     */
    void connect() throws IOException;

    /**
     * Closes connection to the server.
     */
    void disconnect();

    /**
     * Returns true if the client is connected to a server.
     *
     * @return true if connected.
     */
    boolean isConnected();

    /**
     * Returns the file entry for the requested file/path.
     *
     * @param path to a remote file.
     * @return file information.
     * @throws java.io.IOException on I/O error.
     */
    FileEntry2 getFileInfo(String path) throws IOException;

    /**
     * Downloads the requested file.
     *
     * @param file to download.
     * @return the requested remote file.
     * @throws java.io.IOException on I/O error.
     */
    byte[] readFile(String file) throws IOException;

    /**
     * Deletes the requested remote file.
     *
     * @param filePath to delete.
     * @throws java.io.IOException on I/O error.
     */
    void deleteFile(String filePath) throws IOException;

    /**
     * Creates a directory on the server.
     *
     * @param path to the directory.
     * @throws java.io.IOException on I/O error.
     */
    void makeDirectory(String path, boolean recursive) throws IOException;

    /**
     * Renames the remote file.
     *
     * @param source name of the file.
     * @param target file name.
     * @throws java.io.IOException on I/O error.
     */
    void rename(String source, String target) throws IOException;

    /**
     * List files in the requested remote directory.
     *
     * @param directoryName to list.
     * @return directory listing.
     * @throws java.io.IOException on I/O error.
     */
    List<FileEntry2> listFiles(String directoryName) throws IOException;

    /**
     * Resolves the full path for the remote parentFile and filename.
     *
     * @param parentFile to lookup.
     * @param filename to lookup.
     * @return full path.
     * @throws java.io.IOException on I/O error.
     */
    String resolvePath(String parentFile, String filename) throws IOException;

    /**
     * Download the remote path to the specified output stream.
     *
     * @param path    to the remote file.
     * @param offset  to start transfer at.
     * @param os      stream for the output.
     * @param resume  previous transfer.
     * @param monitor to monitor progress of the transfer.
     * @throws java.io.IOException on I/O error.
     */
    void download(String path, long offset, OutputStream os, boolean resume, TransferProgressListener monitor)
            throws IOException;

    /**
     * Upload the remote path from the specified input stream.
     *
     * @param is      stream to upload from.
     * @param path    to the remote file.
     * @param offset  to start transfer at.
     * @param resume  previous transfer.
     * @param monitor to monitor progress of the transfer.
     * @throws java.io.IOException on I/O error.
     */
    void upload(InputStream is, String path, long offset, boolean resume,
                TransferProgressListener monitor) throws IOException;

    /**
     * Stops the currently running transfer.
     */
    void abort();

    /**
     * Seek to specified position in file.
     *
     * @param path   of the remote file.
     * @param offset into the file to seek to.
     * @throws java.io.IOException on I/O error.
     */
    void seek(String path, long offset) throws IOException;

    /**
     * Opens an input stream to download the remote file.
     *
     * @param path   of the requested file.
     * @param offset into the file to download.
     * @param resume a previous transfer.
     * @return stream to the requested file.
     * @throws java.io.IOException on I/O error.
     */
    InputStream openInput(String path, long offset, boolean resume) throws IOException;

    /**
     * Open output stream for the remote file.
     *
     * @param path   of the remote file.
     * @param offset into the file to start transfer.
     * @param resume a previous transfer.
     * @return file output stream.
     * @throws java.io.IOException on I/O error.
     */
    OutputStream openOutput(String path, long offset, boolean resume) throws IOException;
}
