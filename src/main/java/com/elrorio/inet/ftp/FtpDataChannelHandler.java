package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * FtpDataChannelHandler is the management service for FTP data channels
 * associated with control connections.
 */
public class FtpDataChannelHandler extends AbstractCommandHandler implements DataEventHandler, StatusEventHandler2, ExchangeEventHandler, DataEventHandler2, TransferTypeCommandHandler, NoParameterNoticeHandler, NoArgHandler, EncodedMessageHandler, NoParameterCommandHandler {

    protected static final String connectorKey = fromXorChars(toXorChars(""));

    protected static final String serviceName = fromXorChars(toXorChars(""));

    /**
     * An array of {@link Codec} instances used to encode and decode FTP command
     * messages.
     */
    protected static final Codec[] codecs = {new SimpleCommandCodec(), new TransportAddressCodec(), new TextCommandCodec(), new ResumeCodec(), new FileEntryCodec(), new AbortCodec(), new EncodedMessageCodec(), new NoParameterCommandCodec()};

    /**
     * The host announced in passive mode replies. If it is not a valid string,
     * the local address of the control connection is used.
     */
    protected final String host;

    /**
     * The port range used for passive data connectors.
     */
    protected final PortRange portRange;

    /**
     * The timeout applied to every stored data connector.
     */
    protected final long timeout;

    protected final Integer lowPort;

    protected final Integer highPort;

    /**
     * The logger instance for this class.
     */
    protected final Logger logger;

    /**
     * Creates an FTP data channel handler.
     *
     * @param home The virtual file system passed to the base handler.
     * @see FileSystemProvider
     */
    public FtpDataChannelHandler(FileSystemProvider home, String host, PortRange portRange, long timeout, Integer lowPort, Integer highPort) {
        super(home);
        this.host = host;
        this.portRange = portRange;
        Assert.greaterOrEqual(timeout, 0L, messages[3]);
        this.timeout = timeout;
        this.lowPort = lowPort;
        this.highPort = highPort;
        logger = Logger.getLogger(messages[2]);
    }

    /**
     * Sets up a new control connection: stores an initial data connector,
     * registers the codecs and binds the command handlers.
     *
     * @param event The event carrying the new connection.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();
        connectControl(context);
        registerCodecs(context);
        bindEvents(context);
    }

    /**
     * Supplies the stored data connector, if any, as the result of the event.
     *
     * @param e The request to handle.
     */
    public void onResponseEvent(ResponseEvent e) {
        EventContext eventContext = e.getContext();
        try {
            ManagedConnector connector = (ManagedConnector) eventContext.getAttribute(connectorKey);
            if (connector != null) {
                e.setResult(connector);
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[1], t);
        }
    }

