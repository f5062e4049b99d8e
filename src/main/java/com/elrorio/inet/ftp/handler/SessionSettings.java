package com.elrorio.inet.ftp.handler;

import java.util.Locale;

/**
 * Settings of the sessions of an FTP service.
 */
public interface SessionSettings {

    String getWelcomeMessage();

    Locale[] getLocales();

    long getCommandConnectionTimeout();

    /**
     * The two blocking flags are read independently, so either may be on without the other.
     */
    boolean isBlockPasvAttack();

    boolean isBlockBounceAttack();
}
