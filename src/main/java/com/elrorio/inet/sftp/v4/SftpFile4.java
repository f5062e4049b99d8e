package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/** A remote file of an SFTP version 4 client, whose attributes use the version 4 layout. */
public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
        super(parent, child, client);
    }

    /**
     * Unlike the SftpFile3 constructor, this one is public and accepts only the version 4
     * attribute class.
     */
    public SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attrs, SftpClient4 client) {
        super(parent, child, attrs, client);
    }
}
