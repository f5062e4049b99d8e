/*
 * Turns a byte stream into SFTP packet objects. readPacket takes a uint32 length, reads exactly
 * that many bytes and uses the first byte as a type to pick a class registered earlier through
 * registerPacket. The type-to-class map is guarded by this object's lock, so registrations may
 * change while another thread reads.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SFTP packets: a uint32 length, then the packet type and body, decoded by the packet class
 * registered for the type.
 */
public class PacketReader {

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; larger lengths are rejected before the buffer is
     * allocated.
     */
    private static final int MAX_PACKET_LENGTH = 10 * 1024 * 1024;

    private final InputStream input;
    private final Map packetClasses = new HashMap();

    public PacketReader(InputStream input) {
        this.input = input;
    }

    public synchronized void registerPacket(int packetType, Class packetClass) {
        packetClasses.put(Integer.valueOf(packetType), packetClass);
    }

    public synchronized void unregisterPacket(int packetType) {
        packetClasses.remove(Integer.valueOf(packetType));
    }

    public synchronized boolean knowsPacket(int packetType) {
        return packetClasses.containsKey(Integer.valueOf(packetType));
    }

    public SftpPacket readPacket(String charset) throws IOException {
        long length = SshUint32.readValue(input);
        // Zero is refused because every packet needs at least its type byte.
        if (length < 1 || length > MAX_PACKET_LENGTH) {
            throw new IOException(String.valueOf(length));
        }
        byte[] packet = new byte[(int) length];
        // One read may return fewer bytes, so this loops until the buffer is full; end of stream
        // throws EOFException.
        for (int offset = 0; offset < packet.length; ) {
            int count = input.read(packet, offset, packet.length - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
        int type = packet[0] & 0xff;
        Class packetClass;
        // Only the lookup holds the lock; decoding runs outside it.
        synchronized (this) {
            packetClass = (Class) packetClasses.get(Integer.valueOf(type));
        }
        if (packetClass == null) {
            throw new SftpException(String.valueOf(type));
        }
        // The stream handed on starts after the type byte.
        return SftpPacket.readFrom(new ByteArrayInputStream(packet, 1, packet.length - 1), packetClass, charset);
    }

    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
