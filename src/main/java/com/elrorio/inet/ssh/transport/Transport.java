/*
 * Frames payloads into encrypted, MAC-protected packets over the socket streams and decodes
 * received payloads into registered message classes. sendMessage serializes a Message into
 * writePacket, and receiveMessage pulls payloads from readPacket. Each direction keeps its own
 * cipher, MAC, compression and sequence counter behind its own lock. sendNewKeys and
 * receiveNewKeys replace one direction's algorithms right after its NEWKEYS packet. Subclasses set
 * the socket and call setStreams before any packet is read or written.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

import com.elrorio.inet.ssh.transport.mac.NullMac;

/**
 * The SSH transport layer (RFC 4253): the binary packet protocol with its ciphers, MACs and
 * compression, and the messages registered by type number. Disconnect, ignore and debug messages
 * are handled here.
 */
public abstract class Transport {

    protected static final int SSH_MSG_DISCONNECT = 1;
    protected static final int SSH_MSG_IGNORE = 2;
    protected static final int SSH_MSG_DEBUG = 4;
    protected static final int SSH_MSG_NEWKEYS = 21;
    private static final int MAX_PACKET_LENGTH = 256 * 1024;

    protected final TransportConfiguration configuration;
    protected final SshLogger logger;
    /**
     * Maps Integer type numbers to Message classes; the raw HashMap is guarded by synchronizing on
     * the map itself in both registerMessage and receiveMessage.
     */
    private final Map messageClasses = new HashMap();
    private final SecureRandom random = new SecureRandom();
    private final Object readLock = new Object();
    /**
     * writeLock is protected so subclasses can hold it across a whole key exchange. Java monitors
     * are reentrant, so writePacket still runs while the same thread already holds writeLock.
     */
    protected final Object writeLock = new Object();

    protected Socket socket;
    protected DataInputStream in;
    protected OutputStream out;
    protected ProtocolVersion clientVersion;
    protected ProtocolVersion serverVersion;
    protected AlgorithmSuite currentSuite;
    protected byte[] sessionId;

    /**
     * Until the first NEWKEYS, both directions use NullCipher, which leaves data unchanged,
     * together with the Null MAC and compression classes.
     */
    private Cipher incomingCipher = new NullCipher();
    private Cipher outgoingCipher = new NullCipher();
    private Mac incomingMac = new NullMac();
    private Mac outgoingMac = new NullMac();
    private Compression incomingCompression = new NullCompression();
    private Compression outgoingCompression = new NullCompression();
    /**
     * Both counters wrap modulo 2^32 and are not reset when keys change.
     */
    private long incomingSequence;
    private long outgoingSequence;
    /**
     * volatile so that isClosed sees a close made on another thread.
     */
    private volatile boolean closed;

    protected Transport(TransportConfiguration configuration) {
        this.configuration = configuration;
        this.logger = configuration.createLogger();
    }

    /**
     * A later call with the same type replaces the earlier class.
     */
    public void registerMessage(int type, Class messageClass) {
        synchronized (messageClasses) {
            messageClasses.put(Integer.valueOf(type), messageClass);
        }
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return configuration.getHostKeyVerifier();
    }

