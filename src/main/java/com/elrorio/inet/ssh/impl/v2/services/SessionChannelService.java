/*
 * Serves SSH 'session' channels: once bound to a connection context it receives channel-open and
 * channel-request messages, keeps per-channel state in channel options, and answers each message
 * with a confirmation, success, failure or unimplemented reply. An open allocates a local channel
 * number, builds a Channel marked as owned by this service and registers it. A later 'subsystem'
 * or 'exec' request looks the channel up again, checks that mark and that nothing has run yet,
 * then starts work. Subsystems get their own ConnectionContext, inherit the caller's FileSession
 * and run as a TransferTask on a shared multithreaded executor. Every handler marks its message
 * handled, whatever the outcome.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements 'session' channel semantics.
 *
 * Supported 'session' channel requests are:
 *
 * - 'subsystem' : runs a subsystem bound with bindSubsystem(String, SocketBinder).
 * - 'exec' : runs a command line with the executor set by setCommandLineExecutor(CommandLineExecutor).
 * - 'shell' : accepted without further action.
 * - 'exit-status' : accepted without further action.
 *
 * Mount points:
 * SshMsgChannelOpenSession.class
 * SshMsgChannelRequestSubsystem.class
 * SshMsgChannelRequestExec.class
 * SshMsgChannelRequestShell.class
 * SshMsgChannelRequestExitStatus.class
 */
