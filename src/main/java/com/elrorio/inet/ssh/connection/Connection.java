/*
 * Runs the client side of the connection protocol on an authenticated transport. The constructor
 * registers the connection message types and starts a daemon reader thread. That thread loops over
 * receiveMessage and routes each channel message, by its local channel number, to the matching
 * Channel in the channels map. It puts open confirmations, open failures and global request
 * replies on the replies queue. requestChannel and globalRequest each send a request and take the
 * next item from that queue; both are synchronized on the connection, so only one caller waits for
 * a reply at a time. When the reader stops for any reason, it closes the connection and notifies
 * the listener.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.ConnectionDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of the SSH connection protocol (RFC 4254) over an authenticated transport: a
 * reader thread hands channel messages to their channels and replies to the requests that wait
 * for them.
 */
public class Connection {

    /**
     * Open failure has no registered class, so the reader matches it by this type number, and
     * refusals are sent as raw TransportClient.UnknownMessage payloads.
     */
    private static final int SSH_MSG_CHANNEL_OPEN_FAILURE = 92;
    /**
     * Reason code sent whenever the server tries to open a channel to this client.
     */
    private static final int SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;

    private final TransportClient transport;
    private final Logger logger;
    /**
     * Maps Long local channel numbers to Channel objects. It is locked on itself because the
     * reader thread looks channels up while callers add and remove them.
     */
    private final Map channels = new HashMap();
    /**
     * Only the reader thread fills this queue, and it does so in arrival order. Waiting callers
     * take replies in the order they sent requests.
     */
    private final Queue replies = new Queue();
    private final Dispatcher dispatcher = new Dispatcher();
    private long nextChannelId;
    /**
     * Volatile so the reader loop and sending callers both see a close done on another thread.
     */
    private volatile boolean closed;
    private volatile ConnectionClosedListener connectionClosedListener;

