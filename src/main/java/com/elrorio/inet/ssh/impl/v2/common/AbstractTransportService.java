package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.WorkEventHandler;
import com.elrorio.inet.EventHandlerRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.MessageReadEvent;
import com.elrorio.inet.TargetEvent2;
import com.elrorio.inet.ssh.impl.common.AlgorithmMap;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.common.StartKeyExchangeRequest;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgDebugAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgDisconnectAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgIgnoreAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexinitAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgNewkeysAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUnimplementedAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgNewkeys;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.RouteEvent;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract Transport service implementation.
 */
public abstract class AbstractTransportService extends AbstractService implements StartProtocolVersionRequest.Handler, StartKeyExchangeRequest.Handler, SshMsgKexinit.Handler, SshMsgNewkeys.Handler, KeyExchangeFinishedEvent.Handler, EventHandlerRegistry, WorkEventHandler, SshMsgDebug.Handler, SshMsgDisconnect.Handler, SshMsgIgnore.Handler, SshMsgUnknown.Handler, InvalidMacEvent.Handler {

    protected static final int MAJOR_VERSION = 2;
    protected static final int MINOR_VERSION = 0;

    protected static final String MESSAGE_CHANNEL;
    protected static final String KEX_INPROGRESS;
    protected static final String LOCAL_KEXINIT_MESSAGE;
    protected static final String REMOTE_KEXINIT_MESSAGE;
    protected static final String KEX;
    protected static final String SERVER_HOST_KEY_ALGORITHM;
    protected static final String CLIENT_SERVER_ENCRYPTION;
    protected static final String SERVER_CLIENT_ENCRYPTION;
    protected static final String CLIENT_SERVER_MAC;
    protected static final String SERVER_CLIENT_MAC;
    protected static final String CLIENT_SERVER_COMPRESSION;
    protected static final String SERVER_CLIENT_COMPRESSION;
    protected static final String CLIENT_SERVER_LANGUAGE;
    protected static final String SERVER_CLIENT_LANGUAGE;
    protected static final String SHARED_SECRET;
    protected static final String EXCHANGE_HASH;
    protected static final String SESSION_ID;
    protected static final String HASH;
    protected static final String BUFFERED_MESSAGES;

    protected static final char CLIENT_SERVER_IV = 'A';
    protected static final char SERVER_CLIENT_IV = 'B';
    protected static final char CLIENT_SERVER_EK = 'C';
    protected static final char SERVER_CLIENT_EK = 'D';
    protected static final char CLIENT_SERVER_IK = 'E';
    protected static final char SERVER_CLIENT_IK = 'F';

    protected static final SshMsgAssembler[] ASSEMBLERS;

    protected final AlgorithmMap kexServices = new AlgorithmMap();
    protected final AlgorithmMap keyServices = new AlgorithmMap();
    protected final AlgorithmMap ciphers = new AlgorithmMap();
    protected final AlgorithmMap compressions = new AlgorithmMap();
    protected final AlgorithmMap macs = new AlgorithmMap();
    protected final List languages = new ArrayList();
    protected final List transportLevelMessages;
    protected final Logger logger;
    private static final String[] strings;

    /**
     * Creates a transport service.
     *
     * @param transportLevelMessages   message classes that are sent even while a key exchange is in progress
     */
    public AbstractTransportService(Class[] transportLevelMessages) {
        this.transportLevelMessages = Arrays.asList(transportLevelMessages);
        this.logger = Logger.getLogger(strings[3]);
    }

    /**
     * Gets the sequence in which key exchange algorithms are negotiated.
     *
     * @return             a sequence of key exchange algorithms.
     */
    public String[] getKexSequence() {
        return kexServices.getKeys();
    }

    /**
     * Sets the sequence in which key exchange algorithms are negotiated.
     *
     * @param names        a sequence of key exchange algorithms.
     */
    public void setKexSequence(String[] names) {
        kexServices.setKeysOrder(names);
    }

    /**
     * Adds a service to the set of services that handle specified key exchange algorithm.
     *
     * @param name         the key exchange algorithm.
     * @param kex          a service that handles the specified key exchange algorithm.
     */
    public void addKexService(String name, SocketBinder kex) {
        kexServices.put(name, kex);
    }

