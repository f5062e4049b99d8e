/*
 * Serves one domain's HTTP traffic for both WebDAV clients and an applet-style web interface. Once
 * started, it places its two request contexts under the domain context and binds the session
 * listeners to them. It then subscribes itself to request, locale and data events on the enclosing
 * context and to NamedEvent on its own. WebDAV requests are logged in one request at a time: a
 * session is created, authenticated with the request's credentials, the command named by the HTTP
 * method is fired, and the session is reset. Web clients log in once through a login command that
 * creates a tracked session, and later commands run against the session held in the request
 * context.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.InetRequestException;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedSessionEvent;
import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.SessionClosedEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.mft.DataEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.LocaleEvent;
import com.elrorio.inet.mft.LocaleEventHandler;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.TransferEventHandler;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.WebSession;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.ProcessException;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessDeniedException;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.LoginRestrictedException;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebSessionService extends AbstractService<EventContext>
        implements WebRequest.Handler, WebDavRequest.Handler, TransferEventHandler, LocaleEventHandler,
                ServiceEventHandler, StatusEventHandler2 {

//region Constants
    private static final String requiredMethod;
    /**
     * Scheme compared case-insensitively with the request's scheme; together with httpEnabled it
     * decides whether plain HTTP is accepted.
     */
    private static final String httpScheme;
    private static final String httpsScheme;
    /**
     * Command name that triggers a login; compared exactly, case included.
     */
    private static final String loginCommand;
    /**
     * Message keys, session attribute names and log texts, used by position throughout the class.
     */
    private static final String[] strings;

    static {
        String[] values = new String[52];
        httpsScheme = decodeChars(prepareChars(""));
        httpScheme = decodeChars(prepareChars(""));
        requiredMethod = decodeChars(prepareChars(""));
        loginCommand = decodeChars(prepareChars(""));
        values[0] = decodeChars(prepareChars(""));
        values[1] = decodeChars(prepareChars(""));
        values[2] = decodeChars(prepareChars(""));
        values[3] = decodeChars(prepareChars(""));
        values[4] = decodeChars(prepareChars(""));
        values[5] = decodeChars(prepareChars(""));
        values[6] = decodeChars(prepareChars(""));
        values[7] = decodeChars(prepareChars(""));
        values[8] = decodeChars(prepareChars(""));
        values[9] = decodeChars(prepareChars(""));
        values[10] = decodeChars(prepareChars(""));
        values[11] = decodeChars(prepareChars(""));
        values[12] = decodeChars(prepareChars(""));
        values[13] = decodeChars(prepareChars(""));
        values[14] = decodeChars(prepareChars(""));
        values[15] = decodeChars(prepareChars(""));
        values[16] = decodeChars(prepareChars(""));
        values[17] = decodeChars(prepareChars(""));
        values[18] = decodeChars(prepareChars(""));
        values[19] = decodeChars(prepareChars(""));
        values[20] = decodeChars(prepareChars(""));
        values[21] = decodeChars(prepareChars(""));
        values[22] = decodeChars(prepareChars(""));
        values[23] = decodeChars(prepareChars(""));
        values[24] = decodeChars(prepareChars(""));
        values[25] = decodeChars(prepareChars(""));
        values[26] = decodeChars(prepareChars(""));
        values[27] = decodeChars(prepareChars(""));
        values[28] = decodeChars(prepareChars(""));
        values[29] = decodeChars(prepareChars(""));
        values[30] = decodeChars(prepareChars(""));
        values[31] = decodeChars(prepareChars(""));
        values[32] = decodeChars(prepareChars(""));
        values[33] = decodeChars(prepareChars(""));
        values[34] = decodeChars(prepareChars(""));
        values[35] = decodeChars(prepareChars(""));
        values[36] = decodeChars(prepareChars(""));
        values[37] = decodeChars(prepareChars(""));
        values[38] = decodeChars(prepareChars(""));
        values[39] = decodeChars(prepareChars(""));
        values[40] = decodeChars(prepareChars(""));
        values[41] = decodeChars(prepareChars(""));
        values[42] = decodeChars(prepareChars(""));
        values[43] = decodeChars(prepareChars(""));
        values[44] = decodeChars(prepareChars(""));
        values[45] = decodeChars(prepareChars(""));
        values[46] = decodeChars(prepareChars(""));
        values[47] = decodeChars(prepareChars(""));
        values[48] = decodeChars(prepareChars(""));
        values[49] = decodeChars(prepareChars(""));
        values[50] = decodeChars(prepareChars(""));
        values[51] = decodeChars(prepareChars(""));
        strings = values;
    }
