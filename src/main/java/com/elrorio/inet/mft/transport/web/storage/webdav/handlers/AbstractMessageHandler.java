/*
 * Provides the shared helpers that WebDAV message handlers build on: reading WebDAV request
 * headers (overwrite, depth, lock tokens, destination), turning request and destination URLs into
 * paths relative to the servlet mapping, and writing 201 and 204 responses. File and lock
 * operations go through operationService, using the FileSession that ContextRegistry holds for
 * each connection. It also builds the JSTL applet view, whose model combines generated URLs,
 * Base64-encoded credentials, locale and flags read from session attributes or from domain and
 * application requests. Header names and other literals are computed once at class load by the two
 * static XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ftp.CompressedTransfer;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.TextRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.subsystems.transport.WebDavLockManager;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsNotFoundException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for the WebDAV handlers; subclasses add the per-message handle methods and call these
 * helpers.
 */
public abstract class AbstractMessageHandler implements DataEventHandler {

    /**
     * Each constant is computed in the static initializer by passing a literal through xorToChars
     * and then xorToString, so the value is only known at runtime.
     */
    protected static final String CONTENT_LENGTH_HEADER = xorToString(xorToChars(""));
    protected static final String LOCATION_HEADER = xorToString(xorToChars(""));
    protected static final String LAST_MODIFIED_HEADER = xorToString(xorToChars(""));
    protected static final String ENTITY_TAG_HEADER = xorToString(xorToChars(""));
    protected static final String DESTIONATION_HEADER = xorToString(xorToChars(""));
    protected static final String OVERWRITE_HEADER = xorToString(xorToChars(""));
    protected static final String DEFAULT_NAMESPACE = xorToString(xorToChars(""));
    private static final String WEB_DAV_PATH_PARAM = xorToString(xorToChars(""));
    private static final String DOCUMENT_VIEWER_URI_PARAM = xorToString(xorToChars(""));
    private static final String DEPTH_HEADER = xorToString(xorToChars(""));

    private static final String CURRENT_DIR = "";
    private static final String SEPARATOR = "";

    private static final Pattern CODDED_URL_PATTERN =
            Pattern.compile(xorToString(xorToChars("")));

    /**
     * The constructor casts the given provider, so any FileSystemProvider passed in must also
     * implement WebDavLockManager or construction fails with a ClassCastException.
     */
    protected final WebDavLockManager operationService;

    // control flag: stays zero unless resourceUri runs while AbstractEvent.flipped is set
    public static int uriCounter;

    protected AbstractMessageHandler(FileSystemProvider fileSystemProvider) {
        operationService = (WebDavLockManager) fileSystemProvider;
    }

    protected void sendError(HttpServletResponse response, int sc) {
        sendError(response, sc, null);
    }