    public Connection(TransportClient transport, ConnectionConfiguration configuration) {
        this.transport = transport;
        this.logger = configuration.createLogger();
        // Types are registered before the reader starts, so that even the first messages parse
        // into these classes and reach the dispatcher.
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess.class);
        transport.registerMessage(SshMsgRequestFailure.TYPE, SshMsgRequestFailure.class);
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readMessages();
            }
        });
        // A daemon reader does not keep the JVM alive on its own.
        reader.setDaemon(true);
        reader.start();
    }

    public TransportClient getTransport() {
        return transport;
    }

    /**
     * Numbers start at 0 and grow by one per call; the method is synchronized so two channels
     * opened at once never share a number.
     */
    public synchronized long getNextChannelId() {
        return nextChannelId++;
    }

    /**
     * The dispatcher drops any message whose recipient number is not in the map, so a channel
     * receives traffic only while it is registered here.
     */
    public void addChannel(Channel channel) {
        synchronized (channels) {
            channels.put(Long.valueOf(channel.getLocalNo()), channel);
        }
    }

    public void removeChannel(Channel channel) {
        synchronized (channels) {
            channels.remove(Long.valueOf(channel.getLocalNo()));
        }
    }

    public void sendMessage(Message message) throws IOException {
        // Once closed, every send fails with a ConnectionException whose message is the type
        // number, for example "98" for a channel request.
        if (closed) {
            throw new ConnectionException(String.valueOf(message.getType()));
        }
        transport.sendMessage(message);
    }

    /** Opens a channel and waits for the confirmation; a failure reply becomes a ConnectionException. */
    public synchronized SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen open) throws IOException {
        sendMessage(open);
        // An SSH_MSG_CHANNEL_OPEN_FAILURE put on the queue by the reader also arrives here and
        // becomes a ConnectionException carrying that message's text.
        Object reply = replies.get();
        if (reply instanceof SshMsgChannelOpenConfirmation) {
            return (SshMsgChannelOpenConfirmation) reply;
        }
        throw new ConnectionException(String.valueOf(reply));
    }

    /** Sends a global request; when a reply is wanted, waits for it and fails on SSH_MSG_REQUEST_FAILURE. */
    public synchronized SshMsgRequestSuccess globalRequest(String name, boolean wantReply, byte[] data) throws IOException {
        sendMessage(new SshMsgGlobalRequest(name, wantReply, data));
        // When no reply is wanted, the server sends none and nothing is queued, so the method
        // returns at once to keep the queue in step with waiting callers.
        if (!wantReply) {
            return null;
        }
        // Any reply other than SshMsgRequestSuccess, SshMsgRequestFailure included, becomes a
        // ConnectionException carrying the request name.
        Object reply = replies.get();
        if (reply instanceof SshMsgRequestSuccess) {
            return (SshMsgRequestSuccess) reply;
        }
        throw new ConnectionException(name);
    }

    public void setConnectionClosedListener(ConnectionClosedListener connectionClosedListener) {
        this.connectionClosedListener = connectionClosedListener;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // A second call after the flag is set returns here without touching the transport or the
        // listener again.
        if (closed) {
            return;
        }
        // The flag is set before the transport closes, so an IOException that the reader gets
        // afterwards is not logged as an error.
        closed = true;
        transport.close();
        replies.close();
        // The volatile field is read once into a local, so the null check and the call use the
        // same listener even if it is replaced concurrently.
        ConnectionClosedListener listener = connectionClosedListener;
        if (listener != null) {
            listener.onConnectionClosed(this);
        }
    }

    private void readMessages() {
        try {
            while (!closed) {
                Message message = transport.receiveMessage();
                // Dispatchable messages call back into the Dispatcher, open failures go straight
                // to the replies queue, and all other messages are ignored.
                if (message instanceof ConnectionDispatchable) {
                    ((ConnectionDispatchable) message).accept(dispatcher);
                } else if (message.getType() == SSH_MSG_CHANNEL_OPEN_FAILURE) {
                    replies.put(message);
                }
            }
        } catch (IOException e) {
            // Only errors that happen while the connection is still open are logged.
            if (!closed) {
                logger.error(e);
            }
        } finally {
            // Every way out of the loop, including an unchecked exception, ends in close().
            close();
        }
    }

    /** Notified once when the connection closes. */
    public interface ConnectionClosedListener {

        void onConnectionClosed(Connection connection);
    }

    private class Dispatcher implements ConnectionMessageDispatcher {

        /**
         * The lookup holds the map lock, but onMessage runs after the lock is released, so channel
         * code never runs while holding the map.
         */
        public void onSshMsgChannel(long recipientChannel, Message message) {
            Channel channel;
            synchronized (channels) {
                channel = (Channel) channels.get(Long.valueOf(recipientChannel));
            }
            if (channel != null) {
                channel.onMessage(message);
            }
        }

        /** The client accepts no channels that the server opens. */
        public void onSshMsgChannelOpen(SshMsgChannelOpen message) {
            try {
                // The refusal is built by hand: byte 92, the server's sender channel as recipient,
                // reason code 1, then an empty description and an empty language tag, as in RFC
                // 4254 section 5.1.
                ByteArrayOutputStream failure = new ByteArrayOutputStream();
                failure.write(SSH_MSG_CHANNEL_OPEN_FAILURE);
                SshUint32.writeLongTo(message.getSenderChannel(), failure);
                SshUint32.writeIntTo(SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, failure);
                SshString.writeValue(new byte[0], failure);
                SshString.writeValue(new byte[0], failure);
                sendMessage(new TransportClient.UnknownMessage(SSH_MSG_CHANNEL_OPEN_FAILURE, failure.toByteArray()));
            } catch (IOException e) {
                logger.error(e);
            }
        }

        public void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation message) {
            replies.put(message);
        }

        public void onSshMsgGlobalRequest(SshMsgGlobalRequest message) {
            // Every global request from the server is refused; a failure is sent only when the
            // server asked for a reply.
            if (message.wantReply()) {
                try {
                    sendMessage(new SshMsgRequestFailure());
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }

        public void onSshMsgRequestSuccess(SshMsgRequestSuccess message) {
            replies.put(message);
        }

        public void onSsgMsgRequestFailure(SshMsgRequestFailure message) {
            replies.put(message);
        }
    }
}