//endregion

//region Fields
    private final EventContext webDavContext;
    private final EventContext webContext;
    private final boolean httpEnabled;
    private final boolean httpsEnabled;
    /**
     * Supplied by the factory from the configuration's applet-allowed flag; when false, every
     * login fails validation and NamedEvent receives false.
     */
    private final boolean loginEnabled;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean documentViewerEnabled;
    private final String redirectionUrl;
    private final Map<String, TaggedProperties> localizedProperties;
    private final Map<String, byte[]> resourceBytes;
    private final ConnectionEventListener requestPolicy;
    private final AccountAuthenticator authenticator;
    /**
     * In the factory this is the per-service lock manager, which also serves as the handlers' file
     * system.
     */
    private final FileSystemProvider connectionFactory;
    private final TransportUserEventBridge contextBinding;
    private final CommandEventBridge commandEventBridge;
    private final PasswordChangeHandler subsystem;
    /**
     * Holds only sessions created by web logins, never WebDAV sessions. Every access synchronizes
     * on the list itself.
     */
    private final List<ConnectionContext2> sessions;
    private final Logger logger;
//endregion

/**
 * Creates a new instance of
 * {@link WebSessionService}.
 *
 * @param webDavContext     client HTTP request's processing context for
 *                          WebDAV events
 * @param webContext        client HTTP request's processing context for
 *                          non-WebDAV events
 * @param httpEnabled       whether HTTP communication should be enabled
 * @param httpsEnabled      whether HTTPS communication should be enabled
 * @param loginEnabled      whether logging in should be enabled
 * @param showLoginInfo     session attribute value
 * @param showAccountLink   session attribute value
 * @param documentViewerEnabled session attribute value
 * @param redirectionUrl    the redirection URL
 * @param localizedProps    locales properties
 * @param resourceBytes     resource bytes
 * @param requestPolicy     listener of new sessions
 * @param authenticator     account authenticator implementation, also a
 *                          listener of new sessions
 * @param connectionFactory connection factory for login operations
 * @param contextBinding    listener of new sessions
 * @param commandEventBridge listener of new WebDAV sessions
 * @param subsystem         listener of new sessions
 */
    public WebSessionService(EventContext webDavContext, EventContext webContext, boolean httpEnabled, boolean httpsEnabled,
                           boolean loginEnabled, boolean showLoginInfo, boolean showAccountLink, boolean documentViewerEnabled,
                           String redirectionUrl, Map<String, TaggedProperties> localizedProps, Map<String, byte[]> resourceBytes,
                           ConnectionEventListener requestPolicy, AccountAuthenticator authenticator,
                           FileSystemProvider connectionFactory, TransportUserEventBridge contextBinding,
                           CommandEventBridge commandEventBridge, PasswordChangeHandler subsystem) {
        boolean flag = FileVisitor.flag;
        // Both contexts and every collaborator must be non-null, and each is checked before it is
        // stored. redirectionUrl is the only reference argument that may be null, and it is copied
        // into each new session as given.
        Assert.notNull(webDavContext);

        this.webDavContext = webDavContext;

        Assert.notNull(webContext);

        this.webContext = webContext;

        this.httpEnabled = httpEnabled;
        this.httpsEnabled = httpsEnabled;
        this.loginEnabled = loginEnabled;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.documentViewerEnabled = documentViewerEnabled;
        this.redirectionUrl = redirectionUrl;
        Assert.notNull(localizedProps);

        this.localizedProperties = localizedProps;

        Assert.notNull(resourceBytes);

        this.resourceBytes = resourceBytes;

        Assert.notNull(requestPolicy);

        this.requestPolicy = requestPolicy;

        Assert.notNull(authenticator);

        this.authenticator = authenticator;

        Assert.notNull(connectionFactory);

        this.connectionFactory = connectionFactory;

        Assert.notNull(contextBinding);

        this.contextBinding = contextBinding;

        Assert.notNull(commandEventBridge);

        this.commandEventBridge = commandEventBridge;

        Assert.notNull(subsystem);

        this.subsystem = subsystem;

        // Starts empty; only successful login attempts through authenticateRequest add to it.
        this.sessions = CollectionTools.newLinkedList();
        this.logger = Logger.getLogger(strings[1]);

        logCreated();
        if (AbstractEvent.flag) {
            FileVisitor.flag = !flag;
        }
    }
