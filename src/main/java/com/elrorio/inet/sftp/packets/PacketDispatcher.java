/*
 * Declares one handler per request packet of SFTP version 1, each returning the response packet.
 * It pairs with Dispatchable, whose accept takes a dispatcher, so a packet can route itself to its
 * own handler. PacketDispatcher2 and PacketDispatcher3 extend it with rename, readlink and
 * symlink.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/** Answers the request packets of SFTP version 1; each method returns the response packet. */
public interface PacketDispatcher {

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    /**
     * Init carries the client's protocol version, so its answer is the version reply rather than a
     * status or data packet.
     */
    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException;

    SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException;

    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;
}
