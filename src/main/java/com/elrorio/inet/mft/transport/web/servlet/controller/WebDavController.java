/*
 * Handles WebDAV traffic by wrapping each servlet request in a WebDavRequest bound to the
 * application's event context and firing it. The request is logged first. A request missing its
 * login, password or domain gets a 401 with a header built from the constants, and is not fired.
 * Any Throwable from firing is logged at WARNING and answered with 501.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    /**
     * This instance field is set after class initialisation finishes, so strings is already filled
     * when strings[4] is read, even though strings is declared later.
     */
    private final Logger logger = Logger.getLogger(WebDavController.strings[4]);
    /**
     * Indices 1 and 0 are the header name and value sent with 401, 2 is the failure log message, 3
     * names the system property appended after each logged parameter, and 4 is the logger name.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Overrides service itself, so every HTTP method takes this path instead of HttpServlet's
     * per-method dispatch.
     */
    protected void service(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        logHttpRequest(req);

        EventContext appContext = WebTools.getWebAppContext(getServletContext()).getApplicationContext();
        WebDavRequest webDavRequest = new WebDavRequest(appContext, req, resp);
        // Checked before firing, so a request without all three credentials never reaches the
        // application context.
        if (emptyCredentials(webDavRequest)) {
            sendUnauthorized(resp);
            return;
        }
        try {
            webDavRequest.fire();
        } catch (Throwable t) {
            final String msg = strings[2];
            logger.log(Level.WARNING, msg, t);
            resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        }
    }

    /**
     * Only null counts as missing, so empty or blank values pass this check.
     */
    private boolean emptyCredentials(WebDavRequest request) {
        return request.getLogin() == null
                || request.getPassword() == null
                || request.getDomain() == null;
    }

    private void sendUnauthorized(HttpServletResponse response) throws IOException {
        response.setHeader(strings[1], strings[0]);
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private void logHttpRequest(HttpServletRequest req) {
        int eventSwitch = AbstractController.flowState;
        // Returns early unless FINER is enabled. Otherwise it appends each parameter value after
        // its key and the request's toString, then logs the whole dump once.
        if (!logger.isLoggable(Level.FINER)) return;
        final String nl = System.getProperty(strings[3]);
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
        // Only an array shorter than two chars has its first char XORed with 0x70; longer arrays
        // are returned unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-byte XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            // The key cycles through 115, 94, 45, 84 and 112 by position modulo 5, so chars 2 and
            // 7 both use 45. The decoded text is interned.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
