package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/** A request packet that a PacketDispatcher can answer. */
public interface Dispatchable {

    /**
     * Returns the response that the dispatcher produces for this request.
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