    /**
     * Removes a service that handles specified key exchange algorithm.
     *
     * @param name         the key exchange algorithm.
     */
    public void removeKexService(String name) {
        kexServices.remove(name);
    }

    /**
     * Gets the sequence in which key algorithms are negotiated.
     *
     * @return             a sequence of key algorithms.
     */
    public String[] getKeySequence() {
        return keyServices.getKeys();
    }

    /**
     * Sets the sequence in which key algorithms are negotiated.
     *
     * @param names        a sequence of key algorithms.
     */
    public void setKeySequence(String[] names) {
        keyServices.setKeysOrder(names);
    }

    /**
     * Adds a service to the set of services that handle specified key algorithm.
     *
     * @param name         the key algorithm.
     * @param key          a service that handles the specified key algorithm.
     */
    public void addKeyService(String name, SocketBinder key) {
        keyServices.put(name, key);
    }

    /**
     * Removes a service that handles the specified key algorithm.
     *
     * @param name         the key algorithm.
     */
    public void removeKeyService(String name) {
        keyServices.remove(name);
    }

    /**
     * Gets the sequence in which ciphers are negotiated.
     *
     * @return             a sequence of ciphers.
     */
    public String[] getCipherSequence() {
        return ciphers.getKeys();
    }

    /**
     * Sets the sequence in which ciphers are negotiated.
     *
     * @param names        a sequence of ciphers.
     */
    public void setCipherSequence(String[] names) {
        ciphers.setKeysOrder(names);
    }

    /**
     * Adds a cipher factory to the cipher algorithm map.
     *
     * @param name         the cipher name.
     * @param cipher       the cipher factory.
     */
    public void addCipher(String name, CipherFactory cipher) {
        ciphers.put(name, cipher);
    }

    /**
     * Removes a cipher factory from the cipher algorithm map.
     *
     * @param name         the cipher name.
     */
    public void removeCipher(String name) {
        ciphers.remove(name);
    }

    /**
     * Gets the sequence in which compressions are negotiated.
     *
     * @return             a sequence of compressions.
     */
    public String[] getCompressionSequence() {
        return compressions.getKeys();
    }

    /**
     * Sets the sequence in which compressions are negotiated.
     *
     * @param names        a sequence of compressions.
     */
    public void setCompressionSequence(String[] names) {
        compressions.setKeysOrder(names);
    }

    /**
     * Adds a compression factory to the compressions map.
     *
     * @param name         the compression name.
     * @param compression  the compression factory.
     */
    public void addCompression(String name, CompressionFactory compression) {
        compressions.put(name, compression);
    }

    /**
     * Removes a compression factory from the compression map.
     *
     * @param name         the compression name.
     */
    public void removeCompression(String name) {
        compressions.remove(name);
    }

    /**
     * Gets the sequence in which MACs are negotiated.
     *
     * @return             a MAC sequence.
     */
    public String[] getMacSequence() {
        return macs.getKeys();
    }

    /**
     * Sets the sequence in which MACs are negotiated.
     *
     * @param names        a MAC sequence.
     */
    public void setMacSequence(String[] names) {
        macs.setKeysOrder(names);
    }

    /**
     * Adds a MAC algorithm to MACs map.
     *
     * @param name        the MAC name.
     * @param mac         the MAC.
     */
    public void addMac(String name, MacFactory mac) {
        macs.put(name, mac);
    }

    /**
     * Removes a MAC algorithm from the MACs map.
     *
     * @param name         the MAC name.
     */
    public void removeMac(String name) {
        macs.remove(name);
    }

    /**
     * Gets the sequence in which languages are negotiated.
     *
     * @return             a language sequence.
     */
    public String[] getLanguageSequence() {
        return (String[]) languages.toArray(new String[languages.size()]);
    }

    /**
     * Sets the sequence in which languages are negotiated.
     *
     * @param languages    a language sequence.
     */
    public void setLanguageSequence(String[] languages) {
        this.languages.clear();
        this.languages.addAll(Arrays.asList(languages));
    }