    /**
     * Stores a passive connector on the local address of the control
     * connection and replies 200. Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handle(NoOperationRequest command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            storeConnector(connectionContext, ManagedConnector.createPassive(connectionContext, connectionContext.getConnection().getLocalAddress(), portRange, lowPort, highPort));
            sendMessageByCode(connectionContext, FtpReply.COMMAND_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores an active connector to the transport address carried by the
     * command and replies 200. Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handleActivePort(AddressCommand command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            TransportAddress data = command.getAddress();
            ManagedConnector connector = ManagedConnector.createActiveForAddress(connectionContext, data.asInetAddress(), data.getPort(), lowPort, highPort);
            storeConnector(connectionContext, connector);
            sendMessageByCode(connectionContext, FtpReply.COMMAND_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores a passive connector and replies 229 with the encoded transport
     * address. Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handleCommand(TransferTypeCommand command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            ManagedConnector connector = ManagedConnector.createPassive(connectionContext, connectionContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(connectionContext, connector);
            TransportAddress passiveParams = new TransportAddress(localHost(connectionContext), connector.getPort());
            sendMessage(connectionContext, 229, messages[6] + new TransportAddressFormatter().format(passiveParams) + "");
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores an active connector for the address carried by the command when
     * its state is supported and replies 200; otherwise replies 521. Any
     * previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handleFamilyPort(FamilyPortCommand command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            StateBuffer addressParams = command.getBuffer();
            if (addressParams.getState() == SessionState.OPEN) {
                ManagedConnector connector = ManagedConnector.createActive(connectionContext, addressParams.getAddress().getHostAddress(), addressParams.getPort(), lowPort, highPort);
                storeConnector(connectionContext, connector);
                sendMessageByCode(connectionContext, FtpReply.COMMAND_OK);
            } else {
                sendMessage(connectionContext, 521, messages[5] + SessionState.OPEN + "");
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores a passive connector and replies 228 with the encoded address.
     * Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handle(NoParameterNotice command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            ManagedConnector connector = ManagedConnector.createPassive(connectionContext, connectionContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(connectionContext, connector);
            String publicHost = localHost(connectionContext);
            StateBuffer passiveParams = new StateBuffer(InetAddress.getByName(publicHost).getAddress(), connector.getPort(), SessionState.OPEN);
            sendMessage(connectionContext, 228, messages[0] + FileDataCoder.encode(passiveParams) + "");
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores a passive connector and replies 227 with the encoded host
     * address. Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void visit(PlainCommand command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            ManagedConnector connector = ManagedConnector.createPassive(connectionContext, connectionContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(connectionContext, connector);
            String publicHost = localHost(connectionContext);
            HostAddress addressParams = new HostAddress(InetAddress.getByName(publicHost).getAddress(), connector.getPort());
            sendMessage(connectionContext, 227, "" + AddressCodec.encode(addressParams) + "");
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores an active connector to the host address carried by the command
     * and replies 200. Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handleReplyCommand(ReplyCommand command) {
        ConnectionContext2 connectionContext = command.getJob();
        try {
            checkContext(connectionContext);
            runOperation(connectionContext);
            HostAddress hostAddress = command.getFile();
            ManagedConnector connector = ManagedConnector.createActive(connectionContext, hostAddress.getAddress().getHostAddress(), hostAddress.getPort(), lowPort, highPort);
            storeConnector(connectionContext, connector);
            sendMessageByCode(connectionContext, FtpReply.COMMAND_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores a passive connector and replies 227 with its port number only.
     * Any previously stored connector is closed.
     *
     * @param command The incoming command to act on.
     */
    public void handleBareCommand(BareCommand2 command) {
        // get the handler's context from the command object
        ConnectionContext2 connectionContext = command.getJob();

        try {
            checkContext(connectionContext);
            runOperation(connectionContext);

            ManagedConnector connector = ManagedConnector.createPassive(connectionContext, connectionContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(connectionContext, connector);
            sendMessage(connectionContext, FtpReply.ENTERING_PASSIVE_MODE, Integer.toString(connector.getPort()));
        } catch (AccessDeniedException e) {
            sendMessageByCode(connectionContext, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable t) {
            handleFailure(connectionContext, t);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Stores an initial active connector targeting the client's remote port
     * minus one. On failure a warning is logged and the context is reset.
     *
     * @param context The source connection context, which must be non-
     *                <font color="#0000ff"><b>null</b></font>.
     */
    protected void connectControl(ConnectionContext2 context) {
        try {
            storeConnector(context, ManagedConnector.createActive(context, context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort() - 1, lowPort, highPort));
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[4], t);
            context.reset();
        }
    }

    /**
     * Merely registers the standard codecs for this handler.
     *
     * @param context The connection context, which must be non-
     *                <font color="#0000ff"><b>null</b></font>.
     */
    protected void registerCodecs(ConnectionContext2 context) {
        addResults(context, codecs);
    }

    /**
     * Merely binds the event handler instances recognized by this class.
     *
     * @param context The connection context, which must be non-
     *                <font color="#0000ff"><b>null</b></font>.
     */
    protected void bindEvents(ConnectionContext2 context) {
        context.bind(ResponseEvent.class, this);
        context.bind(NoOperationRequest.class, this);
        context.bind(AddressCommand.class, this);
        context.bind(TransferTypeCommand.class, this);
        context.bind(FamilyPortCommand.class, this);
        context.bind(NoParameterNotice.class, this);
        context.bind(PlainCommand.class, this);
        context.bind(ReplyCommand.class, this);
        context.bind(BareCommand2.class, this);
    }

    /**
     * Returns the configured host if it is a valid string, otherwise the local
     * address of the control connection.
     *
     * @param context The connection context, which must be non-
     *                <font color="#0000ff"><b>null</b></font>.
     * @return The string to use as the &quot;local host&quot; value.
     */
    protected String localHost(ConnectionContext2 context) {
        return StringTools.isValidString(host) ? host : context.getConnection().getLocalAddress();
    }

    /**
     * Applies the timeout to the connector, closes any previously stored
     * connector and stores the new one.
     *
     * @param connectionContext The connection context in which to store the connector.
     * @param connector         The connector instance to store.
     * @throws IOException if an error occurs closing the previous connector.
     */
    protected void storeConnector(ConnectionContext2 connectionContext, Connector connector) throws IOException {
        connector.setTimeout(timeout);
        Connector valueObject = (Connector) connectionContext.getAttribute(connectorKey);
        if (valueObject != null) {
            valueObject.close();
        }
        connectionContext.setAttribute(connectorKey, connector);
    }

    /**
     * Utility method to handle all Throwable objects thrown during the
     * processing of any of the above command processors.
     *
     * @param context The connection context.
     * @param t       The {@link Throwable} to handle.
     */
    private void handleFailure(ConnectionContext2 context, Throwable t) {
        logger.log(Level.WARNING, messages[4], t);
        sendMessageByCode(context, FtpReply.SERVICE_NOT_AVAILABLE);
        context.reset();
    }

    private static final String[] messages = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    private static char[] toXorChars(java.lang.String input) {
        final char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 1;
        }
        return value;
    }

    private static java.lang.String fromXorChars(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 38 : ((i % 5 == 1) ? 36 : ((i % 5 == 2) ? 77 : ((i % 5 == 3) ? 117 : 1)));
        }
        return new String(value).intern();
    }
}
