package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;

/** Asks the server for the canonical absolute form of a path (SSH_FXP_REALPATH). */
public class RealPathRequest {

    protected String path;
    protected String realPath;

    public void setPath(String path) {
        this.path = path;
    }

    public void execute(SftpClient client) throws SftpException {
        // Must run before getRealPath, which otherwise returns null.
        realPath = client.realPath(path);
    }

    /** The client decodes the answer with its own charset, so the one given here is not needed again. */
    public String getRealPath(String charset) {
        return realPath;
    }
}