    /**
     * Writes the message to the message channel, or buffers it while a key exchange is in progress
     * unless it is a transport level message.
     *
     * @param e            the SshMsg event.
     */
    public void handle(RouteEvent e) {
        ConnectionContext2 connection = e.getConnection();
        try {
            synchronized (connection) {
                if (connection.getAttribute(KEX_INPROGRESS) == null || transportLevelMessages.contains(e.getResult().getClass())) {
                    ((MessageChannel) connection.getAttribute(MESSAGE_CHANNEL)).writeMessage((SshMsg) e.getResult());
                    new TargetEvent2(connection, e.getResult()).fire();
                } else {
                    bufferMessage(e.getResult());
                }
            }
        } catch (Throwable cause) {
            logWriteFailure(cause);
            connection.reset();
        } finally {
            e.setHandled();
        }
    }

    /**
     * Reads the next message (in the form of <code>SshMsg</code>) from the message channel and stores it in the event.
     *
     * @param e            the SshMsg event.
     */
    public void handle(ResponseEvent e) {
        ConnectionContext2 connection = e.getConnection();
        try {
            SshMsg msg = ((MessageChannel) connection.getAttribute(MESSAGE_CHANNEL)).readMessage(connection);
            new MessageReadEvent(connection, msg).fire();
            e.setResult(msg);
        } catch (Throwable cause) {
            logReadFailure(cause);
            connection.reset();
        }
    }

    /**
     * Resets the connection when an incoming message has an invalid MAC.
     *
     * @param e            the invalid MAC event.
     */
    public void handle(InvalidMacEvent e) {
        ConnectionContext2 connection = e.getConnection();
        logInvalidMac();
        connection.reset();
    }

    /**
     * Checks whether other key exchange process is being performed. If not, initiates the new key
     * exchange.
     *
     * @param e            the key exchange request.
     */
    public void handle(StartKeyExchangeRequest e) {
        ConnectionContext2 connection = e.getConnection();
        if (connection.getAttribute(KEX_INPROGRESS) == null) {
            startKeyExchange(connection);
        }
        e.setHandled();
    }

