/*
 * Records a download as immutable values: the remote file name and path, the local path, a size
 * and a time, all fixed by the constructor. accept calls the listener's download callback and
 * ignores a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpDownloadEvent extends FtpEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    /**
     * Both longs are stored exactly as given; this class puts no range on them.
     */
    private final long size;
    private final long time;

    public FtpDownloadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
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

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.download(this);
        }
    }
}