/**
 * Marks the event with whether login is enabled for the event's scheme.
 *
 * @param event the received event
 */
    public void handle(NamedEvent event) {
        // Example: with loginEnabled true, httpEnabled false and httpsEnabled true, an event whose
        // name matches httpsScheme gets true, and one matching httpScheme gets false. Any name
        // matching neither scheme gets false.
        event.setReadOnly(loginEnabled && isAllowedScheme(event.getName()));
    }
/**
 * Logs an applet client in on a login command, otherwise passes the
 * request to the command bound to its session.
 *
 * @param request the received request
 */
    public void handle(WebRequest request) {
        try {
            // Requests for another domain, over a disabled scheme, or from a non-applet interface
            // return without setHandled, so other handlers can still take them.
            if (!isAcceptedRequest(request) || !isAppletRequest(request)) {
                return;
            }

            String cmdName = request.getRequestContext().getCommandName();

            if (loginCommand.equals(cmdName)) {
                // handleLogin always marks the request handled, whether the login succeeds or
                // fails.
                handleLogin(request);
                if (!FileVisitor.flag) {
                    return;
                }
            }

            // A non-login command runs only when the request context holds a session that is still
            // open. Otherwise nothing happens and the request stays unhandled.
            if (hasActiveSession(request)) {
                processCommand(cmdName, request);
            }
        } catch (Exception e) {
            // Failures from the checks above are logged at warning level and not rethrown.
            logError(strings[0], e);
        }
    }
/**
 * Creates a session, logs in with the request's credentials and
 * executes the command matching the request's method.
 *
 * @param request the received request
 */
    public void handle(WebDavRequest request) {
        // Requests for another domain return before the finally block, so they are not marked
        // handled.
        if (!isCurrentDomain(request.getDomain())) {
            return;
        }

        ConnectionContext2 session = null;
        try {
            // WebDAV needs a running domain; a paused domain fails here with a ProcessException,
            // which becomes a 503 below.
            assertDomainRunning();

            // authenticateDav resets its own session before rethrowing, so a failed login leaves
            // session null and the finally block skips a second reset.
            session = authenticateDav(request);
            // The HTTP method name selects the command class from the session's attributes; an
            // unknown method falls back to a refresh command inside createCommand.
            createCommand(request.getRequest().getMethod(), new RequestContext(request.getRequest()),
                    new ResponseContext(request.getResponse())).fire();
        } catch (AccessDeniedException e) {
            // Only AccessDeniedException maps to 403. Every other failure, including a stopped
            // domain and rejected credentials, maps to 503.
            request.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            request.getResponse().setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        } finally {
            // Resetting after every request, whether it succeeded or failed, keeps WebDAV sessions
            // from outliving the request.
            if (session != null) {
                session.reset();
            }

            request.setHandled();
        }
    }
