/*
 * Serves each web request by wrapping it in a WebRequest bound to the application's event context
 * and firing it. If firing throws, it renders a LoginView instead. Before that render,
 * renderLoginView picks error keys on the shared ResponseResult from three checks: an
 * expired-session request attribute, whether the request is a POST, and whether the posted domain
 * resolves through a DomainRequest3 posted to the application context. String constants come from
 * decodeString at class initialisation, so strings is filled before the constructor reads
 * strings[8] as the logger name.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * Name of the request parameter that renderLoginView reads to get the domain the user
     * submitted.
     */
    private static final String PARAM_DOMAIN = decodeString(decodeChars(""));
    private static final String[] strings;

    static {
        String[] decoded = new String[13];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        decoded[6] = decodeString(decodeChars(""));
        decoded[7] = decodeString(decodeChars(""));
        decoded[8] = decodeString(decodeChars(""));
        decoded[9] = decodeString(decodeChars(""));
        decoded[10] = decodeString(decodeChars(""));
        decoded[11] = decodeString(decodeChars(""));
        decoded[12] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public FrontController() {
        super(Logger.getLogger(strings[8]));
    }

    /**
     * Always throws UnsupportedOperationException, because this class does its work in doService.
     */
    public View handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Caching is disabled and the request is logged before firing, so both happen even when firing
     * fails. A HandleException is logged at FINE and any other Throwable at INFO with its stack
     * trace. Both paths render the login page, so exceptions from fire() never reach the servlet
     * container, but exceptions from renderLoginView do.
     */
    @Override
    protected void doService(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        applyCacheSeconds(resp, 0);
        logHttpRequest(req);

        EventContext appContext = WebTools.getWebAppContext(getServletContext()).getApplicationContext();
        WebRequest fcr = new WebRequest(appContext, req, resp);

        try {
            fcr.fire();
        } catch (HandleException e) {
            logRequestNotHandled();
            renderLoginView(fcr);
        } catch (Throwable t) {
            logError(t);
            renderLoginView(fcr);
        }
    }

    /**
     * The expired-session key is set first. For a POST with a null or unresolvable domain, the key
     * is strings[7] when StringTools.isValidString accepts the domain and strings[5] when it does
     * not. For a POST whose domain resolves, the key is strings[4] with the service name as its
     * argument. For example, a POST with a non-null domain whose lookup throws gets strings[7] if
     * that domain passes isValidString. A fresh LoginView is then initialised from the request and
     * response contexts and rendered.
     */
    private void renderLoginView(WebRequest fcr) throws IOException, ServletException {
        ResponseContext responseContext = fcr.getResponseContext();
        ResponseResult result = responseContext.getResult();

        String domainName = fcr.getRequest().getParameter(PARAM_DOMAIN);

        if (isExpiredSessionRequest(fcr)) {
            result.setErrorKey(strings[6]);
        }

        if (isPostMethod(fcr.getRequest())) {

            if (isBadDomain(domainName)) {
                result.setErrorKey(StringTools.isValidString(domainName) ? strings[7] : strings[5]);

                if (flowState != 0) {
                    result.setErrorKey(strings[4], getServiceName(fcr));
                }
            } else {
                result.setErrorKey(strings[4], getServiceName(fcr));
            }
        }

        LoginView view = new LoginView();
        view.initView(fcr.getRequestContext(), responseContext);
        view.render(fcr.getRequest(), fcr.getResponse());
    }

    /**
     * True only when the request attribute named by strings[3] is Boolean.TRUE. A missing
     * attribute or any other value gives false.
     */
    private boolean isExpiredSessionRequest(WebRequest fcr) {
        return Boolean.TRUE.equals(fcr.getRequest().getAttribute(strings[3]));
    }

    /**
     * A domain is bad when it is null, or when posting the DomainRequest3 or calling getDomain on
     * the reply throws any Exception. The domain returned by a successful lookup is discarded.
     */
    private boolean isBadDomain(String domainName) {
        if (domainName == null) {
            return true;
        }

        try {
            getApplicationContext().post(new DomainRequest3(domainName)).getDomain();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Chooses one of four names from two flags: applet interface or not, and HTTP scheme or not.
     * For example, an applet over HTTP gives strings[12], and a non-applet request not over HTTP
     * gives strings[10].
     */
    private String getServiceName(WebRequest fcr) {
        if (UserInterface.APPLET == fcr.getRequestContext().getUserInterface()) {
            return fcr.isHttpScheme() ? strings[12] : strings[9];
        }

        return fcr.isHttpScheme() ? strings[11] : strings[10];
    }

    private void logRequestNotHandled() {
        logger.log(Level.FINE, strings[0]);
    }

    private void logError(Throwable t) {
        logger.log(Level.INFO, strings[2], t);
    }

    /**
     * Returns early unless FINER is enabled, so the parameter map is only walked when the dump
     * will be logged. The dump starts with the request's toString, then appends each parameter
     * value after its key, followed by the system property named by strings[1].
     */
    private void logHttpRequest(HttpServletRequest req) {
        int eventSwitch = AbstractController.flowState;
        if (!logger.isLoggable(Level.FINER)) return;

        final String nl = System.getProperty(strings[1]);
        final StringBuilder sb = new StringBuilder(req.toString());
        final Set<Map.Entry<String, String[]>> entries = req.getParameterMap().entrySet();

        for (Map.Entry<String, String[]> entry : entries) {
            String key = entry.getKey();
            for (String value : entry.getValue()) {
                sb.append(key).append("").append(value).append(nl);
                if (eventSwitch != 0) {
                    break;
                }
            }
            if (eventSwitch != 0) {
                break;
            }
        }

        logger.log(Level.FINER, sb.toString());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only an array shorter than two chars has its first char XORed with 0x41; longer arrays
        // pass through unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-byte XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            // The key is chosen by position modulo 5, so chars 0, 5 and 10 use 89 and chars 4 and
            // 9 use 65. The result is interned, so equal constants share one instance.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
