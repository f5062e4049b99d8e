/*
 * Frames SFTP packets onto a stream: each packet is encoded in memory, then sent behind a uint32
 * length prefix and flushed.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes SFTP packets: a uint32 length, then the packet type and body. */
public class PacketWriter {

    private final OutputStream output;

    public PacketWriter(OutputStream output) {
        this.output = output;
    }

    /**
     * Synchronized so two threads' prefixes and bodies never interleave.
     */
    public synchronized void writePacket(SftpPacket packet, String charset) throws IOException {
        // Buffered first because its length must precede it.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, charset);
        SshUint32.writeValue(body.size(), output);
        body.writeTo(output);
        output.flush();
    }

    public void close() {
        try {
            output.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
