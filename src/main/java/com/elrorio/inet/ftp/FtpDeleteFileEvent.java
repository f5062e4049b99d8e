/*
 * Carries a deleted file's name and its path as two separate strings; accept calls the listener's
 * deleteFile callback unless the listener is null.
 */
package com.elrorio.inet.ftp;

public class FtpDeleteFileEvent extends FtpEvent {
    private final String file;
    private final String path;

    public FtpDeleteFileEvent(Object source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.deleteFile(this);
        }
    }
}