/**
 * Supplies the properties for the event's locale, falling back to the
 * default ones.
 *
 * @param event the received event
 */
    public void handle(LocaleEvent event) {
        if (!isCurrentDomain(event.getBaseName()) || !event.isEnabled()) {
            return;
        }

        // Lookup uses only the locale's language code, so regional variants of one language share
        // the same properties.
        TaggedProperties properties = localizedProperties.get(event.getLocale().getLanguage());
        if (properties == null) {
            // If the fallback entry is also absent, null is handed to the event.
            properties = localizedProperties.get("");
        }

        event.setProperties(properties);
    }
/**
 * If resource bytes field is present in the received event,
 * sets the bytes for this event.
 *
 * @param event the received event
 */
    public void handle(DataEvent event) {
        // Data is supplied only when the event allows overwriting and belongs to this domain. A
        // path not in resourceBytes, or one mapped to null, leaves the event's data untouched.
        if (!isCurrentDomain(event.getName()) || !event.isOverwrite()) {
            return;
        }

        byte[] bytes = resourceBytes.get(event.getPath());
        if (bytes != null) {
            event.setData(bytes);
        }
    }
/**
 * Removes the closed session from the tracked sessions.
 *
 * @param event session closing event
 */
    public void handle(SessionClosedEvent event) {
        // Uses the same lock as the additions in authenticateRequest and the scan in
        // hasConnectedAddress.
        synchronized (sessions) {
            sessions.remove(event.getSession());
        }
    }

//region Object Overrides
/**
 * Returns a string representation of this object; useful
 * for debugging.
 *
 * @return string representation of this object
 * @see Object#toString()
 */
    @Override
    public String toString() {
        // Includes the full session list, so the text grows with the number of tracked web
        // sessions. It is written only at CONFIG level from logStarted.
        return strings[39] + webDavContext + strings[36] + webContext + strings[41] + httpEnabled + strings[38] + httpsEnabled + strings[40] + loginEnabled + strings[47] + showLoginInfo + strings[45] + showAccountLink
                + strings[37] + documentViewerEnabled + strings[43] + redirectionUrl + '\'' + strings[42] + localizedProperties + strings[44] + resourceBytes + strings[46] + sessions + '}';
    }
//endregion

//region Control
    @Override
    protected void actualStart() throws Exception {
        // The start event is fired and logged before any binding takes place.
        new ServiceStartEvent(context, strings[2], "", 0, true).fire();
        logStarted();

        // Both request contexts are placed under this service's context, so events from them can
        // reach the domain.
        webDavContext.setEnclosedContext(context);
        webContext.setEnclosedContext(context);

        bindDomainContexts();
        // bindEvents runs last, so no request reaches the handle methods before the request
        // contexts have their listeners.
        bindEvents();
    }

    @Override
    protected void actualStop() {
        // The notification goes to the WebDAV context first. Unbinding then reverses the order
        // used in actualStart, and the stop event comes last.
        new NotificationEvent(webDavContext).fire();
        unbindEvents();
        unbindDomainContexts();
        new ServiceStopEvent(context, strings[2], "", 0).fire();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        // Only logs; the tracked sessions list is not cleared here.
        logDisposed();
    }
//endregion

