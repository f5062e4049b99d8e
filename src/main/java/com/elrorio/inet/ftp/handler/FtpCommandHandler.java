/*
 * Runs the control-connection side of an FTP session on a ConnectionContext2 and answers each
 * command it receives. handle(ResultEvent) must run first: it stores a CommandStream and the
 * selected locale as context attributes, registers the codecs and binds this object to every event
 * type it handles. After that, ListEvent greets the client, ResponseEvent reads one command and
 * dispatches it as a CommandExecution, and RouteEvent writes a reply back through the same stream.
 * The per-command handlers check login state, switch the reply language, authenticate the user
 * name stored by an earlier command, or cancel the running TransferTask kept in one context
 * attribute. CommandRequest opens or reuses a data connection and can refuse a peer that is not
 * the control connection's host.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.QuitCommandListener;
import com.elrorio.inet.ftp.CancelTransferListener;
import com.elrorio.inet.ftp.AbortCommandListener;
import com.elrorio.inet.ftp.PathCommandListener;
import com.elrorio.inet.ftp.AbortCommand;
import com.elrorio.inet.ftp.SystemCommand;
import com.elrorio.inet.ftp.ReinitializeCommandCodec;
import com.elrorio.inet.ftp.ManagedConnector;
import com.elrorio.inet.ftp.PathCommand;
import com.elrorio.inet.ftp.ConnectionEventHandler;
import com.elrorio.inet.ftp.AbstractCommandHandler;
import com.elrorio.inet.ftp.NoArgCommand;
import com.elrorio.inet.ftp.NamedCommand;
import com.elrorio.inet.ftp.PairCommand;
import com.elrorio.inet.ftp.ValueCommand;
import com.elrorio.inet.ftp.PathRequest;
import com.elrorio.inet.ftp.SystemCommandCodec;
import com.elrorio.inet.ftp.FeatureCommandCodec;
import com.elrorio.inet.ftp.SystemCommandListener;
import com.elrorio.inet.ftp.NamedArgumentEvent;
import com.elrorio.inet.ftp.SingleStringCodec;
import com.elrorio.inet.ftp.HelpRequestListener;
import com.elrorio.inet.ftp.NoopCommandCodec;
import com.elrorio.inet.ftp.NamedCommandListener;
import com.elrorio.inet.ftp.TextCommand;
import com.elrorio.inet.ftp.OptionalStringCodec;
import com.elrorio.inet.ftp.NoArgCommandListener;
import com.elrorio.inet.ftp.SiteCommandCodec;
import com.elrorio.inet.ftp.QuitCommand;
import com.elrorio.inet.ftp.TransferTask;
import com.elrorio.inet.ftp.CommandEventHandler;
import com.elrorio.inet.ftp.DualArgCommandCodec;
import com.elrorio.inet.ftp.DirectoryEventHandler;
import com.elrorio.inet.ftp.NoArgCommand3;
import com.elrorio.inet.ftp.PairCommandListener;
import com.elrorio.inet.ftp.SingleArgCommandCodec;
import com.elrorio.inet.ftp.CommandRequest;
import com.elrorio.inet.ftp.PropertyEventHandler;
import com.elrorio.inet.ftp.FtpRequestHandler;
import com.elrorio.inet.ftp.FeatureCommand;
import com.elrorio.inet.ftp.OptionalArgCommand;
import com.elrorio.inet.ftp.CommandListener;
import com.elrorio.inet.ftp.PathCommandCodec2;
import com.elrorio.inet.ftp.TextCommandHandler;
import com.elrorio.inet.ftp.CancelTransferEvent;
import com.elrorio.inet.ftp.QuitCommandCodec;
import com.elrorio.inet.ftp.ReplyEvent2;
import com.elrorio.inet.ftp.DataConnectionException;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.WorkEventHandler;
import com.elrorio.inet.EventHandlerRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.CommandExecution;
import com.elrorio.inet.ReplySentEvent;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.RouteEvent;
import com.elrorio.inet.ListEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.net.TransportAddress;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance acts as the listener for every event type bound in bindEvents; each handler takes
 * its ConnectionContext2 from the event, and most of them mark the event handled on every path.
 */
