/*
 * SFTP client on top of SftpClient2 with protocol version 2. Its constructor sets up the reader,
 * runs protocol initialization and accepts any version the server reports.
 */
package com.elrorio.inet.sftp.fsecure;

import com.elrorio.inet.sftp.BadVersionException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class FsecureClient extends SftpClient2 {
    public static boolean toggleEventState = false;

    public FsecureClient( Connection connection, SftpConfiguration sftpConfiguration )
            throws IOException {
        super( 2, connection, sftpConfiguration );
        // The static flag is read before setup and initialization; if it was set,
        // AbstractEvent.flipped is inverted once after both finish.
        boolean toggle = toggleEventState;
        setupReader();
        initProtocol();
        if ( toggle ) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * The body is empty, so no version raises BadVersionException here.
     */
    @Override
    protected void assertCompatibleVersion( int i )
            throws BadVersionException {
    }
}
