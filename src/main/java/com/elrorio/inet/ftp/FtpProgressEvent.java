/*
 * Snapshot of a transfer's progress: the remote file name and path, the local path, a direction
 * code, the position, a byte count and the total size, all final. accept hands it to the
 * listener's progress callback and skips a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpProgressEvent extends FtpEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final int direction;
    private final long position;
    private final long bytes;
    private final long size;

    public FtpProgressEvent(Object source, String filename, String path, String localPath, int direction,
                            long position, long bytes, long size) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.direction = direction;
        this.position = position;
        this.bytes = bytes;
        this.size = size;
    }

    /**
     * For callers with no separate local path, the path argument fills both path and localPath, so
     * getLocalPath returns the same string as getPath.
     */
    public FtpProgressEvent(Object source, String filename, String path, int direction, long position, long bytes,
                            long size) {
        this(source, filename, path, path, direction, position, bytes, size);
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDirection() {
        return direction;
    }

    public long getPosition() {
        return position;
    }

    public long getBytes() {
        return bytes;
    }

    public long getSize() {
        return size;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.progress(this);
        }
    }
}