    /**
     * Handles the remote key exchange init message. Computes the agreed algorithms and binds the appropriate
     * <code>SocketBinder</code> services to the connection.
     *
     * @param msg          the key init message.
     */
    public void handle(SshMsgKexinit msg) {
        ConnectionContext2 connection = msg.getConnection();
        synchronized (connection) {
            if (connection.getAttribute(KEX_INPROGRESS) != null) {
                disconnect(connection, 2, strings[5]);
                msg.setHandled();
                return;
            }
            connection.setAttribute(KEX_INPROGRESS, Boolean.TRUE);
            connection.setAttribute(BUFFERED_MESSAGES, new LinkedList());
            connection.setAttribute(REMOTE_KEXINIT_MESSAGE, msg);
            TransportOptions.setRemoteKexinitMessage(connection, getMessageBytes(msg));
            if (connection.getAttribute(LOCAL_KEXINIT_MESSAGE) == null) {
                startKeyExchange(connection);
            }
        }
        try {
            computeAlgorithms(connection);
            ((SocketBinder) keyServices.get((String) connection.getAttribute(SERVER_HOST_KEY_ALGORITHM))).bind(connection);
            ((SocketBinder) kexServices.get((String) connection.getAttribute(KEX))).bind(connection);
        } catch (Exception cause) {
            logKexinitFailure(cause);
            disconnect(connection, 3, strings[6]);
            return;
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Handles the new keys message: installs the negotiated ciphers, MACs and compressions
     * and sends the buffered messages.
     *
     * @param msg          the key generation message.
     */
    public void handle(SshMsgNewkeys msg) {
        ConnectionContext2 connection = msg.getConnection();
        if (connection.getAttribute(KEX_INPROGRESS) == null) {
            disconnect(connection, 2, strings[5]);
            msg.setHandled();
            return;
        }
        try {
            Cipher incomingCipher = createIncomingCipher(connection);
            Mac incomingMac = createIncomingMac(connection);
            Compression incomingCompression = createIncomingCompression(connection);
            MessageChannel channel = (MessageChannel) connection.getAttribute(MESSAGE_CHANNEL);
            channel.setIncomingCipher(incomingCipher);
            channel.setIncomingMac(incomingMac);
            channel.setIncomingCompression(incomingCompression);
            Cipher outgoingCipher = createOutgoingCipher(connection);
            Mac outgoingMac = createOutgoingMac(connection);
            Compression outgoingCompression = createOutgoingCompression(connection);
            new SshMsgNewkeys(connection).send();
            channel.setOutgoingCipher(outgoingCipher);
            channel.setOutgoingMac(outgoingMac);
            channel.setOutgoingCompression(outgoingCompression);
            synchronized (connection) {
                connection.removeAttribute(KEX_INPROGRESS);
                connection.removeAttribute(LOCAL_KEXINIT_MESSAGE);
                connection.removeAttribute(REMOTE_KEXINIT_MESSAGE);
                connection.removeAttribute(SHARED_SECRET);
                connection.removeAttribute(EXCHANGE_HASH);
                connection.removeAttribute(HASH);
                sendBufferedMessages(connection);
            }
        } catch (Exception cause) {
            logNewkeysFailure(cause);
            disconnect(connection, 11, strings[7]);
            return;
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Stores the generated shared secret, exchange hash and hash in the connection object.
     *
     * @param event        the key exchange finish event.
     */
    public void handle(KeyExchangeFinishedEvent event) {
        ConnectionContext2 connection = event.getConnection();
        if (connection.getAttribute(KEX_INPROGRESS) == null) {
            return;
        }
        try {
            if (connection.getAttribute(SESSION_ID) == null) {
                connection.setAttribute(SESSION_ID, event.getExchangeHash());
                TransportOptions.setSessionId(connection, event.getExchangeHash());
            }
            connection.setAttribute(SHARED_SECRET, event.getSharedSecret());
            connection.setAttribute(EXCHANGE_HASH, event.getExchangeHash());
            connection.setAttribute(HASH, event.getHash());
        } catch (Exception cause) {
            logNewkeysFailure(cause);
            disconnect(connection, 11, strings[7]);
        }
    }

    /**
     * Handles debug message.
     *
     * @param msg          the debug message.
     */
    public void handle(SshMsgDebug msg) {
        msg.setHandled();
    }

    /**
     * Resets the connection when a disconnect message is received.
     *
     * @param msg          the disconnect message.
     */
    public void handle(SshMsgDisconnect msg) {
        msg.getConnection().reset();
        msg.setHandled();
    }

    /**
     * Ignores the ignore message.
     *
     * @param msg          the ignore message.
     */
    public void handle(SshMsgIgnore msg) {
        msg.setHandled();
    }

    /**
     * Sends a response to the peer that the received message is not supported.
     *
     * @param msg          the unsupported message.
     */
    public void handle(SshMsgUnknown msg) {
        ConnectionContext2 connection = msg.getConnection();
        new SshMsgUnimplemented(connection, msg.getId()).send();
        msg.setHandled();
    }

    /**
     * Initializes the message channel.
     *
     * @param connection    the connection context.
     */
    protected void initMessageChannel(ConnectionContext2 connection) {
        MessageChannel messageChannel = new MessageChannel();
        connection.setAttribute(MESSAGE_CHANNEL, messageChannel);
    }

    /**
     * Binds this service to the session events of the connection.
     *
     * @param connection  the connection context.
     */
    protected void bindSessionEvents(ConnectionContext2 connection) {
        connection.bind(StartKeyExchangeRequest.class, this);
        connection.bind(SshMsgKexinit.class, this);
        connection.bind(SshMsgNewkeys.class, this);
        connection.bind(KeyExchangeFinishedEvent.class, this);
        connection.bind(RouteEvent.class, this);
        connection.bind(ResponseEvent.class, this);
        connection.bind(SshMsgDebug.class, this);
        connection.bind(SshMsgDisconnect.class, this);
        connection.bind(SshMsgIgnore.class, this);
        connection.bind(SshMsgUnknown.class, this);
        connection.bind(InvalidMacEvent.class, this);
    }

    /**
     * Starts the key exchange process.
     *
     * @param connection   the connection's context.
     */
    protected void startKeyExchange(ConnectionContext2 connection) {
        SshMsgKexinit msg = createKexinitMessage(connection);
        msg.send();
        connection.setAttribute(LOCAL_KEXINIT_MESSAGE, msg);
        TransportOptions.setLocalKexinitMessage(connection, getMessageBytes(msg));
    }

    /**
     * Creates a key exchange initialization message.
     *
     * @param connection   the connection's context.
     * @return             a key exchange initialization message.
     */
    protected SshMsgKexinit createKexinitMessage(ConnectionContext2 connection) {
        return new SshMsgKexinit(connection, getKexSequence(), getKeySequence(), getCipherSequence(), getCipherSequence(), getMacSequence(), getMacSequence(), getCompressionSequence(), getCompressionSequence(), getLanguageSequence(), getLanguageSequence(), false, 0L);
    }

    /**
     * Computes shared algorithms from the server's and client's lists.
     *
     * @param connection  the connection's context.
     */
    protected abstract void computeAlgorithms(ConnectionContext2 connection);

    /**
     * Returns the first common algorithm in both client's and server's list of algorithms if any.
     *
     * @param client       the list of client's algorithms.
     * @param server       the list of server's algorithms.
     * @param client2server true to throw an exception if there is no common algorithm.
     * @return             the first algorithm present in both lists, or an empty string.
     */
    protected String findCommonAlgorithm(String[] client, String[] server, boolean client2server) {
        List servers = Arrays.asList(server);
        for (int i = 0; i < client.length; i++) {
            if (servers.contains(client[i])) {
                return client[i];
            }
        }
        if (client2server) {
            throw new IllegalArgumentException(strings[4]);
        }
        return "";
    }

    /**
     * Creates incoming cipher if any.
     *
     * @param connection    the connection's context.
     * @return              the incoming cipher.
     */
    protected abstract Cipher createIncomingCipher(ConnectionContext2 connection);

    /**
     * Creates outgoing cipher if any.
     *
     * @param connection    the connection's context.
     * @return              the outgoing cipher.
     */
    protected abstract Cipher createOutgoingCipher(ConnectionContext2 connection);

    /**
     * Creates incoming MAC if any.
     *
     * @param connection    the connection's context.
     * @return              the incoming MAC.
     */
    protected abstract Mac createIncomingMac(ConnectionContext2 connection);

    /**
     * Creates outgoing MAC if any.
     *
     * @param connection    the connection's context.
     * @return              the outgoing MAC.
     */
    protected abstract Mac createOutgoingMac(ConnectionContext2 connection);

    /**
     * Creates incoming compression if any.
     *
     * @param connection    the connection's context.
     * @return              the incoming compression.
     */
    protected abstract Compression createIncomingCompression(ConnectionContext2 connection);

    /**
     * Creates outgoing compression if any.
     *
     * @param connection    the connection's context.
     * @return              the outgoing compression.
     */
    protected abstract Compression createOutgoingCompression(ConnectionContext2 connection);

    /**
     * Creates a key of <code>size</code> bytes long from the shared secret, the exchange hash,
     * character <code>c</code> and the session id.
     *
     * @param connection    the connection's context.
     * @param size         the size of the key.
     * @param c            the character identifying the key.
     * @return             a key of <code>size</code> length.
     */
    protected byte[] createKey(ConnectionContext2 connection, int size, char c) {
        Hash hash = (Hash) connection.getAttribute(HASH);
        hash.reset();
        hash.update((byte[]) connection.getAttribute(SHARED_SECRET));
        hash.update((byte[]) connection.getAttribute(EXCHANGE_HASH));
        hash.update((byte) c);
        hash.update((byte[]) connection.getAttribute(SESSION_ID));
        byte[] digest = hash.digest();
        if (digest.length < size) {
            digest = enlargeKey(connection, size, digest);
        }
        byte[] key = new byte[size];
        System.arraycopy(digest, 0, key, 0, key.length);
        return key;
    }

    /**
     * Enlarges the key.
     *
     * @param connection    the connection's context.
     * @param size         the desired size.
     * @param digest       the existing digest.
     * @return             a longer digest.
     */
    protected byte[] enlargeKey(ConnectionContext2 connection, int size, byte[] digest) {
        Hash hash = (Hash) connection.getAttribute(HASH);
        hash.reset();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            bytes.write(digest);
            while (bytes.size() < size) {
                hash.reset();
                hash.update((byte[]) connection.getAttribute(SHARED_SECRET));
                hash.update((byte[]) connection.getAttribute(EXCHANGE_HASH));
                hash.update(bytes.toByteArray());
                bytes.write(hash.digest());
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets a serialized version of the kexinit message.
     *
     * @param msg          a kexinit message.
     * @return             the serialized message.
     */
    protected byte[] getMessageBytes(SshMsgKexinit msg) {
        Buffer buffer = new Buffer(100);
        BufferOutputStream out = new BufferOutputStream(buffer);
        SshMsgKexinitAssembler assembler = new SshMsgKexinitAssembler();
        try {
            SshByte.writeValue(assembler.getMessageType(), out);
            assembler.storeMessage(msg, out);
            return buffer.toByteArray();
        } catch (Exception cause) {
            logSerializeFailure(cause);
            throw new RuntimeException(cause);
        }
    }

    /**
     * Saves the <code>e</code> for later handling. After the key exchange is finished,
     * the message will be sent.
     *
     * @param e            the message to be buffered.
     */
    protected void bufferMessage(NamedEvent2 e) {
        ConnectionContext2 connection = e.getConnection();
        synchronized (connection) {
            ((List) connection.getAttribute(BUFFERED_MESSAGES)).add(e);
        }
    }

    /**
     * Sends the buffered messages.
     *
     * @param connection   the connection's context.
     */
    protected void sendBufferedMessages(ConnectionContext2 connection) {
        synchronized (connection) {
            List messages = (List) connection.getAttribute(BUFFERED_MESSAGES);
            connection.removeAttribute(BUFFERED_MESSAGES);
            for (int i = 0; i < messages.size(); i++) {
                ((SshMsg) messages.get(i)).send();
            }
        }
    }
    
    private void logWriteFailure(Throwable t) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[2], t);
    }
    
    private void logReadFailure(Throwable t) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[1], t);
    }
    
    private void logSerializeFailure(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[9], e);
    }
    
    private void logInvalidMac() {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[8]);
    }
    
