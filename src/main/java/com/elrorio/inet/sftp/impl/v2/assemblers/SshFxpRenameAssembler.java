/*
 * Converts SSH_FXP_RENAME messages between SshFxpRename objects and their wire form. The message
 * body is a uint32 request id followed by two SSH strings, the old path and then the new path.
 * store writes these three fields and restore reads them back in the same order.
 */
package com.elrorio.inet.sftp.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembler for the SSH_FXP_RENAME message type.
 */
public class SshFxpRenameAssembler implements SshFxpAssembler {

	public int getMessageType() {
		// 18 is the SFTP packet type number for SSH_FXP_RENAME, and it is the value used to pick
		// this assembler for incoming packets.
		return 18;
	}

	public Class[] getMessageClasses() {
		return new Class[]{SshFxpRename.class};
	}

	public void store(SshFxp payload, OutputStream os) throws IOException {
		SshFxpRename rename = (SshFxpRename) payload;
        // The write order of id, oldpath, newpath must match the read order in restore and the
        // layout the peer expects.
        SshUint32.writeValue(rename.getId(), os);
        SshString.writeValue(rename.getOldpath(), os);
        SshString.writeValue(rename.getNewpath(), os);
	}

	public SshFxp restore(ConnectionContext2 connection, InputStream is) throws IOException {
		long id = SshUint32.readValue(is);
		byte[] oldpath = SshString.readValue(is);
		byte[] newpath = SshString.readValue(is);

		// The connection is passed into the message so that a handler can later reply on the same
		// channel.
		return new SshFxpRename(connection, id, oldpath, newpath);
	}
}
