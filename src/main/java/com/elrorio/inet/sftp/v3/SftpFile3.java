/*
 * Version 3 remote file that adds nothing to SftpFile2. Its constructors only narrow the client
 * type to SftpClient3 and pass the path, the parent, the child name and the optional known
 * attributes straight to the superclass.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;

/** A remote file of an SFTP version 3 client. */
public class SftpFile3 extends SftpFile2 {

    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String child, SftpClient3 client) {
        super(parent, child, client);
    }

    protected SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attrs, SftpClient3 client) {
        super(parent, child, attrs, client);
    }
}
