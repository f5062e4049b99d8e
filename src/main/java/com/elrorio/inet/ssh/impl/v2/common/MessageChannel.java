/*
 * Frames SSH messages into binary packets and back, taking the connection from each message or
 * call. writeMessage finds the assembler bound to the message class and builds the type byte plus
 * body. Under writeLock it then compresses, pads, MACs and encrypts the packet. readMessage, under
 * readLock, decrypts the first block to learn the length, reads and checks the rest, and decodes
 * the payload with the assembler bound to its type number. Each setter swaps one direction's
 * algorithm under that direction's lock, so a swap never lands inside a packet.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.NoneCipherFactory;
import com.elrorio.inet.ssh.impl.common.NoneCompressionFactory;
import com.elrorio.inet.ssh.impl.common.NoneMacFactory;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The SSH binary packet protocol (RFC 4253, section 6): packet length, padding length, payload and
 * random padding, encrypted as a whole and followed by the MAC of the sequence number and the
 * unencrypted packet. Payloads are encoded by the assemblers registered with the connection.
 */
public class MessageChannel {

    /**
     * Largest packet_length accepted on input; a larger value is rejected before any buffer of
     * that size is allocated.
     */
    private static final int MAX_PACKET_LENGTH = 256 * 1024;
    private static final int MIN_PADDING = 4;

    private final SecureRandom random = new SecureRandom();
    private final Object readLock = new Object();
    private final Object writeLock = new Object();

    /**
     * Both directions start with the same None instances; each setter replaces only its own
     * direction.
     */
    private Cipher incomingCipher = new NoneCipherFactory();
    private Mac incomingMac = new NoneMacFactory();
    private Compression incomingCompression = new NoneCompressionFactory();
    private Cipher outgoingCipher = incomingCipher;
    private Mac outgoingMac = incomingMac;
    private Compression outgoingCompression = incomingCompression;
    /**
     * Sequence numbers count packets per direction modulo 2^32 and are not reset here, not even
     * when algorithms change.
     */
    private long incomingSequence;
    private long outgoingSequence;

    public void setIncomingCipher(Cipher cipher) {
        synchronized (readLock) {
            incomingCipher = cipher;
        }
    }

    public void setIncomingMac(Mac mac) {
        synchronized (readLock) {
            incomingMac = mac;
        }
    }

    public void setIncomingCompression(Compression compression) {
        synchronized (readLock) {
            incomingCompression = compression;
        }
    }

    public void setOutgoingCipher(Cipher cipher) {
        synchronized (writeLock) {
            outgoingCipher = cipher;
        }
    }

    public void setOutgoingMac(Mac mac) {
        synchronized (writeLock) {
            outgoingMac = mac;
        }
    }

    public void setOutgoingCompression(Compression compression) {
        synchronized (writeLock) {
            outgoingCompression = compression;
        }
    }

