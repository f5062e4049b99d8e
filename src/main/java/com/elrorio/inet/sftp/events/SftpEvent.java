/*
 * Abstract base for SFTP events: it keeps the non-null Sftp source and lets each subclass deliver
 * itself to an SftpListener through acceptListener.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Assert;

public abstract class SftpEvent {
    private final Sftp sftp;
    public static boolean enabled = false;

    protected SftpEvent( Sftp sftp ) {
        Assert.notNull( sftp );
        this.sftp = sftp;
    }

    public Sftp getSource() {
        return this.sftp;
    }

    public abstract void acceptListener( SftpListener sftpListener );
}
