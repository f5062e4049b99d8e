package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.net.TransportAddress;

import java.util.Locale;

/**
 * Settings of the sessions of an FTP service.
 */
public interface SessionSettings {

    String getWelcomeMessage();

    Locale[] getLocales();

    long getCommandConnectionTimeout();

    boolean isBlockPasvAttack();

    boolean isBlockBounceAttack();

    /**
     * Creates the file session of a new connection.
     */
    static FileSession createSession(TransportAddress localAddress, TransportAddress remoteAddress) {
        return new FileSession(localAddress, remoteAddress);
    }
}
