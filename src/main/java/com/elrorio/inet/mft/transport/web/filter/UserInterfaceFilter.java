/*
 * Chooses which user interface, HTML or APPLET, a request should use and records it on the request
 * under UI_KEY. init reads the name of the request parameter to consult. Each request then fetches
 * the current WebConfiguration through appContext and reads that parameter, or on a forward the
 * request attribute of that name. When the value is not understood, the first allowed interface is
 * used instead. The choice is stored only if the configuration allows it; otherwise any existing
 * UI_KEY attribute is removed before the chain continues.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class UserInterfaceFilter implements Filter {

    public static final String UI_KEY = decryptString(toKeyChars(""));

    /**
     * Indices in use: 0 is the init-parameter name, 1 the missing-context message, 2 the logger
     * name, 3 the prefix of the warning for an unrecognised value.
     */
    private static final String[] decodedStrings = {
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
    };

    private final Logger logger = Logger.getLogger(decodedStrings[2]);

    private EventContext appContext;
    private String parameterName;

    /**
     * Initialisation fails with ServletException when no WebApplicationContext is found, and
     * Assert.isValidString checks the configured parameter name.
     */
    public void init(FilterConfig config) throws ServletException {
        ServletContext servletContext = config.getServletContext();
        WebApplicationContext wac = WebTools.getWebAppContext(servletContext);
        if (wac == null) {
            throw new ServletException(decodedStrings[1]);
        }
        appContext = wac.getApplicationContext();
        parameterName = config.getInitParameter(decodedStrings[0]);
        Assert.isValidString(parameterName);
    }

    public void destroy() {
        appContext = null;
        parameterName = null;
    }

    /**
     * Resolution runs before the chain so later filters and servlets see UI_KEY; a failed
     * configuration request stops the request with a ServletException instead.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
        resolveUserInterface((HttpServletRequest) request);
        chain.doFilter(request, response);
    }

    private void resolveUserInterface(HttpServletRequest request)
            throws ServletException {

        try {
            // The configuration is fetched anew for each request rather than kept in the filter.
            WebConfiguration webConfiguration = getWebConfiguration();
            UserInterface requestedUI = getUserInterface(request,
                    getDefaultUserInterface(webConfiguration));

            if (allowedUserInterface(requestedUI, webConfiguration)) {
                request.setAttribute(UI_KEY, requestedUI);
            } else {
                request.removeAttribute(UI_KEY);
            }
        } catch (Request.RequestException e) {
            throw new ServletException(e);
        }
    }

    private UserInterface getUserInterface(HttpServletRequest request,
                                           UserInterface defaultValue) {

        // On a forward the value comes from the request attribute named parameterName; otherwise
        // it comes from the request parameter of that name.
        String uiAsString = WebTools.isForwardRequest(request) ? (String) request
                .getAttribute(parameterName) : request.getParameter(parameterName);
        try {
            return UserInterface.fromString(uiAsString);
        } catch (IllegalArgumentException ignore) {
            // Only a supplied value that fromString rejects is logged; a null it rejects falls
            // back to the default without a warning.
            if (uiAsString != null) {
                logger.warning(decodedStrings[3]
                        + uiAsString + "");
            }
            return defaultValue;
        }
    }

    private boolean allowedUserInterface(UserInterface requested,
                                         WebConfiguration webConfiguration)
            throws ServletException {

        // && binds tighter than ||, so HTML needs flag 1 and APPLET needs flag 2. Example: with
        // only 2 allowed, a request for HTML gives false || false and UI_KEY is removed; a null
        // choice never passes.
        return UserInterface.HTML == requested
                && webConfiguration.isUserInterfaceAllowed(1)
                || UserInterface.APPLET == requested
                && webConfiguration.isUserInterfaceAllowed(2);
    }

    private UserInterface getDefaultUserInterface(
            WebConfiguration webConfiguration) {

        // HTML is preferred when both are allowed; null results when neither is, and that null
        // then fails allowedUserInterface.
        if (webConfiguration.isUserInterfaceAllowed(1)) {
            return UserInterface.HTML;
        } else if (webConfiguration.isUserInterfaceAllowed(2)) {
            return UserInterface.APPLET;
        }

        return null;
    }

    private WebConfiguration getWebConfiguration()
            throws Request.RequestException {
        return appContext.post(new WebConfigurationRequest())
                .getConfiguration();
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) {
            // For one-character input that character is XORed with 'N' before decryption; longer
            // input passes through as a new char array.
            chars[0] ^= 'N';
        }
        return chars;
    }

    // XORs each character with a key that cycles over five positions
    private static String decryptString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x78;
                    break;
                case 1:
                    key[i] ^= 0x3e;
                    break;
                case 2:
                    key[i] ^= 0x32;
                    break;
                case 3:
                    key[i] ^= 0x5f;
                    break;
                default:
                    key[i] ^= 0x4e;
                    break;
            }
        }
        // The array is changed in place, e.g. index 8 uses 8 % 5 = 3 and so 0x5f, and the result
        // is interned.
        return new String(key).intern();
    }

}