    public Socket getSocket() {
        return socket;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public void sendMessage(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        writePacket(payload.toByteArray());
        logger.messageSent(message);
    }

    /**
     * Reads the next message. Disconnect ends the transport with an exception, ignore and debug are
     * skipped, and a type that nothing registered comes back as an UnknownMessage.
     */
    public Message receiveMessage() throws IOException {
        while (true) {
            byte[] payload = readPacket();
            // A disconnect closes the socket and throws with its reason code, the first uint32
            // after the type byte. Ignore and debug are dropped, and the loop reads the next
            // packet.
            int type = payload[0] & 0xff;
            if (type == SSH_MSG_DISCONNECT) {
                close();
                throw new TransportException(String.valueOf(SshUint32.readLongFrom(new ByteArrayInputStream(payload, 1, 4))));
            }
            if (type == SSH_MSG_IGNORE || type == SSH_MSG_DEBUG) {
                continue;
            }
            Class messageClass;
            synchronized (messageClasses) {
                messageClass = (Class) messageClasses.get(Integer.valueOf(type));
            }
            // The registered class decodes the bytes after the type byte; UnknownMessage keeps the
            // whole payload.
            Message message = messageClass != null
                ? Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass)
                : new UnknownMessage(type, payload);
            logger.messageReceived(message);
            return message;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Once the flag is set, later calls return at once without touching the socket or logging
        // again.
        if (closed) {
            return;
        }
        closed = true;
        // An IOException from closing is ignored, because the transport counts as closed either
        // way.
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        logger.closed();
    }

    /** Sends SSH_MSG_NEWKEYS and switches the outgoing direction to the negotiated algorithms. */
    protected void sendNewKeys(Cipher cipher, Mac mac, Compression compression) throws IOException {
        // The NEWKEYS packet itself still goes out under the old algorithms. Holding writeLock
        // across the send and the swap keeps any other packet from slipping in between.
        synchronized (writeLock) {
            writePacket(new byte[] {SSH_MSG_NEWKEYS});
            outgoingCipher = cipher;
            outgoingMac = mac;
            outgoingCompression = compression;
        }
    }

    /** Waits for SSH_MSG_NEWKEYS and switches the incoming direction to the negotiated algorithms. */
    protected void receiveNewKeys(Cipher cipher, Mac mac, Compression compression) throws IOException {
        synchronized (readLock) {
            byte[] payload = readPacket();
            // Any other packet here fails with its type number as the message; the incoming
            // algorithms change only after a NEWKEYS packet.
            if ((payload[0] & 0xff) != SSH_MSG_NEWKEYS) {
                throw new TransportException(String.valueOf(payload[0] & 0xff));
            }
            incomingCipher = cipher;
            incomingMac = mac;
            incomingCompression = compression;
        }
    }

    protected void writePacket(byte[] payload) throws IOException {
        synchronized (writeLock) {
            byte[] data = outgoingCompression.compress(payload);
            // The block length is at least 8, and padding brings 5 + data length + padding to a
            // multiple of it with at least four padding bytes. For block 16 and 20 data bytes, 25
            // % 16 = 9 gives 7, for a 32-byte packet whose length field holds 28.
            int blockLength = Math.max(outgoingCipher.getBlockSize(), 8);
            int padding = blockLength - (5 + data.length) % blockLength;
            if (padding < 4) {
                padding += blockLength;
            }
            byte[] packet = new byte[5 + data.length + padding];
            writeUint32(packet, packet.length - 4);
            packet[4] = (byte) padding;
            System.arraycopy(data, 0, packet, 5, data.length);
            byte[] randomPadding = new byte[padding];
            random.nextBytes(randomPadding);
            System.arraycopy(randomPadding, 0, packet, 5 + data.length, padding);
            // The MAC covers the four-byte sequence number followed by the unencrypted packet;
            // doFinal also resets the Mac for the next packet.
            byte[] sequence = new byte[4];
            writeUint32(sequence, outgoingSequence);
            outgoingMac.update(sequence);
            byte[] mac = outgoingMac.doFinal(packet);
            outgoingSequence = (outgoingSequence + 1) & 0xffffffffL;
            // Only the packet goes through the cipher; the MAC is written after it unencrypted.
            out.write(outgoingCipher.update(packet));
            out.write(mac);
            out.flush();
        }
    }

    protected byte[] readPacket() throws IOException {
        synchronized (readLock) {
            // Reads and decrypts one block first to learn packet_length. It then checks the range
            // and that packet_length + 4 ends on a block boundary before reading the rest.
            int blockLength = Math.max(incomingCipher.getBlockSize(), 8);
            byte[] first = new byte[blockLength];
            in.readFully(first);
            first = incomingCipher.update(first);
            long packetLength = SshUint32.readLongFrom(new ByteArrayInputStream(first));
            if (packetLength < 5 || packetLength > MAX_PACKET_LENGTH || (packetLength + 4) % blockLength != 0) {
                throw new TransportException(String.valueOf(packetLength));
            }
            // The remainder goes through a further update on the same Cipher, which carries its
            // state on from the first block; a one-block packet has nothing left to read.
            byte[] rest = new byte[(int) packetLength + 4 - blockLength];
            in.readFully(rest);
            byte[] packet = new byte[(int) packetLength + 4];
            System.arraycopy(first, 0, packet, 0, blockLength);
            if (rest.length > 0) {
                System.arraycopy(incomingCipher.update(rest), 0, packet, blockLength, rest.length);
            }
            byte[] sequence = new byte[4];
            writeUint32(sequence, incomingSequence);
            incomingMac.update(sequence);
            byte[] expected = incomingMac.doFinal(packet);
            byte[] received = new byte[expected.length];
            in.readFully(received);
            // The counter advances before the MAC comparison, so it moves on whether or not the
            // check passes.
            incomingSequence = (incomingSequence + 1) & 0xffffffffL;
            if (!MessageDigest.isEqual(expected, received)) {
                throw new TransportException(String.valueOf(incomingSequence));
            }
            // A padding length that reaches the end of the packet leaves no type byte and is
            // rejected.
            int padding = packet[4] & 0xff;
            int payloadLength = packet.length - 5 - padding;
            if (payloadLength < 1) {
                throw new TransportException(String.valueOf(padding));
            }
            byte[] payload = new byte[payloadLength];
            System.arraycopy(packet, 5, payload, 0, payloadLength);
            // Decompression runs on the payload alone, after the padding has been cut off.
            return incomingCompression.uncompress(payload);
        }
    }

    protected void setStreams(InputStream input, OutputStream output) {
        // DataInputStream supplies readFully, which throws EOFException if the stream ends inside
        // a packet.
        this.in = new DataInputStream(input);
        this.out = output;
    }

    /**
     * Writes the low 32 bits of value as four big-endian bytes at the start of buffer.
     */
    private static void writeUint32(byte[] buffer, long value) {
        buffer[0] = (byte) (value >>> 24);
        buffer[1] = (byte) (value >>> 16);
        buffer[2] = (byte) (value >>> 8);
        buffer[3] = (byte) value;
    }

    /** A message whose type nothing registered: the type and the whole payload. */
    public static class UnknownMessage extends Message {

        /**
         * writeTo sends this payload back exactly as it was received, type byte included.
         */
        private final byte[] payload;

        public UnknownMessage(int type, byte[] payload) {
            super(type);
            this.payload = payload;
        }

        public void writeTo(OutputStream output) throws IOException {
            output.write(payload);
        }
    }
}
