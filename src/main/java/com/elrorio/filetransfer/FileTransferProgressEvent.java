/*
 * Holds one snapshot of a running transfer, made of names and paths, direction, position and total
 * size, and passes it to a listener's progress method. All fields are final and set once by the
 * constructor, so an event never changes after it is fired.
 */
package com.elrorio.filetransfer;

/**
 * Fired while a file is being transferred; mode is 0 for a download and 1 for an upload.
 */
public class FileTransferProgressEvent extends FileTransferEvent {

    private final String filename;
    private final String path;
    private final String absolutePath;
    /**
     * FtpEventBridge copies the FTP client's direction into this field unchanged.
     */
    private final int mode;
    /**
     * FtpEventBridge passes the same client position for offset and bytes, so getOffset and
     * getBytes return equal values for its events.
     */
    private final long offset;
    private final long bytes;
    /**
     * Together with bytes this gives the fraction done: 512 of 2048 is 25 percent; a zero total
     * gives no usable fraction.
     */
    private final long totalBytes;

    public FileTransferProgressEvent(Object source, String filename, String path, String absolutePath, int mode, long offset, long bytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.absolutePath = absolutePath;
        this.mode = mode;
        this.offset = offset;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getMode() {
        return mode;
    }

    public long getOffset() {
        return offset;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.progress(this);
        }
    }
}
