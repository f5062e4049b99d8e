/*
 * Collects attribute changes in one attributes object and sends them with a single setStat call on
 * execute. The object comes from the version's factory and is kept for the request's lifetime, so
 * every setter call made before execute adds to what is sent.
 */
package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/** Changes the attributes of a remote path (SSH_FXP_SETSTAT). */
public class SetAttributesRequest {

    protected String path;
    protected final SftpFileAttributes attributes;

    public SetAttributesRequest(SftpFileAttributes attributes) {
        this.attributes = attributes;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermissions(int mode) {
        attributes.setPermissions(new JFilePermissions(mode));
    }

    /** Sets access and modification time, in seconds since 1970. */
    public void setModificationTime(long seconds) {
        attributes.setAtime(seconds);
        attributes.setMtime(seconds);
    }

    public void execute(SftpClient client) throws SftpException {
        // Calling execute again resends all fields set so far.
        client.setStat(path, attributes);
    }
}
