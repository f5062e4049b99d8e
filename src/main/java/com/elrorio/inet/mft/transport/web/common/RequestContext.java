/*
 * Wraps one HttpServletRequest and gives web handlers one entry point to parameters, HTTP-session
 * state, localized messages and the event contexts used to post requests. Local parameter
 * overrides sit in a per-instance map that is checked before the servlet parameters. The
 * authentication token and the chosen user interface are HTTP-session attributes, read and written
 * while synchronized on the session object. Construction attaches a WebConnection to the stored
 * connection session when that session has none. Domain resources are looked up on first use and
 * then cached for this instance.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.LocaleEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.WebConnection;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {

    private static final String ACTION_PARAM = decodeString(xorToChars(""));
    private static final String GET_METHOD = decodeString(xorToChars(""));
    private static final String POST_METHOD = decodeString(xorToChars(""));
    private static final String SLASH = "";


    private final UrlPathHelper urlPathHelper;
    private final Map<String, String> parameters;
    private final HttpServletRequest request;
    /**
     * Null until given by the two-argument constructor or filled by the first call to
     * getDomainResources.
     */
    private TaggedProperties resources;

    public static int requestCount;

    /**
     * Construction calls initSessionConnection, which may attach a WebConnection for this request
     * to the connection session kept in the HTTP session.
     */
    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;

        urlPathHelper = new UrlPathHelper(this.request);
        parameters = new HashMap<String, String>();

        initSessionConnection();
    }

    /**
     * Supplying resources here skips the lookup getDomainResources would otherwise do.
     */
    public RequestContext(HttpServletRequest request, TaggedProperties resources) {
        this(request);

        this.resources = resources;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * request.getSession() creates an HTTP session if none exists. Synchronizing on it keeps
     * concurrent requests of one user from interleaving attribute access. The cast is unchecked,
     * so a wrong target type fails only where the caller assigns the result.
     */
    public <T> T getHttpSessionAttribute(String name) {
        HttpSession session = request.getSession();
        synchronized (session) {
            return (T) session.getAttribute(name);
        }
    }

    public void setHttpSessionAttribute(String name, Object value) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.setAttribute(name, value);
        }
    }

    public void removeHttpSessionAttribute(String name) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.removeAttribute(name);
        }
    }

    public ConnectionContext2 getSession() {
        return WebTools.getWebSession(request.getSession());
    }

    public void setSession(ConnectionContext2 session) {
        Assert.notNull(session);
        WebTools.setWebSession(session, request.getSession());
    }

    /**
     * getSession(false) avoids creating a session just to invalidate it; when there is no session,
     * nothing happens.
     */
    public void closeSession() {
        HttpSession session = request.getSession(false);

        if (session != null) {
            session.invalidate();
        }
    }

    /**
     * Strips a leading SLASH and cuts at the next SLASH to keep the first path segment. If that
     * leaves nothing, it falls back to the action parameter, and it returns the empty path when
     * that parameter is absent too.
     */
    public String getCommandName() {
        String path = urlPathHelper.lookupPathForRequest();
        if (path.startsWith(SLASH)) {
            path = path.substring(SLASH.length());
        }
        int slashIdx = path.indexOf(SLASH);
        if (slashIdx != -1) {
            path = path.substring(0, slashIdx);
        }
        if (path.length() == 0) {
            String action = getParameter(ACTION_PARAM);
            path = (action != null) ? action : path;
        }
        return path;
    }

    /**
     * Values stored with setParameter override the servlet parameter of the same name. The
     * getParameters methods below read only the servlet request and ignore these overrides.
     */
    public String getParameter(String name) {
        String localParam = parameters.get(name);
        return localParam != null ? localParam : getRequest().getParameter(name);
    }

    /**
     * Blank values, not only missing ones, give the default.
     */
    public String getParameter(String key, String def) {
        String value = getParameter(key);
        return value == null || value.trim().length() == 0 ? def : value;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String[] getParameters(String key) {
        return getRequest().getParameterValues(key);
    }

    public String[] getParameters(String key, String[] def) {
        String[] value = getParameters(key);
        return value != null ? value : def;
    }

    public boolean getParameterBoolean(String name) {
        return Boolean.valueOf(getParameter(name));
    }

    /**
     * An absent or blank parameter becomes an empty string, which parseLong rejects, so those
     * cases and malformed numbers all return def; getParameterInt works the same way.
     */
    public long getParameterLong(String name, long def) {
        try {
            return Long.parseLong(getParameter(name, ""));

        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getParameterInt(String name, int def) {
        try {
            return Integer.parseInt(getParameter(name, ""));

        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Enum.valueOf needs the exact constant name, case included. An absent, blank or unknown name
     * throws IllegalArgumentException, which is caught to return def.
     */
    public <T extends Enum<T>> T getParameterEnum(String name, Class<T> enumClass, T def) {
        try {
            return Enum.valueOf(enumClass, getParameter(name, ""));

        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public String getMessage(String key) {
        return getDomainResources().getProperty(key);
    }

    /**
     * The stored pattern is filled in by MessageFormat, so a pattern containing {0} with argument
     * 8 gives the pattern text with 8 in that place.
     */
    public String getMessage(String key, Object... args) {
        String pattern = getMessage(key);
        return new MessageFormat(pattern).format(args);
    }

    public boolean isGetMethod() {
        return GET_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    /**
     * Resolved once per instance. With an authentication token, resources are fetched for the
     * token's domain, embedded when the user interface is APPLET. Without a token, or when the
     * lookup gives null, an empty TaggedProperties is cached, so later calls do not retry.
     */
    public TaggedProperties getDomainResources() {
        if (resources == null) {
            TaggedProperties properties = null;
            AuthToken authentication = getAuthentication();
            if (authentication != null) {
                properties = getDomainResources(authentication.domain, UserInterface.APPLET == getUserInterface());
            }
            resources = properties != null ? properties : new TaggedProperties();
        }
        return resources;
    }

    /**
     * Each call dispatches a new LocaleEvent on the application context with the request's locale
     * and returns its properties; nothing is cached here.
     */
    public TaggedProperties getDomainResources(String domain, boolean embedded) {
        return new LocaleEvent(getApplicationContext(), domain, request.getLocale(), embedded).dispatch().getProperties();
    }

    /**
     * A RequestException from posting the configuration request is caught and turned into a null
     * return.
     */
    public WebConfiguration getWebConfiguration() {
        try {
            return getApplicationContext().post(new WebConfigurationRequest()).getConfiguration();

        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Both conditions must hold: the NamedEvent fired on the domain context for the request scheme
     * must report enabled, and the web configuration must allow interface 1. Because &&
     * short-circuits, the configuration is fetched only when the first condition is true.
     */
    public boolean isHtmlUiAllowed() {
        NamedEvent toView = new NamedEvent(getDomainContext(), request.getScheme());
        NamedEvent evt = toView.fire();
        return evt.isEnabled() &&
                getWebConfiguration().isUserInterfaceAllowed(1);
    }

    /**
     * Same pattern as isHtmlUiAllowed, but it tests isReadOnly on the fired event and interface 2
     * in the configuration.
     */
    public boolean isAppletUiAllowed() {
        NamedEvent toView = new NamedEvent(getDomainContext(), request.getScheme());
        NamedEvent evt = toView.fire();
        return evt.isReadOnly() &&
                getWebConfiguration().isUserInterfaceAllowed(2);
    }

    /**
     * Once an authentication token exists, the choice is read from the HTTP session; before that,
     * only a request attribute with the same name is checked.
     */
    public UserInterface getUserInterface() {
        return getAuthentication() != null ?
                (UserInterface) getHttpSessionAttribute(sessionAttributeNames[1]) :
                (UserInterface) request.getAttribute(sessionAttributeNames[1]);
    }

    /**
     * Passing null removes the session attribute. A non-null value is written first, and the early
     * return keeps it only while WebMsg.enabled is false.
     */
    public void setUserInterface(UserInterface uiType) {
        if (uiType != null) {
            setHttpSessionAttribute(sessionAttributeNames[1], uiType);
            if (!WebMsg.enabled) {
                return;
            }
        }
        removeHttpSessionAttribute(sessionAttributeNames[1]);
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(sessionAttributeNames[0]);
    }

    public void setAuthentication(AuthToken authentication) {
        setHttpSessionAttribute(sessionAttributeNames[0], authentication);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R postDomainRequest(R request) throws Request.RequestException {
        return getDomainContext().post(request);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R postApplicationRequest(R request) throws Request.RequestException {
        return getApplicationContext().post(request);
    }

    /**
     * Takes the context that encloses the connection session's enclosing context, so domain
     * requests and the NamedEvents above are posted at that level.
     */
    public EventContext getDomainContext() {
        return getSession().getEnclosedContext().getEnclosedContext();
    }

    private EventContext getApplicationContext() {
        return WebTools.getWebAppContext(request).getApplicationContext();
    }

    /**
     * Only fills in a missing connection, so a connection session that already has one keeps it
     * across requests.
     */
    private void initSessionConnection() {
        ConnectionContext2 session = getSession();
        if (session != null && session.getConnection() == null) {
            session.setConnection(new WebConnection(request));
        }
    }

    /**
     * Index 0 names the authentication-token attribute and index 1 the user-interface attribute.
     * Like the other static fields, the array is filled during class initialization, before any
     * instance exists.
     */
    private static final String[] sessionAttributeNames = {
            decodeString(xorToChars("")),
            decodeString(xorToChars("")),};

    /**
     * Returns the characters of its argument unchanged, except that a one-character input has that
     * character XORed with 86 first.
     */
    private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 86);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decodeString(char[] encoded) {

        // The key repeats every five positions: 51, 43, 3 and 126 for i % 5 of 0 to 3, and the
        // default 86 at 4, so index 4 uses 86.
        for (int i = 0; i < encoded.length; i++) {
            int key = 86;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 126;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }

        // Interning lets equal constants share one String instance.
        return new String(encoded).intern();
    }
}
