/*
 * Reads and writes the body of packet type 1, which carries just a version as an SSH uint32, and
 * makes an SshFxpInit from it. ServerProtocolService reads this packet first on each connection.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInitAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 1;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpInit.class};
    }

    public void store(SshFxp messageIn, OutputStream streamIn) throws IOException {
        // The cast throws ClassCastException for any packet other than SshFxpInit.
        SshUint32.writeValue(((SshFxpInit) messageIn).getVersion(), streamIn);
    }

    public SshFxp restore(ConnectionContext2 contextIn, InputStream streamIn) throws IOException {
        // The uint32 is narrowed to int, so a value above 2147483647 turns negative, and
        // startProtocolVersion then throws without trying any version.
        int version = (int) SshUint32.readValue(streamIn);

        return new SshFxpInit(contextIn, version);
    }
}