//region Binding
    protected void bindEvents() {
        // NamedEvent is bound on this service's own context, while the request, locale and data
        // events are bound on its enclosing context. Without an enclosing context only NamedEvent
        // is bound, and the service receives no requests.
        context.bind(NamedEvent.class, this);

        EventContext enclosedContext = context.getEnclosedContext();
        if (null != enclosedContext) {
            enclosedContext.bind(WebRequest.class, this);
            enclosedContext.bind(WebDavRequest.class, this);
            enclosedContext.bind(LocaleEvent.class, this);
            enclosedContext.bind(DataEvent.class, this);
        }
    }

    /**
     * Must mirror bindEvents pair for pair, or the service keeps receiving events after it stops.
     */
    protected void unbindEvents() {
        context.unbind(NamedEvent.class, this);

        EventContext enclosedContext = context.getEnclosedContext();
        if (null != enclosedContext) {
            enclosedContext.unbind(WebRequest.class, this);
            enclosedContext.unbind(WebDavRequest.class, this);
            enclosedContext.unbind(LocaleEvent.class, this);
            enclosedContext.unbind(DataEvent.class, this);
        }
    }

    private void bindDomainContexts() {
        // Each listener is bound to ResultEvent, which createWebSession dispatches for every new
        // session. The command bridge is bound only to the WebDAV context, so web sessions do not
        // reach it.
        webDavContext.bind(ResultEvent.class, requestPolicy);
        webDavContext.bind(ResultEvent.class, contextBinding);
        webDavContext.bind(ResultEvent.class, commandEventBridge);
        webDavContext.bind(ResultEvent.class, authenticator);
        webDavContext.bind(ResultEvent.class, subsystem);

        webContext.bind(ResultEvent.class, requestPolicy);
        webContext.bind(ResultEvent.class, contextBinding);
        webContext.bind(ResultEvent.class, authenticator);
        webContext.bind(ResultEvent.class, subsystem);
    }

    private void unbindDomainContexts() {
        // Must mirror bindDomainContexts exactly, including leaving the command bridge off the web
        // context.
        webDavContext.unbind(ResultEvent.class, requestPolicy);
        webDavContext.unbind(ResultEvent.class, contextBinding);
        webDavContext.unbind(ResultEvent.class, commandEventBridge);
        webDavContext.unbind(ResultEvent.class, authenticator);
        webDavContext.unbind(ResultEvent.class, subsystem);

        webContext.unbind(ResultEvent.class, requestPolicy);
        webContext.unbind(ResultEvent.class, contextBinding);
        webContext.unbind(ResultEvent.class, authenticator);
        webContext.unbind(ResultEvent.class, subsystem);
    }
//endregion

//region Checks
    private boolean isCurrentDomain(String name) {
        // Exact, case-sensitive comparison with this context's name; a null name gives false.
        return context.getName().equals(name);
    }

    private boolean isAcceptedRequest(WebRequest request) {
        return isCurrentDomain(request.getDomain())
                && isAllowedScheme(request.getRequest().getScheme());
    }

    private boolean isAppletRequest(WebRequest request) throws Exception {
        // Identity comparison against the applet enum constant; any other interface, or none,
        // gives false.
        return UserInterface.APPLET == request.getRequestContext().getUserInterface();
    }

    /**
     * Throws a ProcessException carrying the given key and message when the condition is false.
     * The first check in validateLogin passes null for both.
     */
    private void checkCondition(boolean condition, String errorKey, String errorMessage) throws ProcessException {
        if (!condition) {
            throw new ProcessException(errorKey, errorMessage);
        }
    }
//endregion

//region Security
    private void assertDomainRunning() throws ProcessException {
        // Contexts that are not a Domain pass without any check.
        if (context instanceof Domain) {
            checkCondition(((Domain) context).isRunning(), strings[35], strings[7]);
        }
    }

    /**
     * Unlike assertDomainRunning, a paused domain is accepted here, so existing web sessions can
     * keep running commands while new logins and WebDAV requests are refused.
     */
    private void assertDomainActive() throws ProcessException {
        if (context instanceof Domain) {
            Domain domain = (Domain) context;
            checkCondition(domain.isRunning() || domain.isPaused(), strings[6], strings[7]);
        }
    }
//endregion

