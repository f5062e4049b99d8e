package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;

import java.io.IOException;
import java.io.OutputStream;

/** SSH_FXP_FSTAT of SFTP version 4: the handle, then the flags of the attributes wanted. */
public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        this.flags = flags;
    }

    /**
     * The flags word must follow everything the superclass writes, as the last field of the
     * request.
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        flags.writeTo(out);
    }
}