    /**
     * The payload is encoded outside the lock. Only the steps that depend on the outgoing
     * algorithms and sequence run under writeLock, so packets leave in the order their sequence
     * numbers were taken.
     */
    public void writeMessage(SshMsg message) throws IOException {
        ConnectionContext2 context = message.getJob();
        SshMsgAssembler assembler = (SshMsgAssembler) context.getAttribute(message.getClass());
        // Assemblers are found under the message class, as bound by bindMessageAssemblers; a class
        // with no assembler fails with its name as the message.
        if (assembler == null) {
            throw new IOException(message.getClass().getName());
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(assembler.getMessageType());
        assembler.storeMessage(message, payload);
        synchronized (writeLock) {
            byte[] data = outgoingCompression.process(payload.toByteArray(), 0, payload.size());
            // The block length is at least 8, and padding makes 5 + data length + padding a
            // multiple of it with at least four padding bytes. For block 8 and 10 data bytes, 15 %
            // 8 = 7 gives 1, which is raised to 9, for a 24-byte packet.
            int blockLength = Math.max(outgoingCipher.getBlockLength(), 8);
            int padding = blockLength - (5 + data.length) % blockLength;
            if (padding < MIN_PADDING) {
                padding += blockLength;
            }
            byte[] packet = new byte[5 + data.length + padding];
            // packet_length excludes its own four bytes, so the 24-byte packet above stores 20.
            writeUint32(packet, 0, packet.length - 4);
            packet[4] = (byte) padding;
            System.arraycopy(data, 0, packet, 5, data.length);
            byte[] randomPadding = new byte[padding];
            random.nextBytes(randomPadding);
            System.arraycopy(randomPadding, 0, packet, 5 + data.length, padding);
            // The MAC covers the sequence number and the packet before encryption; the sequence
            // then advances and wraps from 2^32 - 1 to 0.
            byte[] mac = outgoingMac.compute(outgoingSequence, packet, 0, packet.length);
            outgoingSequence = (outgoingSequence + 1) & 0xffffffffL;
            // The packet array is written out after this call, so the cipher works on it in place.
            outgoingCipher.process(packet, 0, packet.length);
            OutputStream out = context.getConnection().getOutputStream();
            out.write(packet);
            out.write(mac);
            out.flush();
        }
    }

    public SshMsg readMessage(ConnectionContext2 context) throws IOException {
        synchronized (readLock) {
            InputStream in = context.getConnection().getInputStream();
            // Only the first block is read and decrypted at first, because the length field is
            // encrypted and the size of the rest of the read depends on it.
            int blockLength = Math.max(incomingCipher.getBlockLength(), 8);
            byte[] first = readFully(in, new byte[blockLength], 0, blockLength);
            incomingCipher.process(first, 0, first.length);
            long packetLength = readUint32(first, 0);
            // Rejects a length below 5, above the maximum, or one whose packet does not end on a
            // block boundary; the value itself becomes the exception message.
            if (packetLength < 5 || packetLength > MAX_PACKET_LENGTH || (packetLength + 4) % blockLength != 0) {
                throw new IOException(String.valueOf(packetLength));
            }
            // copyOf keeps the decrypted first block and zero-extends it to packet_length + 4. The
            // remainder is then read and decrypted in place from offset blockLength; for a
            // one-block packet that remainder is empty.
            byte[] packet = Arrays.copyOf(first, (int) packetLength + 4);
            readFully(in, packet, blockLength, packet.length - blockLength);
            incomingCipher.process(packet, blockLength, packet.length - blockLength);
            byte[] expected = incomingMac.compute(incomingSequence, packet, 0, packet.length);
            byte[] received = readFully(in, new byte[expected.length], 0, expected.length);
            // The sequence advances before the MAC check, so it stays counted even for a rejected
            // packet; the failing packet's own number is kept for the exception message.
            long sequence = incomingSequence;
            incomingSequence = (incomingSequence + 1) & 0xffffffffL;
            if (!MessageDigest.isEqual(expected, received)) {
                // InvalidMacEvent handlers are told before the read fails.
                new InvalidMacEvent(context).dispatch();
                throw new IOException(String.valueOf(sequence));
            }
            int padding = packet[4] & 0xff;
            int payloadLength = packet.length - 5 - padding;
            // A payload must hold at least its type byte; a padding length that eats the rest of
            // the packet leaves none and fails here.
            if (payloadLength < 1) {
                throw new IOException(String.valueOf(padding));
            }
            byte[] payload = incomingCompression.process(packet, 5, payloadLength);
            int messageType = payload[0] & 0xff;
            // Types are looked up as Integer keys, and the assembler decodes the bytes after the
            // type byte. A type with no assembler becomes SshMsgUnknown, holding the whole payload
            // with the type byte included.
            SshMsgAssembler assembler = (SshMsgAssembler) context.getAttribute(Integer.valueOf(messageType));
            SshMsg message;
            if (assembler != null) {
                message = assembler.restoreMessage(context, new ByteArrayInputStream(payload, 1, payload.length - 1));
            } else {
                message = new SshMsgUnknown(context, payload);
            }
            // The message id is the packet's incoming sequence number.
            message.setId(sequence);
            return message;
        }
    }

    /**
     * Loops because read may return fewer bytes than asked; if the stream ends before length bytes
     * arrive, it throws EOFException.
     */
    private static byte[] readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int count = in.read(buffer, offset, length);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
            length -= count;
        }
        return buffer;
    }

    private static void writeUint32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Big-endian unsigned 32-bit value, widened to long so values above 2^31 - 1 stay positive.
     */
    private static long readUint32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
            | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }
}