//region Login Processing
    private void handleLogin(WebRequest request) {
        try {
            assertDomainRunning();

            RequestContext requestContext = new RequestContext(request.getRequest());

            // Any session already held by the request context is closed before a new login is
            // attempted.
            requestContext.closeSession();

            // Validation runs before any session is created, so a rejected request leaves nothing
            // to reset.
            validateLogin(request, requestContext);

            FileSession session = authenticateRequest(request);

            // On success the client is redirected to the URL chosen for the account.
            new RedirectView(loginRedirectUrl(session)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            // Expected login failures are logged at INFO. The exception fills in the response
            // result, and the login page is shown again with it.
            logger.log(Level.INFO, strings[4], e);

            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } finally {
            request.setHandled();
        }
    }

    private String loginRedirectUrl(FileSession session) {
        LoginRedirection redirection;

        // Accounts that must reset their password start from a ResetPasswordRedirection for that
        // account.
        if (session.account.isPasswordResetRequired()) {
            redirection = new ResetPasswordRedirection(session.account);

            if (FileVisitor.flag) {
                redirection = session.account.getLoginRedirection();
            }
        } else {
            redirection = session.account.getLoginRedirection();
        }

        // The redirection visits a RedirectionHandler built on the domain context, which produces
        // the URL string.
        return redirection.accept(new RedirectionHandler(context));
    }

    /**
     * Checks run in order and the first failure wins. Example: a request over plain HTTP while
     * httpEnabled is false, with a valid login, passes the first two checks and fails the third
     * with keys 26 and 25. If loginEnabled is false, every login fails at the last check.
     */
    private void validateLogin(WebRequest request, RequestContext requestContext) throws ProcessException {
        // A request made with the required method must also carry a valid domain and login; any
        // other method passes this check.
        checkCondition(!hasRequiredMethod(requestContext) || hasCredentials(request), null, null);
        checkCondition(StringTools.isValidString(request.getLogin()), strings[28], strings[27]);
        checkCondition(!isHttpRequest(requestContext) || httpEnabled, strings[26], strings[25]);
        checkCondition(!isHttpsRequest(requestContext) || httpsEnabled, strings[22], strings[24]);
        checkCondition(loginEnabled, strings[23], strings[29]);
    }

    private void renderLoginView(WebRequest request) {
        LoginView view = new LoginView();

        view.initView(request.getRequestContext(), request.getResponseContext());
        view.render(request.getRequest(), request.getResponse());
    }

    private boolean hasCredentials(WebRequest request) {
        return hasRequiredMethod(request.getRequestContext())
                && StringTools.isValidString(request.getDomain())
                && StringTools.isValidString(request.getLogin());
    }
//endregion

//region Authentication
    private FileSession authenticateRequest(WebRequest request) throws ProcessException {
        // The session is created on the web context, subscribed to its close event and tracked
        // before any login attempt, so failed attempts are added to the list too.
        ConnectionContext2 session = createWebSession(request.getRequest(), webContext);

        session.bind(SessionClosedEvent.class, this);

        synchronized (sessions) {
            sessions.add(session);
        }

        Connection connection = session.getConnection();

        try {
            // Web logins always post their connection event as retryable.
            postConnectionEvent(session, true);

            FileSession fileSession = connectionFactory.connect(
                    new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                    new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));

            // Passive and binary mode both follow whether the servlet request arrived over a
            // secure channel.
            fileSession.passiveMode = request.getRequest().isSecure();
            fileSession.binaryMode = fileSession.passiveMode;
            // Registers the file session under this session in the shared operation context before
            // authentication, which may need it.
            ContextRegistry.OPERATION_CONTEXT.set(session, fileSession);

            authenticator.authenticate(fileSession, request.getLogin(), request.getPassword());

            applyAuthentication(request, session);

            return fileSession;
        } catch (RequestFailedException e) {
            session.setAttribute(strings[13], e.getMessage());
            session.reset();

            throw new ProcessException(strings[8], strings[18]);
        } catch (RequestRejectedException e) {
            session.setAttribute(strings[13], e.getMessage());
            session.reset();

            throw new ProcessException(strings[9], strings[17]);
        } catch (InetRequestException e) {
            session.setAttribute(strings[13], e.getMessage());
            session.reset();

            throw new ProcessException(strings[9], strings[17]);
        } catch (AccessDeniedException e) {
            session.reset();

            throw new ProcessException(strings[11], strings[19]);
        } catch (LoginRestrictedException e) {
            session.reset();

            throw new ProcessException(strings[16], strings[14]);
        } catch (SecurityException e) {
            session.setAttribute(strings[13], strings[21]);
            session.reset();

            throw new ProcessException(strings[20], strings[15]);
        } catch (Exception e) {
            session.reset();

            // Any other failure appends the exception's text to the error key.
            throw new ProcessException(strings[10] + e, strings[12]);
        }
    }

    /**
     * Unlike a web login, this session is neither tracked in sessions nor subscribed to its close
     * event, since the caller resets it after the request.
     */
    private ConnectionContext2 authenticateDav(WebDavRequest request) throws Exception {
        ConnectionContext2 session = createWebSession(request.getRequest(), webDavContext);
        Connection connection = session.getConnection();

        try {
            // The connection is marked retryable only when no tracked web session comes from the
            // same remote address.
            postConnectionEvent(session, !hasConnectedAddress(session));

            FileSession fileSession = connectionFactory.connect(
                    new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                    new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));

            fileSession.passiveMode = request.getRequest().isSecure();
            fileSession.binaryMode = fileSession.passiveMode;
            ContextRegistry.OPERATION_CONTEXT.set(session, fileSession);

            authenticator.authenticate(fileSession, request.getLogin(), request.getPassword());

            applyDavAuthentication(request, session);

            return session;
        } catch (Exception e) {
            // Resets the session and rethrows the original exception, so handle(WebDavRequest) can
            // map it to an HTTP status.
            session.reset();

            throw e;
        }
    }