    private void logKexinitFailure(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE,strings[0], e);
    }
    
    private void logNewkeysFailure(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[10], e);
    }
    
    private static String decodeString(char[] buf) {
        char[] chars = buf;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? ':' : i % 5 == 1 ? 'z' : i % 5 == 2 ? '\u000e' : i % 5 == 3 ? 'D' : 'r'));
        }
        return new String(buf).intern();
    }

    private static char[] charsOf(String string) {
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 114);
        }
        return chars;
    }
    
    static {
        String[] decodedStrings = new String[11];
        int i = 0;
        SESSION_ID = decodeString(charsOf(""));
        KEX = decodeString(charsOf(""));
        SERVER_CLIENT_COMPRESSION = decodeString(charsOf(""));
        CLIENT_SERVER_LANGUAGE = decodeString(charsOf(""));
        SERVER_CLIENT_MAC = decodeString(charsOf(""));
        LOCAL_KEXINIT_MESSAGE = decodeString(charsOf(""));
        CLIENT_SERVER_COMPRESSION = decodeString(charsOf(""));
        SERVER_CLIENT_ENCRYPTION = decodeString(charsOf(""));
        CLIENT_SERVER_MAC = decodeString(charsOf(""));
        SERVER_HOST_KEY_ALGORITHM = decodeString(charsOf(""));
        MESSAGE_CHANNEL = decodeString(charsOf(""));
        HASH = decodeString(charsOf(""));
        CLIENT_SERVER_ENCRYPTION = decodeString(charsOf(""));
        KEX_INPROGRESS = decodeString(charsOf(""));
        EXCHANGE_HASH = decodeString(charsOf(""));
        SHARED_SECRET = decodeString(charsOf(""));
        REMOTE_KEXINIT_MESSAGE = decodeString(charsOf(""));
        BUFFERED_MESSAGES = decodeString(charsOf(""));
        SERVER_CLIENT_LANGUAGE = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        decodedStrings[i++] = decodeString(charsOf(""));
        strings = decodedStrings;
        ASSEMBLERS = new SshMsgAssembler[] {
            new SshMsgKexinitAssembler(), new SshMsgNewkeysAssembler(), new SshMsgDisconnectAssembler(), new SshMsgDebugAssembler(), new SshMsgIgnoreAssembler(), new SshMsgUnimplementedAssembler()
        };
    }

}
