/*
 * Runs a UDP socket that sends and receives protocol messages and opens transfer sessions over it.
 * connect binds the socket to the given address, wraps it in a DatagramTransport and starts a
 * MessageDispatcher that feeds messages back through onMessage; close undoes these steps and can
 * also run before connect. The open methods build StreamSession or WindowedSender objects that
 * share the transport, the dispatcher and the window, retry and timeout settings; they need
 * connect first, and those without an id draw one from a counter. Result messages are answered
 * with a SimpleMessage of the same type sent back to the sender's address.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.Sequence;
import com.elrorio.util.Time;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdpEndpoint implements SocketManager, ConnectionListener2, ResultMessageHandler {

    /**
     * One-second socket read timeout, so the dispatcher's blocking receive returns often enough to
     * notice a stop.
     */
    private static final Time defaultTimeout = new Time(1L, TimeUnit.SECONDS);
    private static final int bufferSize = 65536;

    // provided
    private final DataCodec<AbstractEndpoint> codec;
    private final Logger logger;
    private final int sendWindow;
    private final int receiveWindow;
    private final int maxRetries;
    /**
     * Null leaves the socket's send and receive buffer sizes at their defaults.
     */
    private final Integer socketBufferSize;

    /**
     * Not final because setTimeout can change it; sessions opened earlier keep the Time reference
     * they were given.
     */
    private Time timeout;

    // runtime
    private InetSocketAddress localAddress;
    private Sequence sequence;
    private MessageTransport connection;
    private ConnectionManager receiver;

    private static final String[] strings = new String[] {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };

    public UdpEndpoint(DataCodec<AbstractEndpoint> codec, int sendWindow, int receiveWindow, int maxRetries, Integer
            socketBufferSize, Time timeout) {
        int count = EndpointFactory.instanceCount;
        Parameters.assertNotNull(codec);
        this.codec = codec;
        // Windows and retries must be above zero; the buffer size may be null but not zero or
        // negative.
        Parameters.assertGreater(sendWindow, 0L, strings[3]);
        this.sendWindow = sendWindow;
        Parameters.assertGreater(receiveWindow, 0L, strings[0]);
        this.receiveWindow = receiveWindow;
        Parameters.assertGreater(maxRetries, 0L, strings[4]);
        this.maxRetries = maxRetries;
        Parameters.assertNotNull(timeout);
        this.timeout = timeout;
        Parameters.assertTrue(socketBufferSize == null || socketBufferSize > 0, strings[2]);
        this.socketBufferSize = socketBufferSize;
        logger = Logger.getLogger(strings[1]);
        if (count != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public Time getTimeout() {
        return timeout;
    }

    public void setTimeout(Time timeout) {
        Parameters.assertNotNull(timeout);
        this.timeout = timeout;
    }

    public void connect(InetSocketAddress address) throws IOException {
        Parameters.assertNotNull(address);
        // Replaced after binding by the socket's actual address, so a requested port of 0 becomes
        // the port that was chosen.
        this.localAddress = address;
        try {
            // Order matters: the transport must exist before the dispatcher that reads from it.
            initSequence();
            initConnection();
            startReceiver();
            logStarted();
        } catch (Throwable e) {
            // Closing here releases whatever was opened before the failure; the cause is rethrown
            // wrapped as an IOException.
            close();
            throw IOTools.ioException(e);
        }
    }

    public void close() {
        // The stop flag is set before the socket closes, so the error the receive thread then gets
        // is not reported.
        stopReceiver();
        closeConnection();
        logStopped();
    }

    public InetSocketAddress getRemoteAddress() {
        // Returns the bound local address set by connect, or null before connect.
        return localAddress;
    }

    public Session openInput(InputStream in, InetSocketAddress remoteAddress, TransferThrottle throttle) {
        // Needs connect first, which creates the sequence with bounds 0 and 2147483647, the
        // largest int value.
        int id = (int) sequence.nextValue();
        return new StreamSession(id, in, remoteAddress, connection, receiver, sendWindow, receiveWindow, maxRetries,
                timeout, throttle, true);
    }

    public Session openOutput(OutputStream out, InetSocketAddress remoteAddress) {
        int id = (int) sequence.nextValue();
        return new WindowedSender(id, out, remoteAddress, connection, receiver, sendWindow, timeout, false);
    }

    /**
     * Uses the caller's id instead of the counter, and passes false where openInput passes true.
     */
    public Session openInputWithId(int id, InputStream in, InetSocketAddress remoteAddress, TransferThrottle throttle) {
        return new StreamSession(id, in, remoteAddress, connection, receiver, sendWindow, receiveWindow, maxRetries,
                timeout, throttle, false);
    }

    public Session openOutputWithId(int id, OutputStream out, InetSocketAddress remoteAddress) {
        return new WindowedSender(id, out, remoteAddress, connection, receiver, sendWindow, timeout, true);
    }

    public void onMessage(AbstractEndpoint message) {
        try {
            // The message calls back the handle overload for its own type; exceptions are caught
            // and dropped here, so they never reach the dispatcher's error path.
            message.handle(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void onError(Throwable e) {
        logWarning(strings[7], e);
    }

    public void handle(ResultMessage message) {
        // The reply carries the same type and goes back to the address the result came from.
        SimpleMessage response = new SimpleMessage(message.type);
        response.remoteAddress = message.remoteAddress;
        sendPacket(response);
    }

    private void sendPacket(AbstractEndpoint response) {
        try {
            connection.send(response);
        } catch (Throwable e) {
            // Send failures are only logged at FINER, so a lost reply is not retried here.
            logFinerError(e);
        }
    }

    private void initSequence() {
        // Called on each connect, so the counter starts again from 0 after a reconnect.
        sequence = new Sequence(0L, 2147483647L);
    }

    private void initConnection() throws Exception {
        DatagramSocket datagramSocket = createDatagramSocket();
        connection = new DatagramTransport(datagramSocket, codec, bufferSize);
    }

    private DatagramSocket createDatagramSocket() throws Exception {
        DatagramSocket datagramSocket = new DatagramSocket(localAddress);
        datagramSocket.setReuseAddress(true);
        if (socketBufferSize != null) {
            datagramSocket.setSendBufferSize(socketBufferSize);
            datagramSocket.setReceiveBufferSize(socketBufferSize);
        }
        // Makes receive throw SocketTimeoutException, an InterruptedIOException, every second, so
        // the dispatcher loop can check its stop flag.
        datagramSocket.setSoTimeout((int) defaultTimeout.toMillis());
        localAddress = (InetSocketAddress) datagramSocket.getLocalSocketAddress();
        return datagramSocket;
    }

    protected void startReceiver() {
        receiver = new MessageDispatcher(connection);
        // Registering this endpoint as listener also starts the receive thread.
        receiver.setListener(this);
    }

    private void stopReceiver() {
        if (receiver != null) {
            receiver.start();
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.close();
        }
    }

    private void logStarted() {
        // The level check skips String.format when INFO is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[6], localAddress));
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[5], localAddress));
        }
    }

    private void logWarning(String message, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }

    private void logFinerError(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[8], e);
        }
    }

    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is XORed with '2' first.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '2');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Keys cycle by index mod 5; index 3 gives key 109.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
