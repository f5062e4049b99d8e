/*
 * Reads and writes the body of packet type 2 as a single SSH uint32 version and makes an
 * SshFxpVersion from it.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SshFxpVersionAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 2;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpVersion.class};
    }

    public void store(SshFxp messageIn, OutputStream streamIn) throws IOException {
        // Only the version is written; the extension map has no part in the encoded body.
        SshUint32.writeValue(((SshFxpVersion) messageIn).getVersion(), streamIn);
    }

    public SshFxp restore(ConnectionContext2 contextIn, InputStream streamIn) throws IOException {
        // As with the init packet, a uint32 above 2147483647 becomes a negative int.
        int version = (int) SshUint32.readValue(streamIn);

        // A restored packet always has an empty extension map, since restore reads nothing after
        // the version.
        return new SshFxpVersion(contextIn, version, new HashMap());
    }
}