public class SessionChannelService
        implements SocketBinder,
                   SshMsgChannelOpenSession.Handler,
                   SshMsgChannelRequestSubsystem.Handler,
                   SshMsgChannelRequestExec.Handler,
                   SshMsgChannelRequestShell.Handler,
                   SshMsgChannelRequestExitStatus.Handler
{
    /**
     * Offered as our receive window in open confirmations unless the constructor is given another
     * value.
     */
    public static final int DEFAULT_WINDOW_SIZE = 32368;
    public static final int DEFAULT_PACKET_SIZE = 32368;
    /**
     * Local window and packet limits, validated positive at construction and applied to every
     * channel this service opens.
     */
    private final long windowSize;
    private final long packetSize;
    /**
     * Maps subsystem name to the SocketBinder that attaches that subsystem's handlers; names are
     * case-sensitive exact keys.
     */
    private final Map subsystems;
    /**
     * Never null: starts as a NullExecutor and the setter rejects null.
     */
    private CommandLineExecutor commandLineExecutor;
    /**
     * Shared by all channels; every started subsystem's TransferTask is queued here.
     */
    private final TaskExecutor taskExecutor;
    /**
     * Lookup table indexed by position: 0 is the channel option key for the ownership mark, 1 to 4
     * are exception messages, 5 and 6 are assertion messages, and 7 and 8 are the open-failure
     * diagnostic and its language tag.
     */
    private static final String[] stringTable;
    // channel option key set once a subsystem or command has been started on the channel
    private static final String EXECUTED_OPTION;
    // value that marks a channel as opened by this service
    private static final String CHANNEL_MARKER;
    
    
    public SessionChannelService(long windowSize, long packetSize) {
        // Zero or negative sizes are rejected here.
        Assert.greater(windowSize, 0L, stringTable[5]);
        this.windowSize = windowSize;
        Assert.greater(packetSize, 0L, stringTable[6]);
        this.packetSize = packetSize;
        
        subsystems = new HashMap();
        commandLineExecutor = new CommandLineExecutor.NullExecutor();
        taskExecutor = new MultiThreadedExecutor(true);
    }

    public SessionChannelService() {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    
    public void bindSubsystem(String subsystem, SocketBinder binderProvider) {
        Assert.notNull(subsystem);
        Assert.notNull(binderProvider);
        
        // Rebinding an existing name replaces its binder; channels already running keep the old
        // one.
        subsystems.put(subsystem, binderProvider);
    }
    
    public void unbindSubsystem(String subsystem) {
        subsystems.remove(subsystem);
    }

    public SocketBinder getSubsystem(String subsystem) {
        return (SocketBinder) subsystems.get(subsystem);
    }

    /**
     * Returns a snapshot array of bound names in HashMap order, so callers must not rely on any
     * ordering.
     */
    public String[] getSubsystems() {
        Collection collection = subsystems.keySet();
        return (String[]) (String[]) collection.toArray(new String[collection.size()]);
    }

    public CommandLineExecutor getCommandLineExecutor() {
        return commandLineExecutor;
    }

    public void setCommandLineExecutor(CommandLineExecutor commandLineExecutor) {
        Assert.notNull(commandLineExecutor);
        this.commandLineExecutor = commandLineExecutor;
    }

    
    /**
     * Always reports success, because registering this service's handlers on the context cannot
     * fail here.
     */
    public boolean bind(ConnectionContext2 jobContext) {
        registerHandlers(jobContext);
        return true;
    }
    
    public void handle(SshMsgChannelOpenSession message) {
        ConnectionContext2 runnerContext = message.getJob();
        
        // The local channel number is obtained before the try block, so a failure there is not
        // turned into an open-failure reply.
        GetChannelIdRequest idRequest = new GetChannelIdRequest(runnerContext);
        long id = idRequest
                .fire()
                    .getId();
        
        // Our window and packet limits come from this service; the peer's come from the open
        // message, and its sender channel becomes our remote number.
        Channel sessionChannel = new Channel(
                runnerContext,
                id,
                message.getSenderChannel(),
                windowSize,
                message.getInitialWindowSize(),
                packetSize,
                message.getMaxPacketSize(),
                false
        );
        // The mark lets later requests reject channels that some other service opened on the same
        // connection.
        sessionChannel.setOption(stringTable[0], CHANNEL_MARKER);
        
        try {
            AddChannelRequest request = new AddChannelRequest(runnerContext, sessionChannel);
            request.fire();
            
            // The confirmation names the peer's channel as recipient and ours as sender, with our
            // incoming limits, so the peer knows how much it may send.
            new SshMsgChannelOpenConfirmation(
                    runnerContext,
                    sessionChannel.getRemoteNo(),
                    sessionChannel.getLocalNo(),
                    sessionChannel.getIncomingWindowSize(),
                    sessionChannel.getIncomingPacketSize(),
                    new byte[0]
                ).send();
        }
        catch (HandleException openFailed) {
            long openFailedId = message.getSenderChannel();
            // SSH's resource-shortage reason code, used for any failure to register the channel.
            long reasonCode = 4L;
            String diagnosticMessage = stringTable[7];
            String language = stringTable[8];
            
            new SshMsgChannelOpenFailure(
                    runnerContext,
                    openFailedId,
                    reasonCode,
                    diagnosticMessage,
                    language
                    ).send();
            
            // The channel was never registered, so it is destroyed here rather than left for a
            // later close.
            sessionChannel.destroy();
        }
        finally {
            message.setHandled();
        }
    }
    
    public void handle(SshMsgChannelRequestSubsystem message) {
        ConnectionContext2 runnerContext = message.getJob();
        Channel channel = null;

        try {
            channel = findChannel(runnerContext, message);
            requireMarkedChannel(channel);
            requireUnexecuted(channel);

            // An unbound name gives a null binder, which makes attachSubsystem throw, so the
            // client gets a failure reply.
            runSubsystem(message.getSubsystemString(), runnerContext, channel);
            sendSuccess(runnerContext, channel, message);
        }
        catch (Exception ignore) {
            sendFailure(runnerContext, channel, message);
        }
        finally {
            message.setHandled();
        }
    }

    
    public void handle(SshMsgChannelRequestExec message) {
        ConnectionContext2 runnerContext = message.getJob();
        Channel channel = null;

        try {
            channel = findChannel(runnerContext, message);
            requireMarkedChannel(channel);
            requireUnexecuted(channel);

            // The command line is passed to the configured executor as it stands, with no parsing
            // here.
            runCommand(message.commandLine, runnerContext, channel);
            sendSuccess(runnerContext, channel, message);
        }
        catch (Exception ignore) {
            sendFailure(runnerContext, channel, message);
        }
        finally {
            message.setHandled();
        }
    }

    
    /**
     * Shell only needs the ownership mark: it is not checked against or recorded in the executed
     * option, so it may follow a subsystem or exec.
     */
    public void handle(SshMsgChannelRequestShell message) {
        ConnectionContext2 runnerContext = message.getJob();
        Channel channel = null;

        try {
            channel = findChannel(runnerContext, message);
            requireMarkedChannel(channel);

            sendSuccess(runnerContext, channel, message);
        }
        catch (Exception ignore) {
            sendFailure(runnerContext, channel, message);
        }
        finally {
            message.setHandled();
        }
    }
    
    public void handle(SshMsgChannelRequestExitStatus message) {
        ConnectionContext2 runnerContext = message.getJob();
        Channel channel = null;

        try {
            channel = findChannel(runnerContext, message);
            requireMarkedChannel(channel);

            sendSuccess(runnerContext, channel, message);
        }
        catch (Exception ignore) {
            sendFailure(runnerContext, channel, message);
        }
        finally {
            message.setHandled();
        }
    }
    
    /**
     * Resolves the recipient number in the request to a local Channel through the connection's
     * registry.
     */
    private Channel findChannel(ConnectionContext2 runnerContext, SshMsgChannelRequest message) {
        GetChannelRequest channelRequest = new GetChannelRequest(runnerContext, message.getRecipientChannel());
        return channelRequest.fire().getChannel();
    }
    
    private void requireMarkedChannel(Channel channel) throws Exception {
        Object channelWrapper = channel.getOption(stringTable[0]);
        if (!CHANNEL_MARKER.equals(channelWrapper)) {
            throw new Exception(stringTable[1]);
        }
    }
    
    /**
     * Allows at most one subsystem or exec per channel; for example, a second exec on the same
     * channel fails here and gets a failure reply.
     */
    private void requireUnexecuted(Channel channel) throws Exception {
        if (channel.getOption(EXECUTED_OPTION) != null) {
            throw new Exception(stringTable[4]);
        }
    }
    
    /**
     * Without want-reply the peer expects no answer, so success is silent.
     */
    private void sendSuccess(ConnectionContext2 runnerContext, Channel channel, SshMsgChannelRequest message) {
        if (message.isWantReply()) {
            new SshMsgChannelSuccess(
                    runnerContext,
                    channel.getRemoteNo()
                    ).send();
        }
    }
    
    private void sendFailure(ConnectionContext2 runnerContext, Channel channel, SshMsgChannelRequest message) {
        if (!message.isWantReply()) {
            return;
        }
        
        // A null channel means lookup threw before a channel was found, so there is no remote
        // number to address a channel failure to and an unimplemented message naming the packet is
        // sent instead.
        if (channel != null) {
            new SshMsgChannelFailure(
                    runnerContext,
                    channel.getRemoteNo()
                    ).send();
            
        }
        else {
            new SshMsgUnimplemented(
                    runnerContext,
                    message.getId()
                    ).send();
        }
    }
    
    private void registerHandlers(ConnectionContext2 jobContext) {
        jobContext.bind(SshMsgChannelOpenSession.class, this);
        jobContext.bind(SshMsgChannelRequestSubsystem.class, this);
        jobContext.bind(SshMsgChannelRequestExec.class, this);
        jobContext.bind(SshMsgChannelRequestShell.class, this);
        jobContext.bind(SshMsgChannelRequestExitStatus.class, this);
    }
    
    /**
     * Binding happens before the executed mark is set, so a subsystem that refuses to bind leaves
     * the channel free for another request.
     */
    private void runSubsystem(String subsystem, ConnectionContext2 runnerContext, Channel channel) throws Exception {
        SocketBinder binder = (SocketBinder) subsystems.get(subsystem);
        // The new context wraps the connection's enclosed context together with this channel,
        // giving the subsystem its own handler bindings over the channel's data.
        ConnectionContext transferContext = new ConnectionContext(runnerContext.getEnclosedContext(), channel, true);

        attachSubsystem(binder, transferContext);
        // The subsystem sees the same FileSession as the connection that opened the channel.
        copyOperationContext(runnerContext, transferContext);
        channel.setOption(EXECUTED_OPTION, Boolean.TRUE);

        TransferTask transferTask = new TransferTask(transferContext, stringTable[2]);
        taskExecutor.addTask(transferTask);
    }
    
    private void runCommand(String command, ConnectionContext2 runnerContext, Channel channel) throws Exception {
        // The channel is marked before execution, so even if the executor throws, the channel
        // counts as used and later subsystem or exec requests are refused.
        channel.setOption(EXECUTED_OPTION, Boolean.TRUE);
        commandLineExecutor.execute(command, runnerContext, channel);
    }
    
    private void attachSubsystem(SocketBinder binderProvider, ConnectionContext2 runnerContext) throws Exception {
        boolean attached = binderProvider.bind(runnerContext);
        if (!attached) {
            throw new Exception(stringTable[3]);
        }
    }
    
    /**
     * Reads the FileSession stored under the operation-context key of one context and stores that
     * object under the same key of the other.
     */
    private void copyOperationContext(ConnectionContext2 sourceContext, ConnectionContext2 targetContext) {
        FileSession data = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(sourceContext);
        ContextRegistry.OPERATION_CONTEXT.set(targetContext, data);
    }

    static {
        // Nine slots, filled in index order by the assignments below.
        String[] temp = new String[9];
        
        int i = 0;
        CHANNEL_MARKER = decodeString(xorToChars(""));
        EXECUTED_OPTION = decodeString(xorToChars(""));
        
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));

        temp[i++] = decodeString(xorToChars(""));
        temp[i++] = decodeString(xorToChars(""));

        stringTable = temp;
    }

    private static char[] xorToChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x76;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo five, then returns the
     * interned result.
     */
    private static String decodeString(char[] chars) {
        int k = chars.length;

        for (int i = 0, len = k, key; len > i; i++) {
            switch (i % 5) {
                case 0: key = 0x10; break;
                case 1: key = 0x4a; break;
                case 2: key = 0x3b; break;
                case 3: key = 0x72; break;
                default: key = 0x76;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