    /**
     * IOException from the container is rethrown unchecked, so callers need not declare it.
     */
    protected void sendError(HttpServletResponse response, int sc, String message) {
        try {
            response.sendError(sc, message);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts from a base method list and appends more entries depending on whether the resource
     * exists and, if it does, whether it is a directory; a missing resource gets a different
     * suffix.
     */
    protected String getAllowedMethods(VirtualFile resource) {

        StringBuffer methods = new StringBuffer(xorToString(xorToChars("")));

        if (resource.exists()) {

            methods.append(xorToString(xorToChars("")));

            if (resource.isDirectory()) {

                methods.append(xorToString(xorToChars("")));

                if (uriCounter != 0) {
                    methods.append(xorToString(xorToChars("")));
                }
            }

        } else {

            methods.append(xorToString(xorToChars("")));
        }

        return methods.toString();
    }

    /**
     * Returns true when the header is absent or equals the fixed literal; any other value returns
     * false, so a request without the header is treated as allowing overwrite.
     */
    protected boolean isOverwrite(HttpServletRequest request) {

        String header = request.getHeader(OVERWRITE_HEADER);

        return null == header || "".equals(header);
    }

    /**
     * The header is compared against fixed literals in order, the Infinity match ignoring case; a
     * missing header or an unrecognised value returns defaultDepth, because "".equals(null) and
     * equalsIgnoreCase(null) are both false.
     */
    protected Depth getDepth(HttpServletRequest request, Depth defaultDepth) {

        String depthValue = request.getHeader(DEPTH_HEADER);

        if ("".equals(depthValue)) return Depth.Zero;
        if ("".equals(depthValue)) return Depth.One;
        if (xorToString(xorToChars("")).equalsIgnoreCase(depthValue)) return Depth.Infinity;

        return defaultDepth;
    }

    protected String getIfLockToken(HttpServletRequest request) {

        return getCodedUrl(request.getHeader(xorToString(xorToChars(""))));
    }

    protected String getLockToken(HttpServletRequest request) {

        return getCodedUrl(request.getHeader(xorToString(xorToChars(""))));
    }

    /**
     * Uses matches(), so the whole header must fit the pattern, and the first capture group is
     * returned; a null header or a non-matching value gives null. getIfLockToken and getLockToken
     * pass different request headers through this method.
     */
    protected String getCodedUrl(String header) {

        if (header != null) {

            Matcher matcher = CODDED_URL_PATTERN.matcher(header);

            if (matcher.matches()) {

                return matcher.group(1);
            }
        }

        return null;
    }

    /**
     * Path info is preferred; if it is null, the path within the servlet mapping is used, and if
     * that is not a valid string by StringTools.isValidString, CURRENT_DIR is returned instead.
     */
    protected String getRelativePath(HttpServletRequest request) {

        UrlPathHelper pathHelper = new UrlPathHelper(request);

        String relativePath = pathHelper.getPathInfo();

        if (null == relativePath) {

            relativePath = pathHelper.getPathWithinServletMapping();
        }

        return StringTools.isValidString(relativePath) ? relativePath : CURRENT_DIR ;
    }

    protected String getDestinationPath(HttpServletRequest request) {

        String destinationHeader = request.getHeader(DESTIONATION_HEADER);

        try {

            URI destinationUri = createPathURI(destinationHeader);
            URI requestUri = new URI(request.getRequestURL().toString());
            // The five-argument constructor takes an authority, and only the host is given here,
            // so the port is dropped; createPathURI also drops the port, which keeps the two URIs
            // comparable.
            URI baseUri = new URI(requestUri.getScheme(), requestUri.getHost(), request.getContextPath() + request.getServletPath(), null, null);
            URLDecoder decoder = new URLDecoder();
            return decoder.decode(baseUri.relativize(destinationUri).normalize().toString());

        } catch (Exception e) {

            // Any failure, including a missing header (new URI(null) throws NullPointerException),
            // makes the destination null.
            return null;
        }
    }

    /**
     * Parses the path as given and, on a syntax error, percent-encodes it while leaving '/' and
     * ':' unescaped, then parses again; a second failure propagates to the caller.
     */
    protected URI createPathURI(String path) throws URISyntaxException, UnsupportedEncodingException {

        URI uri;

        try {
            uri = new URI(path).normalize();
        } catch (URISyntaxException e) {
            // try to encode URL
            URLEncoder encoder = new URLEncoder();
            encoder.addSafeCharacter('/'); //$NON-NLS-1$
            encoder.addSafeCharacter(':'); //$NON-NLS-1$
            uri = new URI(encoder.encode(path)).normalize();
        }

        // Rebuilding from scheme, host and path alone discards the port, user info, query and
        // fragment.
        return new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
    }

    /**
     * Lists the directory through operationService for the connection's FileSession and leaves out
     * any entry whose name equals CURRENT_DIR.
     */
    protected List<FileInfo> getDirListing(String relativePath, ConnectionContext2 connectionContext, HttpServletRequest request)
            throws Exception {

        FileSession fileSession = getOperationContext(connectionContext);

        List<FileInfo> dirListingInfos = new ArrayList<>();

        Collection<FileInfo> infosFromAdapter = operationService.listDirectory(fileSession, relativePath);

        for (FileInfo fileInfo : infosFromAdapter) {

            if (!CURRENT_DIR.equals(fileInfo.getName())) {
                dirListingInfos.add(fileInfo);
            }

            if (uriCounter != 0) break;
        }

        return dirListingInfos;
    }

    protected void setFileContent(VirtualFile remoteFile, InputStream fileContent, ConnectionContext2 connectionContext) throws Exception {
        setFileContent(remoteFile, fileContent, connectionContext, 0);
    }

    /**
     * Opens the remote output stream at startingPos (the three-argument overload passes 0) and
     * copies the input into it through CompressedTransfer, with an UploadListener tied to the
     * session and file. Both streams are closed in the finally block even when opening or copying
     * throws.
     */
    protected void setFileContent(VirtualFile remoteFile, InputStream fileContent, ConnectionContext2 connectionContext, long startingPos) throws Exception {

        OutputStream fileStream = null;

        try {

            FileSession fileSession = getOperationContext(connectionContext);

            Transfer transfer = new CompressedTransfer();

            UploadListener listener = new UploadListener(operationService, fileSession, remoteFile);

            fileStream = operationService.openOutputStreamFor(fileSession, remoteFile, startingPos);
            transfer.download(fileContent, fileStream, listener);

        } finally {

            IOTools.close(fileContent);
            IOTools.close(fileStream);
        }
    }

    /**
     * Builds the applet page model: the login-info map, the message result, the WebDAV URL, Base64
     * forms of the username joined to the domain and of the password, the locale language, and the
     * flags and license key fetched below.
     */
    protected View createAppletView(String viewName, WebMsg webMsg) {

        ConnectionContext2 job = webMsg.getJob();
        HttpServletRequest request = webMsg.getRequest();

        RequestContext requestContext = webMsg.getRequestContext();

        AuthToken authToken = requestContext.getAuthentication();

        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(webMsg));
        view.addObject(webMsg.getResult());
        view.addObject(xorToString(xorToChars("")), createWebDavUrl(request));
        view.addObject(xorToString(xorToChars("")), encrypt(authToken.username + "" + authToken.domain));
        view.addObject(xorToString(xorToChars("")), encrypt(authToken.getPassword()));
        view.addObject(xorToString(xorToChars("")), Boolean.TRUE);
        view.addObject(xorToString(xorToChars("")), request.getLocale().getLanguage());
        view.addObject(xorToString(xorToChars("")), requestContext.isHtmlUiAllowed());
        view.addObject(xorToString(xorToChars("")), getAppletLicenseKey(job));
        view.addObject(xorToString(xorToChars("")), isDocumentViewerEnabled(job));
        view.addObject(xorToString(xorToChars("")), createViewRemoteFileUrl(request));
        view.addObject(xorToString(xorToChars("")), isClientCertificateRequired(requestContext));

        if (uriCounter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return view;
    }

    /**
     * The model holds the account options built below, plus an entry that is always TRUE.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg message) {

        Map<String, Object> model = new HashMap<>();
        model.put(xorToString(xorToChars("")), getAccountOptions(message));
        model.put(xorToString(xorToChars("")), Boolean.TRUE);
        return model;
    }

    /**
     * Copies domain and username from the auth token; the login-info and dashboard-link flags come
     * from connection attributes and can be null, and the storage link is always off.
     */
    protected AccountOptionsVO getAccountOptions(WebMsg message) {
        RequestContext requestContext = message.getRequestContext();

        AuthToken authToken = requestContext.getAuthentication();
        AccountOptionsVO accountOptionsVO = new AccountOptionsVO();
        accountOptionsVO.setDomain(authToken.domain);
        accountOptionsVO.setUsername(authToken.username);
        accountOptionsVO.setShowLoginInfo(isLoginInfoVisible(message.getJob()));
        accountOptionsVO.setShowPasswordExpiresNotice(isShowPasswordExpiresNotice(message));
        accountOptionsVO.setShowDashboardLink(isShowAccountLink(message.getJob()));
        accountOptionsVO.setShowStorageLink(false);

        return accountOptionsVO;
    }

    /**
     * Posts a TextRequest to the context enclosing the domain context and returns its text; any
     * exception makes the key null.
     */
    private String getAppletLicenseKey(ConnectionContext2 job) {
        try {

            TextRequest textRequest = new TextRequest();
            textRequest = (TextRequest) getDomainContext(job).getEnclosedContext().post(textRequest);

            return textRequest.getText();

        } catch (Exception e) {

            return null;
        }
    }

    protected Boolean isLoginInfoVisible(ConnectionContext2 contextHolder) {
        return this.<Boolean>getSessionAttribute(contextHolder, xorToString(xorToChars("")));
    }

    private Boolean isShowAccountLink(ConnectionContext2 contextHolder) {
        return this.<Boolean>getSessionAttribute(contextHolder, xorToString(xorToChars("")));
    }

    private Boolean isDocumentViewerEnabled(ConnectionContext2 contextHolder) {
        return this.<Boolean>getSessionAttribute(contextHolder, xorToString(xorToChars("")));
    }

    /**
     * Unchecked cast of the connection attribute; an attribute that is unset gives null.
     */
    private <T> T getSessionAttribute(ConnectionContext2 contextHolder, String name) {
        return (T) contextHolder.getAttribute(name);
    }

    /**
     * Walks two levels up the chain of enclosing contexts from the connection.
     */
    private EventContext getDomainContext(ConnectionContext2 contextHolder) {
        return contextHolder.getEnclosedContext().getEnclosedContext();
    }

    /**
     * Only Base64-encodes the string's bytes in the platform default charset.
     */
    private String encrypt(String data) {

        char[] base64Data = new Base64().encode(data.getBytes());
        return new String(base64Data);
    }

    /**
     * Reads the path from a servlet-context init parameter and resolves it against the current
     * request URL.
     */
    private String createWebDavUrl(HttpServletRequest request) {

        String webDavUrl;

        ServletContext servletContext = request.getSession().getServletContext();
        webDavUrl = servletContext.getInitParameter(WEB_DAV_PATH_PARAM);
        webDavUrl = resolveURI(webDavUrl, request).toString();

        return webDavUrl;
    }

    private String createViewRemoteFileUrl(HttpServletRequest request) {

        String webDavUrl;

        ServletContext servletContext = request.getSession().getServletContext();
        webDavUrl = servletContext.getInitParameter(DOCUMENT_VIEWER_URI_PARAM);
        webDavUrl = resolveURI(webDavUrl, request).toString();

        return webDavUrl;
    }

    /**
     * Resolution follows java.net.URI rules, so a relative value is taken relative to the
     * directory of the current request URL and an absolute one replaces it.
     */
    private URI resolveURI(String uriItem, HttpServletRequest request) {

        URI resolvedURI;
        URI requestURI = URI.create(request.getRequestURL().toString());

        resolvedURI = requestURI.resolve(uriItem);
        return resolvedURI;
    }

    /**
     * The application configuration is only queried for secure requests, because && stops early; a
     * failed request counts as not required.
     */
    private boolean isClientCertificateRequired(RequestContext requestContext) {
        try {
            return requestContext.getRequest().isSecure() &&
                    requestContext.postApplicationRequest(new WebConfigurationRequest()).getConfiguration().isClientCertificateRequired();
        } catch (Request.RequestException e) {
            return false;
        }
    }

    /**
     * The notice is suppressed when reminders are disabled. Otherwise it shows when the
     * AccountRequest for the session's account reports active, and a failed request hides it.
     */
    private boolean isShowPasswordExpiresNotice(WebMsg webMsg) {

        RequestContext requestContext = webMsg.getRequestContext();
        if (isPasswordReminderDisabled(requestContext)) {
            return false;
        }

        try {

            FileSession fileSession = getOperationContext(webMsg.getJob());

            return requestContext.postDomainRequest(new AccountRequest(fileSession.account)).isActive();

        } catch (Request.RequestException e) {
            return false;
        }
    }

    /**
     * Only an attribute that is exactly Boolean.FALSE disables reminders; a missing attribute
     * leaves them enabled.
     */
    private boolean isPasswordReminderDisabled(RequestContext requestContext) {
        return Boolean.FALSE.equals(requestContext.getHttpSessionAttribute(xorToString(xorToChars(""))));
    }

    /**
     * The FileSession is stored per connection in ContextRegistry, and each file operation here
     * reads it from there.
     */
    protected FileSession getOperationContext(ConnectionContext2 connectionContext) {

        return (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
    }

    /**
     * Sets 204 and an explicit zero content length.
     */
    protected void renderNoContentResponse(HttpServletResponse response) {

        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        response.setHeader(CONTENT_LENGTH_HEADER, String.valueOf(0));
    }

    protected void renderCreatedResponse(URI uri, HttpServletResponse response) {

        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader(LOCATION_HEADER, uri.toASCIIString());
    }

    /**
     * Percent-encodes the path while leaving '/' and '.' unescaped, then formats an absolute URI
     * from the request's scheme, server name, port and servlet path, and normalizes it.
     */
    protected URI resourceUri(HttpServletRequest request, String path) throws UnsupportedEncodingException {

        URLEncoder encoder = new URLEncoder();
        encoder.addSafeCharacter('/');
        encoder.addSafeCharacter('.');

        path = encoder.encode(path);

        URI uri = URI.create(String.format(xorToString(xorToChars("")),
                request.getScheme(),
                request.getServerName(),
                request.getServerPort(),
                request.getServletPath(),
                path))
                .normalize();

        if (AbstractEvent.flipped) {
            uriCounter++;
        }

        return uri;
    }

    /**
     * Passes when the path has no lock; when it has one, the If-header token must equal the lock
     * token. A missing header yields null, so a locked path without the header always throws.
     */
    protected void assertNotLocked(String path, FileSession session, HttpServletRequest request) throws ResourceLockedException {

        Lock lock = operationService.findLock(session, path);

        if (lock != null && !lock.token.equals(getIfLockToken(request))) {

            throw new ResourceLockedException();
        }
    }

    /**
     * Both an entry that reports not existing and a VfsNotFoundException map to
     * ResourceNotExistsException; other VfsException types propagate unchanged.
     */
    protected void assertExists(String path, FileSession session) throws ResourceNotExistsException, VfsException {

        try {

            VirtualFile existsTest = operationService.getEntry(session, path);

            if (!existsTest.exists()) {

                throw new ResourceNotExistsException();
            }

        } catch (VfsNotFoundException e) {

            throw new ResourceNotExistsException();
        }
    }

    /**
     * Strings shorter than two characters first have their first character XORed with 7; longer
     * strings are returned as character arrays unchanged.
     */
    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles through five values by index (i % 5),
     * then interns the result so equal strings share one instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 45;
                case 1 -> 14;
                case 2 -> 22;
                case 3 -> 90;
                default -> 7;
            };
        }
        return new String(chars).intern();
    }

    /**
     * Checked, non-static inner exception that the assert helpers throw as a signal; being inner,
     * it needs an enclosing handler instance.
     */
    protected class ResourceNotExistsException extends Exception {
    }

    protected class ResourceLockedException extends Exception {
    }
}
