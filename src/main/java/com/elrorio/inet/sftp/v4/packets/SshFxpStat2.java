package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpStat;

import java.io.IOException;
import java.io.OutputStream;

/** SSH_FXP_STAT of SFTP version 4: the path, then the flags of the attributes wanted. */
public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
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
