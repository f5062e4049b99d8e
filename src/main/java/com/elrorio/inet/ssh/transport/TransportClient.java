/*
 * Opens the socket, directly or through a proxy, and exchanges identification strings. It then
 * runs the first key exchange before the constructor returns; any IOException on the way closes
 * the socket and is rethrown. Afterwards receiveMessage answers key exchanges the server starts,
 * so callers see only other messages. Each exchange holds writeLock, sends our KEXINIT, reads the
 * server's, runs the negotiated method and installs keys derived separately for each direction.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;

import javax.crypto.Cipher;

/**
 * The client side of the SSH transport: connects, exchanges protocol versions, runs the key
 * exchange and switches to the negotiated algorithms (RFC 4253, sections 4 to 7).
 */
public class TransportClient extends Transport {

    private static final String SOFTWARE_VERSION = "JavaSsh_1.0";
    private static final int COMPRESSION_LEVEL = 6;

    public TransportClient(ConnectionParameters parameters, TransportConfiguration configuration) throws IOException {
        super(configuration);
        // A proxy is used only when its host is non-null and non-empty; the direct path passes the
        // send and receive buffer sizes instead.
        socket = parameters.getProxyHost() != null && parameters.getProxyHost().length() > 0
            ? TimedSocket.getSocket(parameters.getHost(), parameters.getPort(), parameters.getConnectionTimeout(),
                parameters.getProxyHost(), parameters.getProxyPort(), parameters.getProxyUserId(),
                parameters.getProxyPassword(), parameters.getProxyType())
            : TimedSocket.getSocket(parameters.getHost(), parameters.getPort(), parameters.getConnectionTimeout(),
                parameters.getSendBuffer(), parameters.getReceiveBuffer());
        try {
            // The read timeout is narrowed to int and applies to every later blocking read on this
            // socket.
            socket.setSoTimeout((int) parameters.getSoTimeout());
            setStreams(socket.getInputStream(), socket.getOutputStream());
            // Our version goes out before the server's is read. An incompatible server version
            // ends the connection, with that version as the message.
            clientVersion = new ProtocolVersion("", SOFTWARE_VERSION, "");
            clientVersion.writeTo(out);
            logger.localVersion(clientVersion);
            serverVersion = ProtocolVersion.readFrom(in);
            logger.remoteVersion(serverVersion);
            if (!clientVersion.isCompatible(serverVersion)) {
                throw new TransportException(serverVersion.toString());
            }
            // null means the client starts this first exchange and reads the server's KEXINIT
            // itself.
            exchangeKeys(null);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /** Answers a key exchange that the server starts during the session (RFC 4253, section 9) before reading on. */
    public Message receiveMessage() throws IOException {
        Message message = super.receiveMessage();
        // currentSuite is set only by a finished exchange, so a KEXINIT that arrives before one is
        // returned as is. The loop also covers a re-exchange followed at once by another KEXINIT.
        while (message instanceof SshMsgKexInit && currentSuite != null) {
            exchangeKeys((SshMsgKexInit) message);
            message = super.receiveMessage();
        }
        return message;
    }

    /**
     * Runs a key exchange and takes its keys into use (RFC 4253, sections 7 and 7.2); other senders
     * wait meanwhile. serverInit is the server's SSH_MSG_KEXINIT when the server started it, else null.
     */
    protected void exchangeKeys(Message serverInit) throws IOException {
        synchronized (writeLock) {
            logger.kexStarted();
            AlgorithmFactory factory = configuration.getAlgorithmFactory();
            SshMsgKexInit clientInit = factory.createInitMessage();
            sendMessage(clientInit);
            // Registered only after our own KEXINIT is sent, so the server's reply decodes as
            // SshMsgKexInit rather than UnknownMessage. super.receiveMessage bypasses this class's
            // re-exchange handling.
            registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
            if (serverInit == null) {
                serverInit = super.receiveMessage();
            }
            if (!(serverInit instanceof SshMsgKexInit)) {
                throw new TransportException(String.valueOf(serverInit.getType()));
            }
            runKeyExchange(factory, clientInit, (SshMsgKexInit) serverInit);
        }
    }

    private void runKeyExchange(AlgorithmFactory factory, SshMsgKexInit clientInit, SshMsgKexInit serverInit) throws IOException {
        currentSuite = new AlgorithmSuite(clientInit, serverInit);
        logger.suite(currentSuite);
        KeyExchange keyExchange = factory.getKeyExchange(currentSuite.getKeyExchange(), this);
        KeyFormat keyFormat = factory.getSshKeyFormat(currentSuite.getServerHostKeyFormat());
        KeyCreator keys = keyExchange.runClient(true, keyFormat);
        // The session id is the exchange hash of the first exchange and stays the same through
        // every later one.
        if (sessionId == null) {
            sessionId = keys.getExchangeHash();
        }
        String outCipher = currentSuite.getClientServerCipher();
        String inCipher = currentSuite.getServerClientCipher();
        String outMac = currentSuite.getClientServerMac();
        String inMac = currentSuite.getServerClientMac();
        // The letters follow RFC 4253 section 7.2. A and B are the client-to-server and
        // server-to-client IVs, sized to the cipher block; C and D are the encryption keys, and E
        // and F the MAC keys. Our NEWKEYS goes out before the server's is awaited.
        sendNewKeys(
            factory.getCipher(outCipher, keys.createKey('C', factory.getCipherKeyLength(outCipher), sessionId),
                keys.createKey('A', factory.getCipherBlockLength(outCipher), sessionId), Cipher.ENCRYPT_MODE),
            factory.getMac(outMac, keys.createKey('E', factory.getMacKeyLength(outMac), sessionId)),
            factory.getCompression(currentSuite.getClientServerCompr(), COMPRESSION_LEVEL));
        receiveNewKeys(
            factory.getCipher(inCipher, keys.createKey('D', factory.getCipherKeyLength(inCipher), sessionId),
                keys.createKey('B', factory.getCipherBlockLength(inCipher), sessionId), Cipher.DECRYPT_MODE),
            factory.getMac(inMac, keys.createKey('F', factory.getMacKeyLength(inMac), sessionId)),
            factory.getCompression(currentSuite.getServerClientCompr(), COMPRESSION_LEVEL));
        logger.kexFinished();
    }
}
