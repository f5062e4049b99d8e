/*
 * Carries a rename's old name, new name and a path. accept calls the listener's renameFile
 * callback and ignores a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpRenameFileEvent extends FtpEvent {
    private final String oldName;
    private final String newName;
    private final String path;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getPath() {
        return path;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.renameFile(this);
        }
    }
}
