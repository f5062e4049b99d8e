/*
 * Fetches a path's attributes once through the client's stat call and then answers questions from
 * the stored result. setPath and execute must run first; until execute succeeds, attributes is
 * null and every getter throws NullPointerException. Each getter checks the matching presence flag
 * before it reads a field.
 */
package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.util.Date;

/** Fetches the attributes of a remote path; each getter answers null when the server did not send the attribute. */
public class AttributesRequest {

    protected String path;
    protected SftpFileAttributes attributes;

    public void setPath(String path) {
        this.path = path;
    }

    public void execute(SftpClient client) throws SftpException {
        attributes = client.stat(path);
    }

    public Boolean isDirectory() {
        return attributes.getFlags().isPermissionsPresent()
            ? Boolean.valueOf(attributes.getPermissions().getType() == JFileType.DIRECTORY) : null;
    }

    public Integer getPermissions() {
        return attributes.getFlags().isPermissionsPresent() ? Integer.valueOf(attributes.getPermissions().intValue()) : null;
    }

    public Date getModificationDate() {
        // Seconds times 1000 gives the milliseconds that Date expects, so an mtime of 60 becomes
        // 60000 ms.
        return attributes.getFlags().isAcModTimePresent() ? new Date(attributes.getMtime() * 1000L) : null;
    }

    public Long getSize() {
        return attributes.getFlags().isSizePresent() ? Long.valueOf(attributes.getSize()) : null;
    }
}