public class FtpCommandHandler extends AbstractCommandHandler implements DataEventHandler, TransferEventHandler, EventHandlerRegistry, WorkEventHandler,
    FtpRequestHandler, CancelTransferListener, AbortCommandListener, PathCommandListener, TextCommandHandler, HelpRequestListener, CommandEventHandler, NoArgCommandListener, PairCommandListener, PropertyEventHandler, QuitCommandListener, ConnectionEventHandler, SystemCommandListener, DirectoryEventHandler, NamedCommandListener, CommandListener {

    /**
     * Passed to getBundleString as lookup keys for the localized texts of the connection-failure,
     * service-unavailable and failed-login replies.
     */
    protected static final String connectionErrorText = fromXorChars(toXorChars(""));
    protected static final String serviceUnavailableText = fromXorChars(toXorChars(""));
    protected static final String loginFailedText = fromXorChars(toXorChars(""));

    /**
     * Shared table of context attribute keys, log messages, reply fragments and assertion texts,
     * linked to its uses only by index: for example, strings[5] keys the current TransferTask,
     * strings[16] the CommandStream, strings[2] the selected locale and strings[21] the pending
     * user name.
     */
    private static final String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    /**
     * Static, so the same array instance is handed to addResults for every session in
     * registerHandlers.
     */
    protected static final com.elrorio.inet.ftp.a.Codec[] commandHandlers = new com.elrorio.inet.ftp.a.Codec[]{
        new com.elrorio.inet.ftp.NoArgCodec(),
        new com.elrorio.inet.ftp.ArgStringCodec(),
        new PathCommandCodec2(),
        new FeatureCommandCodec(),
        new SingleStringCodec(),
        new OptionalStringCodec(),
        new NoopCommandCodec(),
        new DualArgCommandCodec(),
        new SingleArgCommandCodec(),
        new QuitCommandCodec(),
        new ReinitializeCommandCodec(),
        new SystemCommandCodec(),
        new SiteCommandCodec(),
    };

    protected final FileAuthenticator authenticator;
    protected final String welcomeMessage;
    protected final java.util.Locale[] locales;
    /**
     * Read timeout applied to each control connection when it is greeted; the constructor rejects
     * negative values.
     */
    protected final long timeout;
    /**
     * Whether validateConnection refuses a passive-mode data connection from a host other than the
     * control connection's.
     */
    protected final boolean checkPassiveHost;
    /**
     * The same host check for active-mode data connections.
     */
    protected final boolean checkActiveHost;
    protected final Logger logger;

    /**
     * Settings are checked eagerly: the authenticator must be non-null, at least one locale must
     * exist because locales[0] becomes every session's default, and the timeout must not be
     * negative.
     */
    public FtpCommandHandler(FileAuthenticator authenticator, FileSystemProvider fileSystemProvider, SessionSettings sessionSettings) {
        super(fileSystemProvider);
        Assert.notNull(authenticator);
        this.authenticator = authenticator;
        welcomeMessage = sessionSettings.getWelcomeMessage();
        locales = sessionSettings.getLocales();
        Assert.greater(locales.length, 0L, strings[25]);
        timeout = sessionSettings.getCommandConnectionTimeout();
        Assert.greaterOrEqual(timeout, 0L, strings[27]);
        checkPassiveHost = sessionSettings.isBlockPasvAttack();
        checkActiveHost = sessionSettings.isBlockBounceAttack();
        logger = Logger.getLogger(strings[26]);
    }

    /**
     * Must run before any other handler, because getHandlers, RouteEvent and ResponseEvent all
     * read the CommandStream stored under strings[16]. Both locale attributes start at locales[0],
     * which the constructor guarantees exists.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();
        initSession(context);
        registerHandlers(context);
        bindEvents(context);
        context.setAttribute(strings[2], locales[0]);
        context.setAttribute(strings[1], locales[0]);
    }

    /**
     * Steps run in order: remote-address request, read timeout, file system, then greeting. A
     * RequestFailedException or RequestRejectedException stores its message under strings[0] and
     * sends a localized SERVICE_NOT_AVAILABLE. Any other Throwable is logged at FINE and gets the
     * code's default text. Every failure resets the session, and the event is marked handled
     * whatever happens.
     */
    public void handle(ListEvent event) {
        ConnectionContext2 context = event.getJob();

        try {
            postLocalConnection(context);
            context.getConnection().setTimeout(timeout);
            bindFileSystem(context);
            sendWelcome(context);
        } catch (RequestFailedException ex) {
            context.setAttribute(strings[0], ex.getMessage());
            sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, connectionErrorText));
            context.reset();
        } catch (RequestRejectedException rre) {
            context.setAttribute(strings[0], rre.getMessage());
            sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, serviceUnavailableText));
            context.reset();
        } catch (Throwable e) {
            logException(e);
            sendMessageByCode(context, FtpReply.SERVICE_NOT_AVAILABLE);
            context.reset();
        } finally {
            event.setHandled();
        }
    }

    /**
     * The event's result is written as an FtpReply and then announced with ReplySentEvent. The
     * event is marked handled only when both steps succeed; otherwise the error is logged and the
     * session reset.
     */
    public void handle(RouteEvent event) {
        ConnectionContext2 context = event.getJob();

        try {
            com.elrorio.inet.ftp.a.CommandStream stream = (com.elrorio.inet.ftp.a.CommandStream) context.getAttribute(strings[16]);
            stream.sendReply((com.elrorio.inet.ftp.a.FtpReply) event.getResult());
            new ReplySentEvent(context, event.getResult()).dispatch();
            event.setHandled();
        } catch (Throwable e) {
            logCommandError(e);
            context.reset();
        }
    }

    public void handle(ResponseEvent event) {
        ConnectionContext2 context = event.getJob();

        // Loops only after a read timeout while a transfer is active. A command that is read is
        // dispatched before it becomes the event result. A timeout with no transfer sends
        // SERVICE_NOT_AVAILABLE, and any other Throwable resets the session without a reply.
        while (true) {
            try {
                com.elrorio.inet.ftp.a.CommandStream stream = (com.elrorio.inet.ftp.a.CommandStream) context.getAttribute(strings[16]);
                com.elrorio.inet.ftp.a.FtpCommand command = stream.receiveCommand(context);
                new CommandExecution(context, command).dispatch();
                event.setResult(command);
                return;
            } catch (InterruptedIOException e1) {
                // A read timeout is ignored while a data transfer is still running.
                if (null != context.getAttribute(strings[5])) {
                    logSessionEvent();
                } else {
                    logIoError(e1);
                    sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, strings[18]));

                    context.reset();
                    break;
                }
            } catch (Throwable e2) {
                logTransferError(e2);
                context.reset();
                break;
            }
        }
    }

    /**
     * Fills request.response with a TransferTask. If the stored task exists and is not done, it is
     * reused: it gets a fresh Transfer from ReplyEvent2 through setProtocol, and
     * DATA_CONNECTION_ALREADY_OPEN is sent. Otherwise a new connection is opened. An Exception
     * from either branch becomes a DataConnectionException carrying the request.
     */
    public void handle(CommandRequest request, EventContext eventContext)
        throws DataConnectionException {

        ConnectionContext2 context = (ConnectionContext2) eventContext;
        TransferTask transfer = (TransferTask) context.getAttribute(strings[5]);

        try {
            if (null != transfer
                    && !transfer.isDone()) {
                transfer.setProtocol(new ReplyEvent2(context).execute().getReply());
                sendMessageByCode(context, FtpReply.DATA_CONNECTION_ALREADY_OPEN);
                request.response = transfer;
            } else {
                request.response = openDataConnection(request, context);
            }
        } catch (Exception e1) {
            throw new DataConnectionException(request);
        }
    }

    /**
     * Blocks until a cancelled task reports done, then removes the attribute whether or not a task
     * existed. From then on a read timeout in the ResponseEvent handler ends the session instead
     * of being ignored.
     */
    public void onCancelTransfer(CancelTransferEvent event) {
        EventContext context = event.getContext();
        TransferTask transfer = (TransferTask) context.getAttribute(strings[5]);

        if (null != transfer) {
            transfer.cancel();
            transfer.waitUntilDone();
        }

        context.removeAttribute(strings[5]);
        event.setHandled();
    }

    /**
     * When checkContext throws AccessDeniedException, only NOT_LOGGED_IN is sent. Otherwise
     * CLOSING_DATA_CONNECTION goes out before CancelTransferEvent fires, so the client sees the
     * reply before the wait for the transfer to finish.
     */
    public void visit(AbortCommand event) {
        ConnectionContext2 context = event.getJob();

        try {
            checkContext(context);
            sendMessageByCode(context, FtpReply.CLOSING_DATA_CONNECTION);
            new CancelTransferEvent(context).fire();
        } catch (com.elrorio.inet.ftp.AccessDeniedException ade) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } finally {
            event.setHandled();
        }
    }

    /**
     * For an accepted session the command changes nothing and is answered with
     * COMMAND_SUPERFLUOUS.
     */
    public void handleEvent(PathCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            checkContext(context);
            sendMessageByCode(context, FtpReply.COMMAND_SUPERFLUOUS);
        } catch (com.elrorio.inet.ftp.AccessDeniedException ex) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } finally {
            event.setHandled();
        }
    }

    /**
     * The text is stored under strings[20] as given, with no validation, and acknowledged.
     */
    public void handle(TextCommand event) {
        ConnectionContext2 context = event.getJob();
        context.setAttribute(strings[20], event.getText());
        sendMessageByCode(context, FtpReply.COMMAND_OK);
        event.setHandled();
    }

    /**
     * Builds a multi-line status reply. It opens with strings[13], then adds one line for each
     * codec whose isMultiline() is true; the OptionalStringCodec line also carries the language
     * list. Three fixed lines follow, and strings[7] closes the reply. strings[8] ends each line.
     */
    public void handleFeatureCommand(FeatureCommand event) {
        ConnectionContext2 context = event.getJob();
        com.elrorio.inet.ftp.a.Codec[] codecs = getHandlers(context);
        StringBuffer reply = new StringBuffer(strings[13]).append(strings[8]);

        for (int i = 0; i < codecs.length; i++) {
            com.elrorio.inet.ftp.a.Codec codec = codecs[i];

            if (codec.isMultiline()) {
                reply.append(codec.getName());

                if (codec instanceof OptionalStringCodec) {
                    reply.append(formatLanguages(context));
                }

                reply.append(strings[8]);
            }
        }

        reply.append(strings[12]).append(strings[8]);
        reply.append(strings[11]).append(strings[8]);
        reply.append(strings[10]).append(strings[8]);
        reply.append(strings[7]);
        sendMessage(context, FtpReply.SYSTEM_STATUS, reply.toString());
        event.setHandled();
    }

    /**
     * An empty argument lists every command; any other argument is looked up as a single command
     * name.
     */
    public void handleHelp(com.elrorio.inet.ftp.ReplyEvent event) {
        ConnectionContext2 context = event.getJob();
        String text = event.getValue();

        if (text.length() > 0) {
            sendHelp(context, text);
        } else {
            sendCommandList(context);
        }

        event.setHandled();
    }

    /**
     * With no argument, the selected language is reported in upper case. Otherwise the locale
     * found by findLocale becomes the selection. Example: with locales [en, de], the argument "De"
     * selects de, while "fr" gets PARAMETER_NOT_IMPLEMENTED. Only strings[2] changes; strings[1]
     * keeps locales[0].
     */
    public void handleResponse(OptionalArgCommand event) {
        ConnectionContext2 context = event.getJob();
        String language = event.getValue();

        if (language.length() == 0) {
            sendMessage(context, FtpReply.COMMAND_OK, ((Locale) context.getAttribute(strings[2])).getLanguage().toUpperCase());
            event.setHandled();
            return;
        }

        Locale locale = findLocale(language);

        if (null != locale) {
            context.setAttribute(strings[2], locale);
            sendMessageByCode(context, FtpReply.COMMAND_OK);
        } else {
            sendMessageByCode(context, FtpReply.PARAMETER_NOT_IMPLEMENTED);
        }

        event.setHandled();
    }

    public void handle(NoArgCommand event) {
        ConnectionContext2 context = event.getJob();
        sendMessageByCode(context, FtpReply.COMMAND_OK);
        event.setHandled();
    }

    /**
     * Same handling as PathCommand: an access check, then COMMAND_SUPERFLUOUS.
     */
    public void onPairCommand(PairCommand event) {
        ConnectionContext2 context = event.getJob();

        try {
            checkContext(context);
            sendMessageByCode(context, FtpReply.COMMAND_SUPERFLUOUS);
        } catch (com.elrorio.inet.ftp.AccessDeniedException ex) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } finally {
            event.setHandled();
        }
    }

    /**
     * The pending user name is removed before anything else, so each stored name allows one
     * attempt. With no name, BAD_COMMAND_SEQUENCE is sent, and the return still passes through
     * finally. A failed authentication gets a localized NOT_LOGGED_IN, and any other exception,
     * including one from getFileContext, gets the default text. Both failure paths then call
     * verifyRemoteHost.
     */
    public void handle(PathRequest event) {
        ConnectionContext2 context = event.getJob();
        String login = (String) context.getAttribute(strings[21]);
        context.removeAttribute(strings[21]);

        try {
            FileSession sessionContext = getFileContext(context);

            if (null == login) {
                sendMessageByCode(context, FtpReply.BAD_COMMAND_SEQUENCE);
                return;
            }

            authenticator.authenticate(sessionContext, login, event.getPath());
            sendMessageByCode(context, FtpReply.USER_LOGGED_IN);
        } catch (com.elrorio.inet.vfs.AuthenticationException ex) {
            sendMessage(context, FtpReply.NOT_LOGGED_IN, getBundleString(context, loginFailedText));
            verifyRemoteHost(context);
        } catch (Exception ex) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
            verifyRemoteHost(context);
        } finally {
            event.setHandled();
        }
    }

    /**
     * The reply is sent before terminateSession resets the context. The second CancelTransferEvent
     * that terminateSession fires finds no task, since the first one removed the attribute.
     */
    public void onEvent(QuitCommand event) {
        ConnectionContext2 context = event.getJob();
        new CancelTransferEvent(context).fire();
        closeFileSystem(context);
        sendMessageByCode(context, FtpReply.SERVICE_CLOSING);
        terminateSession(context);
        event.setHandled();
    }

    /**
     * Cancels any transfer and releases the login, then greets again without resetting the
     * connection, so the client must log in anew.
     */
    public void onEvent(NoArgCommand3 event) {
        ConnectionContext2 context = event.getJob();
        new CancelTransferEvent(context).fire();
        closeFileSystem(context);
        sendWelcome(context);
        event.setHandled();
    }

    /**
     * Answers with the fixed system-type text in strings[23].
     */
    public void visit(SystemCommand event) {
        sendMessage(event.getJob(), FtpReply.SYSTEM_TYPE, strings[23]);
        event.setHandled();
    }

    /**
     * Any current login is released first. If the remote-address request is refused, the session
     * is reset and the name is not stored. Otherwise the name waits under strings[21] for the
     * PathRequest handler.
     */
    public void onValueCommand(ValueCommand event) {
        ConnectionContext2 context = event.getJob();
        closeFileSystem(context);

        try {
            context.post(
                new NamedRequest2(
                    context.getConnection().getRemoteAddress(),
                    context.getConnection().getRemotePort(),
                    false));
            context.setAttribute(strings[21], event.getValue());
            sendMessageByCode(context, FtpReply.USER_NAME_OK_NEED_PASSWORD);
        } catch (Request.RequestException ex) {
            sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, serviceUnavailableText));
            context.reset();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Reached for commands that need no further processing beyond a SYNTAX_ERROR reply.
     */
    public void handle(NamedCommand event) {
        ConnectionContext2 context = event.getJob();
        sendMessageByCode(context, FtpReply.SYNTAX_ERROR);
        event.setHandled();
    }

    public void handleBadSyntax(NamedArgumentEvent event) {
        ConnectionContext2 context = event.getJob();
        sendMessageByCode(context, FtpReply.PARAMETER_SYNTAX_ERROR);
        event.setHandled();
    }

    /**
     * Each session gets its own stream, so state read and written through it is never shared
     * between connections.
     */
    protected void initSession(ConnectionContext2 context) {
        com.elrorio.inet.ftp.a.CommandStream stream = new com.elrorio.inet.ftp.a.CommandStream();
        context.setAttribute(strings[16], stream);
    }

    protected void registerHandlers(ConnectionContext2 context) {
        addResults(context, commandHandlers);
    }

    /**
     * ListEvent, RouteEvent and ResponseEvent drive the connection's life cycle, and the other
     * bindings route single commands. CommandRequest is registered through attach, with the
     * arguments in reverse order, instead of bind.
     */
    protected void bindEvents(ConnectionContext2 context) {
        context.bind(ListEvent.class, this);
        context.bind(RouteEvent.class, this);
        context.bind(ResponseEvent.class, this);
        context.attach(this, CommandRequest.class);
        context.bind(CancelTransferEvent.class, this);
        context.bind(AbortCommand.class, this);
        context.bind(PathCommand.class, this);
        context.bind(TextCommand.class, this);
        context.bind(FeatureCommand.class, this);
        context.bind(com.elrorio.inet.ftp.ReplyEvent.class, this);
        context.bind(OptionalArgCommand.class, this);
        context.bind(NoArgCommand.class, this);
        context.bind(PairCommand.class, this);
        context.bind(PathRequest.class, this);
        context.bind(QuitCommand.class, this);
        context.bind(NoArgCommand3.class, this);
        context.bind(SystemCommand.class, this);
        context.bind(ValueCommand.class, this);
        context.bind(NamedCommand.class, this);
        context.bind(NamedArgumentEvent.class, this);
    }

    /**
     * This is the only NamedRequest2 here posted with true; the later ones for user names, failed
     * logins and data peers pass false.
     */
    protected void postLocalConnection(ConnectionContext2 context)
        throws Request.RequestException {
        context.post(new NamedRequest2(
            context.getConnection().getRemoteAddress(),
            context.getConnection().getRemotePort(), true));
    }

    /**
     * Example: locales [en, de] with de selected gives " EN", then strings[14], then "DE*". The
     * leading space separates the list from the codec name it follows.
     */
    protected String formatLanguages(ConnectionContext2 context) {
        StringBuffer sb = new StringBuffer(" ");
        Locale selected = (Locale) context.getAttribute(strings[2]);

        for (int i = 0; i < locales.length; i++) {
            if (i > 0) {
                sb.append(strings[14]);
            }

            sb.append(locales[i].getLanguage().toUpperCase());

            if (locales[i].equals(selected)) {
                sb.append('*');
            }
        }

        return sb.toString();
    }

    /**
     * Compares language codes ignoring case and returns the first match in configured order, or
     * null when none matches.
     */
    protected Locale findLocale(String language) {
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];

            if (locale.getLanguage().equalsIgnoreCase(language)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Names are matched exactly and case-sensitively, and the matching codec's prefix is the help
     * text. An unknown name is echoed back followed by strings[22].
     */
    protected void sendHelp(ConnectionContext2 context, String command) {
        com.elrorio.inet.ftp.a.Codec[] codecs = getHandlers(context);

        for (int i = 0; i < codecs.length; i++) {
            com.elrorio.inet.ftp.a.Codec codec = codecs[i];

            if (codec.getName().equals(command)) {
                sendMessage(context, FtpReply.HELP_MESSAGE, codec.getPrefix());
                return;
            }
        }

        sendMessage(context, FtpReply.HELP_MESSAGE, command + strings[22]);
    }

    /**
     * Unlike the feature reply, every codec name is listed here, whatever isMultiline() returns.
     */
    protected void sendCommandList(ConnectionContext2 context) {
        com.elrorio.inet.ftp.a.Codec[] codecs = getHandlers(context);
        StringBuffer sb = new StringBuffer(strings[9]).append(strings[8]);

        for (int i = 0; i < codecs.length; i++) {
            sb.append(codecs[i].getName()).append(strings[8]);
        }

        sb.append(strings[7]);
        sendMessage(context, FtpReply.SYSTEM_STATUS, sb.toString());
    }

    /**
     * Releases the authenticated account before resetting the session, so a later login starts
     * from an empty FileSession.
     */
    protected void closeFileSystem(ConnectionContext2 context) {
        FileSession sessionContext = getFileContext(context);
        authenticator.release(sessionContext);
        sessionContext.resetSession();
    }

    /**
     * Gets the connector from a ResponseEvent and announces FILE_STATUS_OKAY, adding the listening
     * port only in passive mode. It then opens and validates the connection and stores the task
     * under strings[5] before posting a LoginEvent with the account's login, or an empty login
     * when there is no account. On any exception the connection is closed if it was opened, a
     * WARNING is logged and the exception is rethrown.
     */
    protected TransferTask openDataConnection(CommandRequest request,
                                              ConnectionContext2 context)
        throws Exception {

        Connection conn = null;

        try {
            FileSession sessionContext = getFileContext(context);
            com.elrorio.inet.ftp.ResponseEvent event = new com.elrorio.inet.ftp.ResponseEvent(context);
            ManagedConnector connector = event.dispatch().getResult();

            if (connector.isPassive()) {
                sendMessage(context, FtpReply.FILE_STATUS_OKAY, Integer.toString(connector.getPort()));
            } else {
                sendMessageByCode(context, FtpReply.FILE_STATUS_OKAY);
            }

            conn = connector.openConnection();
            validateConnection(context, conn, connector.isPassive());
            com.elrorio.inet.ftp.a.Transfer transfer = new ReplyEvent2(context).execute().getReply();
            TransferTask task = new TransferTask(context, conn, transfer);
            context.setAttribute(strings[5], task);
            context.post(new LoginEvent(conn,
                                        ((null != sessionContext.account)
                                         ? sessionContext.account.getLogin()
                                         : ""), request.session, request.key));
            return task;
        } catch (Exception e) {
            closeConnection(conn);
            logger.log(Level.WARNING, strings[4], e);
            throw e;
        }
    }

    /**
     * Accepts null because the failure may come before openConnection assigns a connection.
     */
    protected void closeConnection(Connection conn) {
        if (null != conn) {
            conn.close();
        }
    }

    /**
     * The data peer's address request is posted before the host check, and an exception from it
     * propagates. Example: in passive mode with checkPassiveHost false, a peer on another host is
     * still accepted.
     */
    protected void validateConnection(ConnectionContext2 context,
                                      Connection conn,
                                      boolean passive)
        throws Exception {
        context.post(
            new NamedRequest2(conn.getRemoteAddress(),
                                  conn.getRemotePort(), false));

        // Data connections from a host other than the control connection's are refused when checking is enabled.
        if (!NetTools.sameHost(
            context.getConnection().getRemoteAddress(),
            conn.getRemoteAddress())) {

            if ((passive && checkPassiveHost) || (!passive && checkActiveHost)) {
                throw new Exception(strings[15]);
            }
        }
    }

    /**
     * The configured message is used only when StringTools.isValidString accepts it; otherwise
     * SERVICE_READY goes out with its default text.
     */
    protected void sendWelcome(ConnectionContext2 context) {
        if (StringTools.isValidString(welcomeMessage)) {
            sendMessage(context, FtpReply.SERVICE_READY, welcomeMessage);
        } else {
            sendMessageByCode(context, FtpReply.SERVICE_READY);
        }
    }

    /**
     * Cancels any transfer before resetting, so a running task is finished before the context is
     * cleared.
     */
    protected void terminateSession(ConnectionContext2 context) {
        new CancelTransferEvent(context).fire();
        context.reset();
    }

    /**
     * Re-checks the remote address after a failed login. Any Exception from the request sends
     * service-unavailable and resets the session.
     */
    private void verifyRemoteHost(ConnectionContext2 context) {
        try {
            context.post(
                new NamedRequest2(
                    context.getConnection().getRemoteAddress(),
                    context.getConnection().getRemotePort(),
                    false));
        } catch (Exception re) {
            sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, serviceUnavailableText));
            context.reset();
        }
    }

    /**
     * Requires initSession to have stored the stream for this context.
     */
    protected com.elrorio.inet.ftp.a.Codec[] getHandlers(ConnectionContext2 context) {
        return ((com.elrorio.inet.ftp.a.CommandStream) context.getAttribute(strings[16])).getCodecs();
    }

    /**
     * Opens the FileSession from the control connection's local and remote transport addresses and
     * stores it under ContextRegistry.OPERATION_CONTEXT for this context.
     */
    protected void bindFileSystem(ConnectionContext2 context)
        throws Exception {
        Connection conn = context.getConnection();
        FileSession session = fileSystem.connect(new TransportAddress(conn.getLocalAddress(), conn.getLocalPort()), new TransportAddress(conn.getRemoteAddress(), conn.getRemotePort()));
        ContextRegistry.OPERATION_CONTEXT.set(context, session);
    }

    /**
     * Each logging helper builds a record only when FINE is enabled and differs only in its
     * message entry from the table.
     */
    private void logException(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[3], e);
        }
    }

    private void logCommandError(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[6], e);
        }
    }

    private void logTransferError(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[24], e);
        }
    }

    private void logSessionEvent() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[19]);
        }
    }

    private void logIoError(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[17], e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length < 2) {
            ch[0] ^= 0x35;
        }
        return ch;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String fromXorChars(char[] ch) {
        for (int i = 0, length = ch.length; i < length; i++) {
            // The fifth position of each cycle has no case, so it keeps the default 0x35.
            int cx = 0x35;
            switch (i % 5) {
                case 0:
                    cx = 0x52;
                    break;
                case 1:
                    cx = 0x22;
                    break;
                case 2:
                    cx = 0x27;
                    break;
                case 3:
                    cx = 0x0c;
                    break;
            }
            ch[i] ^= cx;
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(ch).intern();
    }
}