//endregion

//region Sessions
    private ConnectionContext2 createWebSession(HttpServletRequest request, EventContext context) {
        // The display attributes are set before the ResultEvent dispatch, so every listener bound
        // to the given context sees them.
        ConnectionContext2 session = new WebSession(context, request);

        session.setAttribute(strings[34], redirectionUrl);
        session.setAttribute(strings[31], showLoginInfo);
        session.setAttribute(strings[33], showAccountLink);
        session.setAttribute(strings[30], documentViewerEnabled);

        // Reaches the handlers bound by the factory and the domain listeners bound by
        // bindDomainContexts on that context.
        new ResultEvent(context, session).dispatch();
        new NamedSessionEvent(session, strings[32]).fire();

        return session;
    }

    private void applyAuthentication(WebRequest request, ConnectionContext2 session) {
        RequestContext requestContext = request.getRequestContext();

        requestContext.setSession(session);
        // Builds the token from the request's domain, login and password; the password must be
        // non-null here.
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword().toCharArray()));
        // Marks the interface as applet, the same check isAppletRequest applies to later requests.
        requestContext.setUserInterface(UserInterface.APPLET);
    }

    private void applyDavAuthentication(WebDavRequest request, ConnectionContext2 session) {
        // Builds its own RequestContext from the servlet request rather than reusing the one
        // passed to the command.
        RequestContext requestContext = new RequestContext(request.getRequest());

        requestContext.setSession(session);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword().toCharArray()));
    }

    private void postConnectionEvent(ConnectionContext2 session, boolean retryable)
            throws Request.RequestException {
        // Posts the remote address, port and retryable flag. A RequestException from post goes to
        // the caller's catch clauses, which reset the session.
        session.post(new NamedRequest2(session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(), retryable));
    }
//endregion

