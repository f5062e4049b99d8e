/*
 * Static helpers that keep shared objects under fixed attribute names in three scopes. The login
 * marker, connection context and upload session live in the HttpSession, the response result lives
 * on the request, and the temp directory and application context live on the ServletContext. For
 * JSTL localization, it reads the LocalizationContext from Config or loads a default bundle named
 * by a context init parameter, reloading that bundle when the resource's modification time
 * changes, and it can write a LocalizationContext back. Forward attributes are set only where they
 * are absent, and cookies are found by exact name.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

    /**
     * getSession(false) means the check never creates a session; any non-null value under the
     * authentication attribute counts as logged in.
     */
    public static boolean isAuthenticated(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session != null && session.getAttribute(AUTHENTICATION_SESSION_ATTRIBUTE) != null;
    }

    public static ConnectionContext2 getWebSession(HttpSession session) {
        // A null session gives null; a value of another type under that key would raise
        // ClassCastException.
        return session != null ? (ConnectionContext2) session.getAttribute(WEB_SESSION_ATTRIBUTE) : null;
    }

    /**
     * A null holder is ignored; under the Servlet API, storing a null session value removes the
     * attribute.
     */
    public static void setWebSession(ConnectionContext2 session, HttpSession webSessionHolder) {
        if (webSessionHolder != null) {
            webSessionHolder.setAttribute(WEB_SESSION_ATTRIBUTE, session);
        }
    }

    public static UploadSession getUploadSession(HttpSession webSessionHolder) {
        return webSessionHolder != null ? (UploadSession) webSessionHolder.getAttribute(UPLOAD_SESSION_ATTRIBUTE) : null;
    }

    public static void setUploadSession(UploadSession uploadSession, HttpSession webSessionHolder) {
        if (webSessionHolder != null) {
            webSessionHolder.setAttribute(UPLOAD_SESSION_ATTRIBUTE, uploadSession);
        }
    }

    /**
     * Prefers the bundle of a JSTL LocalizationContext found under strings[0], otherwise loads the
     * default bundle. Any bundle found becomes the defaults of the passed properties, and that
     * same object is returned. request.getSession() creates a session if none exists.
     */
    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties defaultProperties) {
        int flipped = toggle;
        Object ctx = Config.get(request, strings[0]);
        ResourceBundle bundle;
        if (ctx instanceof LocalizationContext) {
            bundle = ((LocalizationContext) ctx).getResourceBundle();
            if (flipped != 0) {
                bundle = loadDefaultResourceBundle(request.getSession().getServletContext(),
                        request.getLocale());
            }
        } else {
            bundle = loadDefaultResourceBundle(request.getSession().getServletContext(), request.getLocale());
        }

        if (bundle != null) {
            defaultProperties.setDefaults(new TaggedProperties(bundle));
        }
        if (AbstractEvent.flipped) {
            flipped++;
            toggle = flipped;

        }
        return defaultProperties;
    }

    public static void setLocalizationContext(ServletContext context, TaggedProperties props) {
        // Context-wide setting that uses the bundle alone, with no locale.
        LocalizationContext ctx = new LocalizationContext(props.asResourceBundle());
        Config.set(context, strings[0], ctx);
    }

    public static void setLocalizationContext(HttpServletRequest req, TaggedProperties props) {
        // Per-request setting that also records the request's locale.
        LocalizationContext ctx = new LocalizationContext(props.asResourceBundle(), req.getLocale());
        Config.set(req, strings[0], ctx);
    }

    /**
     * Captures the current URI, context path, servlet path, path info and query string, each only
     * when its attribute is unset. The values from the first forward therefore survive later ones;
     * null path info or query string values leave their attributes unset.
     */
    public static void setForwardRequestAttributes(HttpServletRequest request) {
        int flipped = toggle;
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (flipped != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;

        }
    }

    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
        if (request.getAttribute(name) == null) {
            request.setAttribute(name, value);
        }
    }

    /**
     * A request counts as an include or a forward when its request-URI attribute of that kind is
     * present.
     */
    public static boolean isIncludeRequest(HttpServletRequest request) {
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static boolean isForwardRequest(HttpServletRequest request) {
        return request.getAttribute(FORWARD_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        // Returns null when no application context has been stored under that key.
        return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    public static WebApplicationContext getWebAppContext(HttpServletRequest request) {
        return getWebAppContext(request.getSession().getServletContext());
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    /**
     * A non-null result is stored on the request; passing null removes any earlier result.
     */
    public static void setResponseResult(ResponseResult responseResult, HttpServletRequest request) {
        if (responseResult != null) {
            request.setAttribute(RESPONSE_RESULT_ATTRIBUTE, responseResult);
            if (toggle == 0) {
                return;

            }
        }
        request.removeAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    public static View deferResponseResult(View view, ResponseResult responseResult) {
        // Puts the result into the view's model under strings[2] and returns the same view so
        // calls can be chained.
        view.addObject(strings[2], responseResult);
        return view;
    }

    public static File getTempDirectory(ServletContext context) {
        return (File) context.getAttribute(TEMPDIR_CONTEXT_ATTRIBUTE);
    }

    /**
     * Returns the first cookie whose name matches exactly (case-sensitive), or null when there are
     * no cookies or no match; getCookies gives null when the request has none.
     */
    public static Cookie getCookie(String name, HttpServletRequest request) {
        int flipped = toggle;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
                if (flipped != 0) {
                    break;
                }
            }

        }
        return null;
    }

    public static String getCookieValue(String name, HttpServletRequest request, String defaultValue) {
        Cookie cookie = getCookie(name, request);
        // The default is used only when the cookie is absent; a present cookie with an empty value
        // still returns that value.
        return cookie != null ? cookie.getValue() : defaultValue;
    }

    /**
     * Reads the bundle base name from the context init parameter strings[0], returning null when
     * it is unset. It loads the bundle with the thread's context class loader and then builds a
     * resource path from the base name (dots to slashes), the resolved locale and the suffix
     * strings[1]. When the resource's last-modified time differs from the one stored on the
     * context, it rereads the file as a PropertyResourceBundle and stores the new time.
     */
    private static ResourceBundle loadDefaultResourceBundle(ServletContext servletContext, Locale locale) {
        ResourceBundle result = null;
        String basename = servletContext.getInitParameter(strings[0]);
        if (basename == null) return result;

        InputStream is = null;

        try {
            ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
            result = ResourceBundle.getBundle(basename, locale, ctxClassLoader);
            String suffix = result.getLocale().toString();
            StringBuilder sb = new StringBuilder();
            sb.append(basename.replace('.', '/')).append("");
            if (!"".equals(suffix)) {
                sb.append("").append(suffix);
            }
            sb.append(strings[1]);
            // Turning caches off makes the connection report the resource's current state rather
            // than a cached copy.
            URLConnection uc =  ctxClassLoader.getResource(sb.toString()).openConnection();
            uc.setUseCaches(false);
            Long lastModifiedTime = (Long) servletContext.getAttribute(DEFAULT_RESOURCE_LAST_MODIFIED);
            long currentTime = uc.getLastModified();
            // If the stored time is 1000 and the file now reports 1000, the getBundle result is
            // kept; if it reports 2000, the file is reread and 2000 is stored.
            if (lastModifiedTime == null || lastModifiedTime != currentTime) {
                is = uc.getInputStream();
                result = new PropertyResourceBundle(is);
                servletContext.setAttribute(DEFAULT_RESOURCE_LAST_MODIFIED, currentTime);
            }
        } catch (MissingResourceException | IOException ex) {
            // keep the bundle loaded so far
        } finally {
            // Runs on every path; is stays null when no reread happened.
            IOTools.close(is);
        }

        return result;
    }

    /**
     * The include and forward keys below are the request attributes tested and filled by
     * isIncludeRequest, isForwardRequest and setForwardRequestAttributes.
     */
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String FORWARD_PATH_INFO_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String TEMPDIR_CONTEXT_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String AUTHENTICATION_SESSION_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String WEB_SESSION_ATTRIBUTE = xorDecode(toXorChars(""));

    public static final String UPLOAD_SESSION_ATTRIBUTE = xorDecode(toXorChars(""));

    private static final String RESPONSE_RESULT_ATTRIBUTE = xorDecode(toXorChars(""));

    /**
     * Context attribute holding the last-modified time of the default bundle resource, as a Long.
     */
    private static final String DEFAULT_RESOURCE_LAST_MODIFIED = xorDecode(toXorChars(""));

    // shared flag used by the flow checks in this class and AbstractEvent
    public static int toggle = 0;

    /**
     * strings[0] serves both as the JSTL Config key and as the init parameter name; strings[1] is
     * the resource path suffix, and strings[2] is the view model key.
     */
    private static final String[] strings = {

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars(""))

    };

    private static char[] toXorChars(String str) {

        char[] result = str.toCharArray();
        if (result.length < 2) {

            result[0] ^= 0x40;

        }

        return result;

    }



    // decodes the XOR-obfuscated string constants
    private static String xorDecode(char[] chars) {

        int length;

        // Each char is XORed with the key picked by its index mod 5; indices 0 and 3 both use 23.
        for (int v = 0, limit = chars.length; v < (length = limit); v++) {

            char c = chars[v];

            switch (v % 5) {

                case 0:

                    c ^= 23;

                    break;

                case 1:

                    c ^= 69;

                    break;

                case 2:

                    c ^= 123;

                    break;

                case 3:

                    c ^= 23;

                    break;

                default:

                    c ^= 64;

            }

            chars[v] = c;

        }

        return new String(chars).intern();

    }

}
