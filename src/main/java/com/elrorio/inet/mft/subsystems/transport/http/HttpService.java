/*
 * Bridges an HTTP(S) web front end into the file-transfer event system by answering web, locale,
 * icon, upload-form, logout and advice events bound on two event contexts. Incoming WebRequests
 * are filtered by domain name and scheme, then routed by command name to download, e-mail
 * generation, login or in-session handling. Login builds a WebSession over innerContext, checks
 * connection permissions, opens a FileSession and authenticates it before redirecting. Lifecycle
 * order matters: actualStart links innerContext to the service context and binds the result
 * converters before attach exposes the handlers, and actualStop undoes both in reverse.
 */
package com.elrorio.inet.mft.subsystems.transport.http;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.InetRequestException;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.DataEvent;
import com.elrorio.inet.mft.LocaleEventHandler;
import com.elrorio.inet.mft.AdHocAdviceRequest;
import com.elrorio.inet.mft.LocaleEvent;
import com.elrorio.inet.mft.AdHocAdviceRequestHandler;
import com.elrorio.inet.mft.AdviceListRequest;
import com.elrorio.inet.mft.AdviceListRequestHandler;
import com.elrorio.inet.mft.TransferEventHandler;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.NoOpRequest2;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferStore;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferRequestMsg;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.TransferObjectSearch;
import com.elrorio.inet.mft.subsystems.dropzone.web.FormsRequest;
import com.elrorio.inet.mft.subsystems.dropzone.web.FormsRequestHandler;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.transport.AccountAuthenticator;
import com.elrorio.inet.mft.subsystems.transport.ConnectionEventListener;
import com.elrorio.inet.mft.subsystems.transport.RedirectionHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormFilter;
import com.elrorio.inet.mft.subsystems.transport.TransportUserEventBridge;
import com.elrorio.inet.mft.subsystems.transport.CommandEventBridge;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.WebSession;
import com.elrorio.inet.mft.transport.web.common.LogoutRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.ProcessException;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccessDeniedException;
import com.elrorio.inet.vfs.AuthenticationException;
import com.elrorio.inet.vfs.CustomRedirection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP(s)-based transport service bridge.
 */