//region Command Processing
    private void processCommand(String cmdName, WebRequest request) {
        try {
            // Existing sessions may run commands while the domain is running or paused.
            assertDomainActive();

            RequestContext requestContext = request.getRequestContext();
            ResponseContext responseContext = request.getResponseContext();
            // A response result already stored on the servlet request is carried into the response
            // context before the command runs.
            ResponseResult result = WebTools.getResponseResult(request.getRequest());

            if (result != null) {
                responseContext.setResult(result);
            }

            createCommand(cmdName, requestContext, responseContext).fire();
        } catch (ProcessException e) {
            // A ProcessException is logged at INFO with the command name, and the login page is
            // shown with its result.
            logger.log(Level.INFO, strings[49] + cmdName, e);

            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } catch (Throwable e) {
            // Any other failure is logged as a warning, gets the generic error key, and also falls
            // back to the login page.
            logger.log(Level.WARNING, strings[49] + cmdName, e);

            request.getResponseResult().setErrorKey(strings[12]);
            renderLoginView(request);
        } finally {
            // Runs on every path, so the request is marked handled whatever the command did.
            request.setHandled();
        }
    }

    private NamedEvent2 createCommand(String cmdName, RequestContext requestContext, ResponseContext responseContext)
            throws Exception {
        // the session maps command names to command classes; unknown commands fall back to a refresh
        Class cmdClass = (Class) requestContext.getSession().getAttribute(cmdName);

        if (cmdClass == null) {
            cmdClass = RefreshMsg.class;

            logMissingCommand(cmdName);
        }

        // The class must have a public constructor taking (RequestContext, ResponseContext) and
        // produce a NamedEvent2, otherwise reflection or the cast throws. Example: a command name
        // with no session attribute builds a RefreshMsg and logs a warning.
        return (NamedEvent2) cmdClass.getConstructor(RequestContext.class, ResponseContext.class).newInstance(requestContext, responseContext);
    }
//endregion

//region Contacts
    private boolean hasConnectedAddress(ConnectionContext2 session) {

        // Holds the list lock for the whole scan and returns true at the first tracked session
        // whose remote address string equals this one.
        synchronized (sessions) {
            String address = session.getConnection().getRemoteAddress();

            for (ConnectionContext2 handler : sessions) {
                if (handler.getConnection().getRemoteAddress().equals(address)) {
                    return true;
                }
                if (FileVisitor.flag) {
                    break;
                }
            }

            return false;
        }
    }

    private boolean hasActiveSession(WebRequest request) {
        ConnectionContext2 session = request.getRequestContext().getSession();

        // A missing or closed session means the command is ignored.
        return session != null && !session.isClosed();
    }
//endregion

//region Request processing shortcuts
    private boolean hasRequiredMethod(RequestContext context) {
        // Case-insensitive comparison with the servlet request's HTTP method.
        return requiredMethod.equalsIgnoreCase(context.getRequest().getMethod());
    }

    private boolean isHttpRequest(RequestContext context) {
        return isHttpScheme2(context.getRequest().getScheme());
    }

    private boolean isHttpScheme2(String scheme) {
        return httpScheme.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsRequest(RequestContext context) {
        return isHttpsScheme(context.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return httpsScheme.equalsIgnoreCase(scheme);
    }

    private boolean isAllowedScheme(String scheme) {
        // && binds tighter than ||, so a scheme passes only if it matches HTTP with HTTP enabled,
        // or HTTPS with HTTPS enabled. Any other scheme is rejected.
        return isHttpScheme2(scheme) && httpEnabled || isHttpsScheme(scheme) && httpsEnabled;
    }
//endregion

//region Logging
    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[48]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // The message is formatted with the domain name.
            logger.log(Level.INFO, String.format(strings[5], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // Writes the full configuration through toString, at CONFIG level only.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[3], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[51]);
        }
    }

    private void logError(String error, Exception exception) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, error, exception);
        }
    }

    private void logMissingCommand(String cmdName) {
        if (logger.isLoggable(Level.WARNING)) {
            // The message is formatted with the missing command's name.
            logger.log(Level.WARNING, String.format(strings[50], cmdName));
        }
    }
//endregion

//region Obfuscation helpers
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= '/';
        }

        return chars;
    }

    private static String decodeChars(char[] chars) {
        char[] masks = chars;

        for (int i = 0, count = masks.length; i < count; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'b';
                    break;
                case 1:
                    key = '+';
                    break;
                case 2:
                    key = 'q';
                    break;
                case 3:
                    key = '1';
                    break;
                default:
                    key = '/';
                    break;
            }

            masks[i] ^= key;
        }

        return new String(chars).intern();
    }
//endregion
}
