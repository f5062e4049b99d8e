/*
 * Base class for one SSH connection channel, joining the connection's message stream to blocking
 * Java streams. Incoming channel messages reach onMessage, which routes them through
 * ChannelDispatcher: data feeds the ChannelInputStream and its IncomingWindow, window adjustments
 * grow the DataOutputStream's send budget, and success, failure and close replies go to a queue.
 * sendRequest and close read that queue to wait for the peer's answers. Writes are split by
 * DataOutputStream into data messages that never exceed the remote window or packet size. Closing
 * shuts every stream, exchanges close messages, unregisters from the connection and notifies a
 * listener.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.ChannelDispatchable;
import com.elrorio.inet.ssh.connection.messages.ChannelMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Channel {
    protected static final int READ_POLL_TIME = 500;

    protected Parameters parameters;
    protected Connection connection;
    protected IncomingWindow incomingWindow;

    protected ChannelInputStream in;
    protected DataOutputStream out;

    protected ExtendedInputStream extendedIn;
    protected ExtendedOutputStream extendedOut;

    /**
     * Holds peer replies (success, failure, close) put by the dispatcher and read by sendRequest
     * and close.
     */
    protected Queue queue;


    protected ChannelDispatcher dispatcher;
    /**
     * Volatile so a close started on the message-dispatch thread is seen by user threads calling
     * isClosed().
     */
    protected volatile boolean closed;
    protected int readTimeout;

    protected ChannelClosedListener channelClosedListener;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

    };


    /**
     * Stream order matters: the incoming window is built before the input stream that reports to
     * it. Local window size bounds what the peer may send; remote window and packet size bound
     * what out sends. The channel registers itself with the connection as the last step.
     */
    protected Channel(Parameters parameters, Connection connection) {

        Assert.notNull(parameters);
        Assert.notNull(connection);
        this.parameters = parameters;
        this.connection = connection;


        queue = new Queue();
        dispatcher = new ChannelDispatcher();

        incomingWindow = new IncomingWindow(this, this.parameters.getLocalWindowSize());

        in = new ChannelInputStream(incomingWindow);
        out = new DataOutputStream(this.parameters.getRemoteWindowSize(), this.parameters.getRemotePacketSize());

        extendedIn = new ExtendedInputStream();
        extendedOut = new ExtendedOutputStream();

        this.connection.addChannel(this);

    }

    public IncomingWindow getIncomingWindow() {
        return incomingWindow;
    }


    public Connection getConnection() {
        return connection;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String getType() {
        return parameters.getType();
    }

    public long getLocalNo() {
        return parameters.getLocalNo();
    }

    public long getRemoteNo() {
        return parameters.getRemoteNo();
    }

    /**
     * Synchronized so only one request waits on the queue at a time; replies are matched purely by
     * arrival order, so the next queued message is taken as this request's answer.
     */
    public synchronized void sendRequest(SshMsgChannelRequest request)
            throws IOException, ConnectionException {
        sendMessage(request);

        if (!request.wantReply()) {
            return;
        }


        Message response = (Message) queue.get();

        // A failure reply raises strings[2]; any other message, such as a queued close, raises
        // strings[1] with that message appended.
        if (response instanceof SshMsgChannelFailure) {
            throw new ConnectionException(strings[2]);
        }

        if (!(response instanceof SshMsgChannelSuccess)) {
            throw new ConnectionException(strings[1] + response);
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }


    protected InputStream getExtInputStream() {
        return extendedIn;
    }

    protected OutputStream getExtOutputStream() {
        return extendedOut;
    }


    /**
     * Idempotent via the closed flag, which also stops the nested close() that the dispatcher
     * triggers when the peer's close arrives. Closing out sends EOF before the close message.
     */
    public void close() {

        if (isClosed()) {
            return;
        }

        closed = true;

        in.close();
        out.close();
        extendedIn.close();
        extendedOut.close();


        try {

            sendMessage(new SshMsgChannelClose(getRemoteNo()));

            // Waits at most 5000 ms for the peer's close, giving up early if the connection itself
            // closes; when the peer started the close, its message is already queued and the loop
            // ends on the first pass.
            Timeout timeout = new Timeout(5000);
            while (!connection.isClosed() && !timeout.isExceeded()) {
                if (!queue.isEmpty()) {
                    Message msg = (Message) queue.get();
                    if (msg instanceof SshMsgChannelClose) {
                        break;
                    }
                }
            }

        } catch (Exception ignore) {
        }


        // Runs even when sending or waiting failed, so the channel is always unregistered and the
        // listener always called.
        queue.close();
        connection.removeChannel(this);

        notifyClosed();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Messages that are not channel-dispatchable are silently dropped by the dispatcher.
     */
    public void onMessage(Message msg) {
        Assert.notNull(msg);
        dispatcher.dispatch(msg);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Rejects negative values with strings[0] as the message.
     */
    public void setReadTimeout(int readTimeout) {
        Assert.greaterOrEqual(readTimeout, 0L, strings[0]);
        this.readTimeout = readTimeout;
    }


    public void setChannelClosedListener(ChannelClosedListener channelClosedListener) {
        this.channelClosedListener = channelClosedListener;
    }

    /**
     * Folds the 64-bit local number into 32 bits by XOR-ing its high and low halves; a local
     * number of 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        return (int) (getLocalNo() ^ (getLocalNo() >>> 32));
    }


    protected class ChannelDispatcher implements ChannelMessageDispatcher {

        /**
         * Any failure storing the data, including the buffer limit in ChannelInputStream, closes
         * the whole channel.
         */
        public void onSshMsgChannelData(SshMsgChannelData msg) {
            try {
                in.putData(msg.getData());
            } catch (Exception ignore) {
                close();
            }

        }

        /**
         * EOF only closes the input side; bytes already buffered can still be read, and the output
         * side stays usable.
         */
        public void onSshMsgChannelEof(SshMsgChannelEof msg) {
            in.close();
        }

        /**
         * Stores the data type code together with the payload for ExtendedInputStream.
         */
        public void onSshMsgChannelExtendedData(SshMsgChannelExtendedData msg) {
            extendedIn.putData(msg.getDataTypeCode(), msg.getData());
        }

        public void onSshMsgChannelRequest(SshMsgChannelRequest msg) {

        }

        public void onSshMsgChannelFailure(SshMsgChannelFailure msg) {
            queueMessage(msg);
        }

        public void onSshMsgChannelSuccess(SshMsgChannelSuccess msg) {
            queueMessage(msg);
        }

        public void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust msg) {
            out.adjustWindow(msg.getBytesToAdd());
        }

        /**
         * The close is queued before close() runs so the wait loop in close() finds it
         * immediately.
         */
        public void onSshMsgChannelClose(SshMsgChannelClose msg) {
            queueMessage(msg);
            close();
        }

        public void dispatch(Message msg) {
            if (!(msg instanceof ChannelDispatchable)) {
                return;
            }

            ((ChannelDispatchable) msg).accept(this);
        }
    }

    protected void sendMessage(Message msg) throws IOException {
        connection.sendMessage(msg);
    }

    /**
     * Sends and ignores every exception, for callers that cannot act on a failure.
     */
    protected void safeSend(Message msg) {
        try {
            sendMessage(msg);
        } catch (Exception ignore) {
        }
    }

    protected void queueMessage(Message msg) {
        queue.put(msg);
    }

    private void notifyClosed() {
        if (channelClosedListener != null) {
            channelClosedListener.onChannelClosed(this);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    /**
     * Rewrites the given array in place, XOR-ing each char with a key chosen by its index modulo
     * 5, and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char in = chars[i];
            char out;
            switch (i % 5) {
                case 0:
                    out = (char) (in ^ 19);
                    break;
                case 1:
                    out = (char) (in ^ 22);
                    break;
                case 2:
                    out = (char) (in ^ 103);
                    break;
                case 3:
                    out = (char) (in ^ 40);
                    break;
                default:
                    out = (char) (in ^ 11);
                    break;
            }
            chars[i] = out;
        }
        String local = new String(chars);
        return local.intern();
    }

//---------------------------------------------------------
//| Extended IO Streams
//---------------------------------------------------------

    protected final class ExtendedInputStream extends InputStream {

        /**
         * Type code of the most recent extended data, 1 until a message sets it.
         */
        private volatile long dataType = 1;
        private ByteArrayStream buffer = new ByteArrayStream();

        private boolean closed = false;


        public long getDataType() {
            return dataType;
        }


        public synchronized void close() {
            closed = true;
            notifyAll();
        }

        public synchronized int available() {
            return buffer.available();
        }

        /**
         * Each call replaces the buffer instead of appending, so bytes of an earlier message that
         * were not yet read are no longer available.
         */
        public synchronized void putData(long dataType, byte[] data) {
            this.dataType = dataType;
            this.buffer = new ByteArrayStream(data);
            notifyAll();
        }


        public synchronized int read() {
            waitForData();
            return buffer.read();
        }

        public synchronized int read(byte[] b, int off, int len) {
            Assert.isValidArray(b, off, len);
            waitForData();
            return buffer.read(b, off, len);
        }

        /**
         * Blocks under this stream's monitor until bytes arrive or the stream closes; interrupts
         * are ignored.
         */
        protected synchronized void waitForData() {
            while (available() == 0 && !closed) {
                try {
                    wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }


    protected final class ExtendedOutputStream extends OutputStream {

        private volatile long dataType = 1L;

        public long getDataType() {
            return dataType;
        }

        public void setDataType(long dataType) {
            this.dataType = dataType;
        }

        public void close() {
            //do nothing.
        }

        /**
         * Only the low 8 bits of b are sent.
         */
        public void write(int b) throws IOException {
            write(new byte[]{(byte) (b & 255)});
        }

        /**
         * Each call sends the whole array as one extended-data message tagged with the current
         * dataType.
         */
        public synchronized void write(byte[] b) throws IOException {
            Assert.notNull(b);

            SshMsgChannelExtendedData msg =
                    new SshMsgChannelExtendedData(getRemoteNo(), dataType, b);

            sendMessage(msg);
        }

        /**
         * Copies the requested slice so the message gets an array of exactly len bytes.
         */
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            Assert.isValidArray(b, off, len);

            byte[] toSend = new byte[len];
            System.arraycopy(b, off, toSend, 0, toSend.length);
            write(toSend);
        }
    }

//---------------------------------------------------------
//| Data Output Streams
//---------------------------------------------------------

    public final class DataOutputStream extends OutputStream {

        /**
         * Bytes the peer will still accept, reduced on each send and increased by adjustWindow.
         */
        private long remoteWindow;
        private final int maxPacketSize;
        private boolean closed;
        private static final String closedMessage = xorDecode(toXorChars(""));

        /**
         * The packet size is cast to int, so values above Integer.MAX_VALUE wrap.
         */
        public DataOutputStream(long remoteWindow, long maxPacketSize) {
            this.remoteWindow = remoteWindow;
            this.maxPacketSize = (int) maxPacketSize;
        }

        /**
         * Sends EOF once; later calls return at once. notifyAll wakes a writer blocked in
         * awaitWindow, which then throws.
         */
        public synchronized void close() {
            if (closed) {
                return;
            }

            closed = true;


            try {
                sendMessage(new SshMsgChannelEof(getRemoteNo()));
            } catch (Exception ignore) {
            }

            try {
                super.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            notifyAll();
        }

        @Override
        public synchronized void write(int b) throws IOException {
            byte[] array = new byte[1];
            array[0] = (byte) b;
            write(array);
        }


        /**
         * Sends len bytes in chunks of min(remaining, window, max packet); with 100000 bytes,
         * window 70000 and packet size 32768 it sends 32768, 32768 and 4464, then blocks until the
         * peer grows the window before sending the last 30000.
         */
        public synchronized void write(byte[] b, int off, int len) throws IOException {

            for (int i = 0; i < len; ) {

                if (remoteWindow == 0) {
                    awaitWindow();
                }

                int size = (int) usableWindow(len - i);
                byte[] array = copyChunk(b, off + i, len - i, size);

                SshMsgChannelData msg = new SshMsgChannelData(getRemoteNo(), array);
                sendMessage(msg);

                i += size;
                remoteWindow -= size;
            }
        }

        public synchronized void flush() throws IOException {
        }

        /**
         * Reuses b when the chunk is the whole array from offset 0; otherwise copies size bytes
         * starting at off.
         */
        private byte[] copyChunk(byte[] b, int off, int len, int size) {
            if (!(off == 0 && b.length == len && len == size)) {
                byte[] data = new byte[size];
                System.arraycopy(b, off, data, 0, data.length);
                b = data;
            }
            return b;
        }

        private long usableWindow(int len) {
            return Math.min(Math.min(len, remoteWindow), maxPacketSize);
        }


        /**
         * Synchronized on the same monitor that a blocked writer waits on, so the notifyAll
         * releases it.
         */
        public synchronized void adjustWindow(long bytesToAdd) {
            remoteWindow += bytesToAdd;
            notifyAll();
        }

        /**
         * wait() releases this stream's monitor, which lets adjustWindow and close run while a
         * writer is blocked here.
         */
        private synchronized void awaitWindow() throws IOException {
            while (remoteWindow == 0 && !closed) {
                try {
                    wait();
                } catch (InterruptedException ignore) {
                }
            }

            if (closed) {
                throw new IOException(closedMessage);
            }
        }

        private static char[] toXorChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 7);
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
                char in = chars[i];
                char out;
                switch (i % 5) {
                    case 0:
                        out = (char) (in ^ 113);
                        break;
                    case 1:
                        out = (char) (in ^ 93);
                        break;
                    case 2:
                        out = (char) (in ^ 122);
                        break;
                    case 3:
                        out = (char) (in ^ 67);
                        break;
                    default:
                        out = (char) (in ^ 7);
                        break;
                }
                chars[i] = out;
            }
            String local = new String(chars);
            return local.intern();
        }

    }

//---------------------------------------------------------
//| static classes
//---------------------------------------------------------

    public static final class Parameters {

        /**
         * Immutable values for both ends of the channel: the local window and packet sizes limit
         * incoming data, the remote ones limit what this side sends.
         */
        private final String type;
        private final long localNo;
        private final long localWindowSize;
        private final long localPacketSize;
        private final long remoteNo;
        private final long remoteWindowSize;
        private final long remotePacketSize;

        public Parameters(String type, long localNo, long localWindowSize, long localPacketSize,
                          long remoteNo, long remoteWindowSize, long remotePacketSize) {

            Assert.notNull(type);

            this.type = type;
            this.localNo = localNo;
            this.localWindowSize = localWindowSize;
            this.localPacketSize = localPacketSize;
            this.remoteNo = remoteNo;
            this.remoteWindowSize = remoteWindowSize;
            this.remotePacketSize = remotePacketSize;
        }

        public String getType() {
            return type;
        }

        public long getLocalNo() {
            return localNo;
        }

        public long getLocalWindowSize() {
            return localWindowSize;
        }

        public long getLocalPacketSize() {
            return localPacketSize;
        }

        public long getRemoteNo() {
            return remoteNo;
        }

        public long getRemoteWindowSize() {
            return remoteWindowSize;
        }

        public long getRemotePacketSize() {
            return remotePacketSize;
        }

    }


    /**
     * Called once from close() after the channel has been unregistered from its connection.
     */
    public interface ChannelClosedListener {
        void onChannelClosed(Channel channel);
    }
}