public class HttpService extends AbstractService<EventContext> implements WebRequest.Handler, LogoutRequest.Handler, TransferEventHandler, LocaleEventHandler, ServiceEventHandler,
                                                                          FormsRequestHandler, AdviceListRequestHandler, AdHocAdviceRequestHandler {

    /**
     * Request method names, scheme names and the command names that handle(WebRequest) dispatches
     * on; each is built once at class load through toXorChars and xorDecode, before the strings
     * table below is filled.
     */
    private static final String GET_METHOD    = xorDecode(toXorChars(""));
    private static final String POST_METHOD   = xorDecode(toXorChars(""));
    private static final String HTTP_SCHEME   = xorDecode(toXorChars(""));
    private static final String HTTPS_SCHEME  = xorDecode(toXorChars(""));
    private static final String LOGIN_CMD     = xorDecode(toXorChars(""));
    private static final String DOWNLOAD_CMD  = xorDecode(toXorChars(""));
    private static final String GENERATE_EMAIL_CMD = xorDecode(toXorChars(""));

    /**
     * Context that owns the per-login WebSessions; the converters bound in attachConverters listen
     * on it for the ResultEvent each new session dispatches.
     */
    private final EventContext innerContext;

    /**
     * Per-scheme switches read by isSchemeAllowed and assertSchemeSupported; a request whose
     * scheme matches neither allowed constant is ignored entirely.
     */
    private final boolean                 httpAllowed;
    private final boolean                 httpsAllowed;
    private final String                  redirectionUrl;
    private final boolean                 showLoginInfo;
    private final boolean                 showAccountLink;
    private final boolean                 showButtonsShortcuts;
    private final boolean                 showTransferType;
    private final boolean                 showSearch;
    private final boolean                 documentViewerEnabled;
    private final boolean                 emailFileTransferEnabled;
    /**
     * Copied into every new session's attributes by createSession, alongside the display flags
     * above.
     */
    private final long                    connectionTimeout;
    /**
     * Locale properties keyed by language code, with a default entry under the empty key used as
     * fallback.
     */
    private final Map<String,TaggedProperties> languages;
    /**
     * Icon bytes keyed by the path carried in a DataEvent.
     */
    private final Map<String,byte[]>      icons;
    /**
     * May be null; setupHttpSession then skips the auto-logout token.
     */
    private final AutoLogoutTimeout       autoLogoutTimeout;
    /**
     * Full list of upload forms; handle(FormsRequest) hands out only the subset FormFilter accepts
     * for the caller's groups.
     */
    private final List<Form>              uploadForms;
    /**
     * Shared advice store; writes are serialized by locking on this object in
     * handle(AdHocAdviceRequest).
     */
    private final AdHocTransferStore      transferRepository;

    /**
     * These five listeners are bound to innerContext for ResultEvent during start and unbound on
     * stop; authenticationService is also called directly to authenticate and release sessions.
     */
    private final ConnectionEventListener connectionService;
    private final AccountAuthenticator    authenticationService;
    private final FileSystemProvider      operationService;
    private final TransportUserEventBridge    sessionEventConverter;
    private final CommandEventBridge transportEventConverter;
    private final PasswordChangeHandler passwordService;

    private final Logger logger;

    /**
     * Stores configuration and collaborators; every reference argument except redirectionUrl and
     * autoLogoutTimeout must be non-null, as enforced by Assert.notNull.
     */
    public HttpService(EventContext innerContext, boolean httpAllowed, boolean httpsAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink, boolean showButtonsShortcuts,
                       boolean showTransferType, boolean showSearch, boolean documentViewerEnabled, boolean emailFileTransferEnabled, long connectionTimeout,
                       Map<String,TaggedProperties> languages, Map<String,byte[]> icons, AutoLogoutTimeout autoLogoutTimeout, List<Form> uploadForms,
                       AdHocTransferStore transferRepository, ConnectionEventListener connectionService, AccountAuthenticator authenticationService,
                       FileSystemProvider operationService, TransportUserEventBridge sessionEventConverter,
                       CommandEventBridge transportEventConverter, PasswordChangeHandler passwordService) {
        super();

        Assert.notNull(innerContext);
        this.innerContext = innerContext;

        this.httpAllowed             = httpAllowed;
        this.httpsAllowed            = httpsAllowed;
        this.redirectionUrl          = redirectionUrl;
        this.showLoginInfo           = showLoginInfo;
        this.showAccountLink         = showAccountLink;
        this.showButtonsShortcuts    = showButtonsShortcuts;
        this.showTransferType        = showTransferType;
        this.showSearch              = showSearch;
        this.documentViewerEnabled   = documentViewerEnabled;
        this.emailFileTransferEnabled= emailFileTransferEnabled;
        this.connectionTimeout       = connectionTimeout;

        Assert.notNull(languages);
        this.languages = languages;

        Assert.notNull(icons);
        this.icons = icons;

        this.autoLogoutTimeout = autoLogoutTimeout;

        Assert.notNull(uploadForms);
        this.uploadForms = uploadForms;

        Assert.notNull(transferRepository);
        this.transferRepository = transferRepository;

        Assert.notNull(connectionService);
        this.connectionService = connectionService;

        Assert.notNull(authenticationService);
        this.authenticationService = authenticationService;

        Assert.notNull(operationService);
        this.operationService = operationService;

        Assert.notNull(sessionEventConverter);
        this.sessionEventConverter = sessionEventConverter;

        Assert.notNull(transportEventConverter);
        this.transportEventConverter = transportEventConverter;

        Assert.notNull(passwordService);
        this.passwordService = passwordService;

        // The logger name comes from the strings table, which the static block has already filled
        // by the time any instance is built.
        this.logger = Logger.getLogger(strings[46]);

        logServiceCreated();
    }

    /**
     * Enables the event only when its name matches an allowed scheme, e.g. the HTTPS scheme name
     * with httpsAllowed false leaves it disabled.
     */
    public void handle(NamedEvent event) {
        event.setEnabled(isSchemeAllowed(event.getName()));
    }

    /**
     * Ignores requests for other domains or disallowed schemes so other handlers bound on the same
     * context can take them; exceptions escaping the processing methods are logged and swallowed
     * here.
     */
    public void handle(WebRequest request) {
        if (!isServicedRequest(request)) {
            return;
        }

        // Download and e-mail generation are checked first and run for any user-interface type;
        // login and session commands are only served for the HTML interface.
        String commandName = request.getRequestContext().getCommandName();
        try {
            if (DOWNLOAD_CMD.equals(commandName)) {
                proccessDownloadRequest(request);

                return;
            }

            if (GENERATE_EMAIL_CMD.equals(commandName)) {
                proccessGenerateEmailRequest(request);

                return;
            }

            // Non-HTML requests, and HTML requests without a live session, fall through unhandled.
            if (isHtmlRequest(request)) {
                if (LOGIN_CMD.equals(commandName)) {
                    processLoginRequest(request);

                    return;
                }

                //supported commands
                if (hasActiveSession(request)) {
                    proccessSessionRequest(commandName, request);

                    return;
                }
            }
        } catch (Exception e) {
            // Reached for failures the processing methods do not catch themselves, such as errors
            // from rendering the redirect.
            logError(strings[45], e);
        }
    }

    /**
     * Returns false for another domain so the request stays available to other handlers; otherwise
     * releases the authenticated FileSession and then resets the connection context.
     */
    public boolean handle(LogoutRequest request, EventContext domain) {
        if (!isServicedDomain(domain.getName())) {
            return false;
        }

        ConnectionContext2 session = request.getSession();
        // Relies on login having registered a FileSession for this connection context under
        // ContextRegistry.OPERATION_CONTEXT.
        logout(session);
        session.reset();

        return true;
    }

    /**
     * Supplies language properties only for this domain and only when no other handler has already
     * enabled the event.
     */
    public void handle(LocaleEvent event) {
        if (!isServicedDomain(event.getBaseName()) || event.isEnabled()) {
            return;
        }

        // Lookup uses just the language code, so a locale such as de_AT resolves via "de"; an
        // unknown code falls back to the default entry, which may itself be missing and leave
        // null.
        TaggedProperties properties = languages.get(event.getLocale().getLanguage());
        if (properties == null) {
            properties = languages.get("");
        }
        event.setProperties(properties);
    }

    /**
     * Supplies a stored icon for this domain's path unless the event asks to be left as is;
     * unknown paths keep whatever data the event already carries.
     */
    public void handle(DataEvent event) {
        if (!isServicedDomain(event.getName()) || event.isOverwrite()) {
            return;
        }

        byte[] icon = icons.get(event.getPath());
        if (icon != null) {
            event.setData(icon);
        }
    }

    /**
     * Answers with the upload forms visible to the account that owns the requested path; the
     * drop-zone id must equal this service's context name.
     */
    public boolean handle(FormsRequest formsRequest, EventContext domain) {
        if (!isServicedDomain(formsRequest.getDropZoneId())) {
            return false;
        }
        Account requestAccount;
        try {
            // The account lookup is posted through the service context; a failed request makes
            // this handler decline with false.
            AccountRequest3 getAccount = new AccountRequest3(formsRequest.getPath());
            getAccount = (AccountRequest3) ((EventContext) context).post(getAccount);

            requestAccount = getAccount.getAccount();
        } catch (Request.RequestException e) {
            return false;
        }

        // With no account found, an empty group set is passed to FormFilter, so only forms that
        // pass with no groups are returned.
        Set userGroups = (requestAccount != null) ? (requestAccount.getGroups()) : (Collections.emptySet());
        formsRequest.setForms(Algorithms.copy(new FilterIterator<Form>(uploadForms.iterator(), new FormFilter(userGroups))));

        return true;
    }

    /**
     * Always answers with the store's current advices and returns true, with no domain check.
     */
    public boolean handle(AdviceListRequest request, EventContext domain) {
        request.setAdvices(transferRepository.getAdvices());

        return true;
    }

    /**
     * Adds and persists the advices atomically with respect to other writers locking the store.
     */
    public boolean handle(AdHocAdviceRequest request, EventContext domain) {
        Collection advices = request.getAdvices();
        synchronized (transferRepository) {

            try {
                transferRepository.addAdvices(advices);
                transferRepository.save();

                return true;
            } catch (IOException e) {
                // Rolls back the in-memory additions when saving fails, so the store keeps
                // matching what was persisted before this call.
                transferRepository.removeAdvices(advices);

                return false;
            }

        }

    }

    /**
     * Dumps the configuration; logServiceStarted writes it at CONFIG level.
     */
    public String toString() {
        return strings[16]+innerContext+strings[12]+httpAllowed+strings[21]+httpsAllowed+strings[14]+ redirectionUrl +'\''+strings[23]+ showLoginInfo +strings[24]+ showAccountLink +strings[15]+
               showButtonsShortcuts +strings[27]+ showTransferType +strings[26]+ showSearch +strings[19]+ documentViewerEnabled +strings[18]+ emailFileTransferEnabled +strings[13]+
               connectionTimeout +strings[17]+ languages +strings[20]+ icons.toString()+strings[25]+ autoLogoutTimeout +strings[11]+ uploadForms +strings[22]+ transferRepository +'}';
    }

    /**
     * Order matters: the start event and log precede wiring, innerContext is linked before
     * converters are bound, and handlers are attached last so no request can create a session
     * before its converters listen.
     */
    protected void actualStart() throws Exception {
        new ServiceStartEvent(context, strings[29], "", 0, true).fire();
        logServiceStarted();
        innerContext.setEnclosedContext(context);
        attachConverters();
        attach();
    }

    /**
     * Notifies innerContext first, then removes handlers before converters so no new session is
     * created after its listeners are gone, and only then fires the stop event.
     */
    protected void actualStop() {
        new NotificationEvent(innerContext).fire();
        detach();
        detachConverters();
        new ServiceStopEvent(context, strings[29], "", 0).fire();
        logServiceStopped();
    }

    /**
     * Holds no resources beyond the context bindings released in actualStop, so disposal only
     * logs.
     */
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Named events and the three request types go to the service context; web, locale, data and
     * form events go to its enclosed context, which when null leaves those four unbound.
     */
    protected void attach() {
        context.bind(NamedEvent.class, this);
        ((EventContext) context).attach(this, AdviceListRequest.class);
        ((EventContext) context).attach(this, AdHocAdviceRequest.class);
        ((EventContext) context).attach(this, LogoutRequest.class);

        EventContext enclosingContext = (EventContext) context.getEnclosedContext();
        if (enclosingContext != null) {
            enclosingContext.bind(WebRequest.class  , this);
            enclosingContext.bind(LocaleEvent.class , this);
            enclosingContext.bind(DataEvent.class   , this);
            enclosingContext.bind(FormsRequest.class, this);
        }
    }

    /**
     * Mirror of attach; must unbind exactly what attach bound, on the same two contexts.
     */
    protected void detach() {
        context.unbind(NamedEvent.class, this);
        ((EventContext) context).detach(this, AdviceListRequest.class);
        ((EventContext) context).detach(this, AdHocAdviceRequest.class);
        ((EventContext) context).detach(this, LogoutRequest.class);

        EventContext enclosingContext = context.getEnclosedContext();
        if (enclosingContext != null) {
            enclosingContext.unbind(WebRequest.class  , this);
            enclosingContext.unbind(LocaleEvent.class , this);
            enclosingContext.unbind(DataEvent.class   , this);
            enclosingContext.unbind(FormsRequest.class, this);
        }
    }

    /**
     * Every converter listens for the ResultEvent that createSession dispatches on innerContext
     * for each new WebSession.
     */
    private void attachConverters() {
        innerContext.bind(ResultEvent.class, connectionService);
        innerContext.bind(ResultEvent.class, sessionEventConverter);
        innerContext.bind(ResultEvent.class, transportEventConverter);
        innerContext.bind(ResultEvent.class, authenticationService);
        innerContext.bind(ResultEvent.class, passwordService);
    }

    private void detachConverters() {
        innerContext.unbind(ResultEvent.class, connectionService);
        innerContext.unbind(ResultEvent.class, sessionEventConverter);
        innerContext.unbind(ResultEvent.class, transportEventConverter);
        innerContext.unbind(ResultEvent.class, authenticationService);
        innerContext.unbind(ResultEvent.class, passwordService);
    }

    /**
     * Exact, case-sensitive match against the service context name; a null domain never matches.
     */
    private boolean isServicedDomain(String domain) {
        return context.getName().equals(domain);
    }

    /**
     * A request is ours only if both its domain and its scheme pass; the scheme comes from the
     * servlet request.
     */
    private boolean isServicedRequest(WebRequest request) {
        return isServicedDomain(request.getDomain()) && isSchemeAllowed(request.getRequest().getScheme());
    }

    private boolean isHtmlRequest(WebRequest request) throws Exception {
        return UserInterface.HTML == request.getRequestContext().getUserInterface();
    }

    /**
     * Turns a failed check into a ProcessException carrying an error key and description that
     * callers copy into the response result.
     */
    private void assertIsTrue(boolean assertion, String errorKey, String description) throws ProcessException {
        if (!assertion) {
            throw new ProcessException(errorKey, description);
        }
    }

    /**
     * Only applies when the context is a Domain; any other context passes unchecked.
     */
    private void assertDomainStarted() throws ProcessException {
        if (context instanceof Domain) {
            assertIsTrue(((Domain) context).isRunning(), strings[55], strings[56]);
        }
    }

    /**
     * Looser than assertDomainStarted: a paused domain still serves existing sessions while new
     * logins and downloads are refused.
     */
    private void assertDomainActive() throws ProcessException {
        if (context instanceof Domain) {
            Domain domain = (Domain) context;
            assertIsTrue(domain.isRunning() || domain.isPaused(), strings[55], strings[56]);
        }
    }

    /**
     * Any existing session is closed before the new login; on success the browser is redirected,
     * and on a ProcessException the login view is rendered with the error result.
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = request.getRequestContext();
            requestContext.closeSession();
            // Checked after closeSession, so a rejected GET still ends the previous session.
            assertRequestMethodSupported(request, requestContext);
            FileSession operationContext = login(request, requestContext);

            new RedirectView(loginRedirectionUrl(operationContext, request)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[44], e);

            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } finally {
            // Marks the request handled on every path, including exceptions other than
            // ProcessException that propagate to handle(WebRequest).
            request.setHandled();
        }
    }

    /**
     * Chooses the redirect by priority: forced password reset (which keeps the continue path),
     * then a non-blank continue path, then the account's own login redirection; RedirectionHandler
     * turns the choice into a URL.
     */
    private String loginRedirectionUrl(FileSession session, WebRequest request) {
        LoginRedirection redirection;
        if (session.account.isPasswordResetRequired()) {
            redirection = new ResetPasswordRedirection(session.account, request.getContinuePath());
        } else if (StringTools.isValidString(request.getContinuePath())) {
            redirection = new CustomRedirection(request.getContinuePath());
        } else {
            redirection = session.account.getLoginRedirection();
        }

        return redirection.accept(new RedirectionHandler(context));
    }

    /**
     * Any non-GET method passes; a GET passes only as an auto-login, e.g. a GET carrying both
     * domain and login is accepted while a bare GET is rejected.
     */
    private void assertRequestMethodSupported(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(request), strings[49], null);
    }

    /**
     * Repeats the scheme check at login time with a specific error key for each scheme.
     */
    private void assertSchemeSupported(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed, strings[53], strings[54]);

        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed, strings[52], strings[51]);
    }

    private void assertUsernameProvided(WebRequest request) throws ProcessException {
        assertIsTrue(StringTools.isValidString(request.getLogin()), strings[60], strings[61]);
    }

    /**
     * Auto-login means a GET whose domain and login parameters are both valid strings per
     * StringTools.
     */
    private boolean isAutoLogin(WebRequest request) {
        return isGetMethod(request.getRequestContext()) &&
               StringTools.isValidString(request.getDomain()) &&
               StringTools.isValidString(request.getLogin());
    }

    /**
     * Renders the login page into the current response using the request and response contexts
     * already populated with any error result.
     */
    private void renderLoginView(WebRequest request) {
        LoginView view = new LoginView();
        view.initView(request.getRequestContext(), request.getResponseContext());
        view.render(request.getRequest(), request.getResponse());
    }

    /**
     * Steps run in order: username and scheme checks, session creation, connection permission
     * check, FileSession creation and registration, authentication, then HTTP session setup.
     * Failures after the session exists reset it and become a ProcessException with an error key
     * chosen by exception type.
     */
    private FileSession login(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertUsernameProvided(request);
        assertSchemeSupported(request, requestContext);

        ConnectionContext2 connectionContext = createSession(request.getRequest());
        try {
            // Posts the client's remote address and port on the new session; a rejection surfaces
            // as one of the request exceptions caught below.
            verifyConnectionPermissions(connectionContext);

            FileSession operationContext = newOperationContext(connectionContext.getConnection(), request);
            // Registration comes before authenticate so the FileSession can be found from the
            // connection context during and after authentication, as logout expects.
            ContextRegistry.OPERATION_CONTEXT.set(connectionContext, operationContext);

            authenticationService.authenticate(operationContext, request.getLogin(), request.getPassword());
            // Only reached after successful authentication, so the request is bound to the session
            // and credentials only for valid logins.
            setupHttpSession(request, connectionContext);

            return operationContext;
        } catch (RequestFailedException e) {
            // The failure message is kept as an attribute on the connection context before it is
            // reset.
            connectionContext.setAttribute(strings[31], e.getMessage());
            connectionContext.reset();
            throw new ProcessException(strings[38], strings[41]);
        } catch (RequestRejectedException e) {
            connectionContext.setAttribute(strings[31], e.getMessage());
            connectionContext.reset();
            throw new ProcessException(strings[34], strings[33]);
        } catch (InetRequestException e) {
            connectionContext.setAttribute(strings[31], e.getMessage());
            connectionContext.reset();
            throw new ProcessException(strings[34], strings[33]);
        } catch (AccessDeniedException e) {
            connectionContext.reset();
            throw new ProcessException(strings[43], strings[35]);
        } catch (AuthenticationException e) {
            connectionContext.reset();
            throw new ProcessException(strings[37], strings[42]);
        } catch (SecurityException e) {
            connectionContext.setAttribute(strings[31], strings[30]);
            connectionContext.reset();
            throw new ProcessException(strings[39], strings[32]);
        } catch (Exception e) {
            // Catch-all fallback; the error key includes the exception's text and the cause is
            // chained.
            connectionContext.reset();
            throw new ProcessException(strings[36]+e, e, strings[40]);
        }
    }

    private void logout(ConnectionContext2 session) {
        FileSession operationContext = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(session);
        authenticationService.release(operationContext);
        operationContext.resetSession();
    }

    /**
     * Each new WebSession gets a snapshot of the configuration as attributes, then is announced to
     * the converters on innerContext and through a SessionEvent.
     */
    private ConnectionContext2 createSession(HttpServletRequest request) {
        ConnectionContext2 connectionContext = new WebSession(innerContext, request);

        connectionContext.setAttribute(strings[5], redirectionUrl);
        connectionContext.setAttribute(strings[7], showLoginInfo);
        connectionContext.setAttribute(strings[1], showAccountLink);
        connectionContext.setAttribute(strings[9], showButtonsShortcuts);
        connectionContext.setAttribute(strings[8], connectionTimeout);
        connectionContext.setAttribute(strings[2], showTransferType);
        connectionContext.setAttribute(strings[6], documentViewerEnabled);
        connectionContext.setAttribute(strings[3] , emailFileTransferEnabled);
        connectionContext.setAttribute(strings[10], uploadForms);
        // Search is offered only if configured and the enclosed context answers a probe request.
        connectionContext.setAttribute(strings[0]  , showSearch && searchingAllowed());

        // Dispatched on innerContext, where attachConverters bound the listeners that pick up this
        // session.
        new ResultEvent(innerContext, connectionContext).dispatch();
        new SessionEvent(connectionContext, strings[4]).fire();

        return connectionContext;
    }

    /**
     * Probes by posting a no-op request; any exception, including one from a null enclosed
     * context, counts as not allowed.
     */
    private boolean searchingAllowed() {
        try {
            context.getEnclosedContext().post(new NoOpRequest2());

            return true;
        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * The trailing true is passed through to NamedRequest2 as given.
     */
    private void verifyConnectionPermissions(ConnectionContext2 connectionContext) throws Request.RequestException {
        connectionContext.post(new NamedRequest2(connectionContext.getConnection().getRemoteAddress(), connectionContext.getConnection().getRemotePort(), true));
    }

    /**
     * Binds the session and an auth token built from the submitted credentials to the request
     * context and switches it to the HTML interface.
     */
    private void setupHttpSession(WebRequest request, ConnectionContext2 connectionContext) {
        RequestContext requestContext = request.getRequestContext();
        requestContext.setSession(connectionContext);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword().toCharArray()));
        requestContext.setUserInterface(UserInterface.HTML);

        // The auto-logout token is stored in the HTTP session only when a timeout is configured.
        if (autoLogoutTimeout != null) {
            AutoLogoutToken autoLogoutToken = new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout());
            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), autoLogoutToken);
        }
    }

    /**
     * Serves a download without credentials through a throwaway session built for this request;
     * domain-not-started maps to 403, anything else to 500, and the session is always reset
     * afterwards.
     */
    private void proccessDownloadRequest(WebRequest request) {
        ConnectionContext2 connectionContext = null;
        try {
            assertDomainStarted();

            connectionContext = createSession(request.getRequest());
            FileSession operationContext = newOperationContext(connectionContext.getConnection(), request);
            ContextRegistry.OPERATION_CONTEXT.set(connectionContext, operationContext);
            // TransferObjectSearch reads the session from the request context, so it must be set
            // before firing.
            request.getRequestContext().setSession(connectionContext);

            new TransferObjectSearch(request.getRequestContext(), request.getResponseContext()).fire();
        } catch (ProcessException e) {
            logError(strings[50], e);

            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logError(strings[50], e);

            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Null when createSession never ran, e.g. the domain was not started.
            if (connectionContext != null) {
                connectionContext.reset();
            }
            request.setHandled();
        }
    }

    /**
     * Requires POST and a successful login, then fires the ad-hoc transfer message; the login
     * session is closed in finally whether or not the message succeeded.
     */
    private void proccessGenerateEmailRequest(WebRequest request) {
        RequestContext requestContext = request.getRequestContext();
        ResponseContext responseContext = request.getResponseContext();

        try {
            assertDomainStarted();
            // Unlike the login command, GET is never accepted here, even with credentials.
            assertIsTrue(isPostMethod(requestContext), strings[49], null);

            login(request, requestContext);

            new AdHocTransferRequestMsg(requestContext, responseContext).fire();
        } catch (ProcessException e) {
            logError(strings[57], e);

            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logError(strings[57], e);

            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            requestContext.closeSession();

            request.setHandled();
        }
    }

    /**
     * Runs a command for an already logged-in HTML session; errors fall back to the login view,
     * with a generic error key for unexpected exceptions.
     */
    private void proccessSessionRequest(String commandName, WebRequest request) {
        try {
            assertDomainActive();

            RequestContext requestContext = request.getRequestContext();
            ResponseContext responseContext = request.getResponseContext();
            // Carries over a result stored on the servlet request, when present, into the response
            // context before the message runs.
            ResponseResult responseResult = WebTools.getResponseResult(request.getRequest());
            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }

            createMessage(commandName, requestContext, responseContext).fire();
        } catch (ProcessException e) {
            logError(String.format(strings[58], commandName), e);

            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } catch (Exception e) {
            logError(String.format(strings[58], commandName), e);

            request.getResponseResult().setErrorKey(strings[40]);
            renderLoginView(request);
        } finally {
            request.setHandled();
        }
    }

    /**
     * The session's attributes map command names to WebMsg classes; an unknown command falls back
     * to RefreshMsg with a warning.
     */
    private WebMsg createMessage(String commandName, RequestContext requestContext,
                                 ResponseContext responseContext) throws Exception {
        Class<? extends WebMsg> messageClass = (Class<? extends WebMsg>) requestContext.getSession().getAttribute(commandName);
        if (messageClass == null) {
            messageClass = RefreshMsg.class;

            logUnsupportedCommand(commandName);
        }

        // The class must expose a public (RequestContext, ResponseContext) constructor; otherwise
        // reflection throws and proccessSessionRequest renders the login view.
        return messageClass.getConstructor(RequestContext.class, ResponseContext.class).newInstance(requestContext, responseContext);
    }

    /**
     * Opens a FileSession through the provider using the connection's local and remote endpoints.
     */
    private FileSession newOperationContext(Connection connection, WebRequest request) throws Exception {
        FileSession operationContext = operationService.connect(new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                                                                      new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
        // Both flags follow whether the servlet request is secure, e.g. an HTTPS request sets
        // passiveMode and binaryMode to true.
        operationContext.passiveMode = request.getRequest().isSecure();
        operationContext.binaryMode  = operationContext.passiveMode;

        return operationContext;
    }

    /**
     * A request counts as logged in only while its request context holds a session that has not
     * been closed.
     */
    private boolean hasActiveSession(WebRequest request) {
        ConnectionContext2 session = request.getRequestContext().getSession();

        return (session != null) && (!session.isClosed());
    }

    /**
     * Method and scheme comparisons ignore case.
     */
    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * True when the scheme is HTTP and HTTP is allowed, or HTTPS and HTTPS is allowed; any other
     * scheme is rejected.
     */
    private boolean isSchemeAllowed(String scheme) {
        return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
    }

    /**
     * Falls back to setting the bare status when sendError fails with an IOException, so the
     * client still gets the code.
     */
    private void sendError(HttpServletResponse response, int statusCode) {
        try {
            response.sendError(statusCode);
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[63]+statusCode, e);
            response.setStatus(statusCode);
        }
    }

    /**
     * Each logging helper checks isLoggable first so the message is only built when it will be
     * written.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[47]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[48], context.getName()));
        }

        // The full configuration dump appears only at CONFIG level.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[59], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[28]);
        }
    }

    private void logError(String message, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }

    private void logUnsupportedCommand(String commandName) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(strings[62], commandName));
        }
    }

    /**
     * Inputs shorter than two characters have their first character XORed with a fixed constant;
     * longer inputs are returned unchanged.
     */
    private static char[] toXorChars(String rawValue){
        char[] rawChars = rawValue.toCharArray();
        if(rawChars.length < 2) rawChars[0] ^= 0x0027;
        return rawChars;
    }

    /**
     * XORs each character in place with one of five constants picked by index modulo five, e.g.
     * index 7 gives 7 % 5 = 2 and uses the third; the input array is reused as the output buffer.
     */
    private static String xorDecode(char[] encodedValue){
        char[] decodedValue = encodedValue;
        for(int i=0,  size = decodedValue.length; i<size; i++){
            char c = decodedValue[i];
            c ^= (char) ((i%5 == 0)?0x0059:(i%5 == 1)?0x0029:(i%5 == 2)?0x0044:(i%5 == 3)?0x000d:0x0027);
            decodedValue[i] = c;
        }
        // Interning makes equal results share one String instance.
        return new String(decodedValue).intern();
    }

    /**
     * Table of log messages, attribute names and error keys used throughout the class, filled once
     * by the static block below; indices are fixed and referenced directly.
     */
    private static final  String[] strings = new String[64];
    static {
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        strings[24] = xorDecode(toXorChars(""));
        strings[25] = xorDecode(toXorChars(""));
        strings[26] = xorDecode(toXorChars(""));
        strings[27] = xorDecode(toXorChars(""));
        strings[28] = xorDecode(toXorChars(""));
        strings[29] = xorDecode(toXorChars(""));
        strings[30] = xorDecode(toXorChars(""));
        strings[31] = xorDecode(toXorChars(""));
        strings[32] = xorDecode(toXorChars(""));
        strings[33] = xorDecode(toXorChars(""));
        strings[34] = xorDecode(toXorChars(""));
        strings[35] = xorDecode(toXorChars(""));
        strings[36] = xorDecode(toXorChars(""));
        strings[37] = xorDecode(toXorChars(""));
        strings[38] = xorDecode(toXorChars(""));
        strings[39] = xorDecode(toXorChars(""));
        strings[40] = xorDecode(toXorChars(""));
        strings[41] = xorDecode(toXorChars(""));
        strings[42] = xorDecode(toXorChars(""));
        strings[43] = xorDecode(toXorChars(""));
        strings[44] = xorDecode(toXorChars(""));
        strings[45] = xorDecode(toXorChars(""));
        strings[46] = xorDecode(toXorChars(""));
        strings[47] = xorDecode(toXorChars(""));
        strings[48] = xorDecode(toXorChars(""));
        strings[49] = xorDecode(toXorChars(""));
        strings[50] = xorDecode(toXorChars(""));
        strings[51] = xorDecode(toXorChars(""));
        strings[52] = xorDecode(toXorChars(""));
        strings[53] = xorDecode(toXorChars(""));
        strings[54] = xorDecode(toXorChars(""));
        strings[55] = xorDecode(toXorChars(""));
        strings[56] = xorDecode(toXorChars(""));
        strings[57] = xorDecode(toXorChars(""));
        strings[58] = xorDecode(toXorChars(""));
        strings[59] = xorDecode(toXorChars(""));
        strings[60] = xorDecode(toXorChars(""));
        strings[61] = xorDecode(toXorChars(""));
        strings[62] = xorDecode(toXorChars(""));
        strings[63] = xorDecode(toXorChars(""));
    }
}
