/*
 * Marks a lapsed session with a browser cookie so that the following request can be flagged. When
 * a request names a session id the container no longer accepts, the response gets a cookie valued
 * "true". When a later request sends that cookie back, the cookie is deleted and the request
 * carries Boolean.TRUE under EXPIRED_SESSION_REQUEST_KEY. The chain continues in every case.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionTimeoutFilter extends OncePerRequestFilter {

    /**
     * Public name of the request attribute that doFilterInternal sets to Boolean.TRUE; it is built
     * once, when the class loads.
     */
    public static final String EXPIRED_SESSION_REQUEST_KEY = decodeString(encodeKey(""));
    private static final String COOKIE_NAME = "";
    private static final String COOKIE_PATH = "";

    public SessionTimeoutFilter() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        if (isSessionTimedOut(request)) {
            setSessionExpiredCookie(response);
        }
        if (isExpiredSessionRequest(request)) {
            clearSessionExpiredCookie(response);
            request.setAttribute(EXPIRED_SESSION_REQUEST_KEY, Boolean.TRUE);
        }
        filterChain.doFilter(request, response);
    }

    private boolean isSessionTimedOut(HttpServletRequest request) {
        // A request with no session id at all does not count as timed out; only an id that was
        // sent and is no longer valid does.
        return request.getRequestedSessionId() != null && !request.isRequestedSessionIdValid();
    }

    private boolean isExpiredSessionRequest(HttpServletRequest request) {
        Cookie cookie = WebTools.getCookie(COOKIE_NAME, request);
        // Boolean.valueOf is true only for "true" in any letter case, so a missing cookie or any
        // other value means no flag.
        return cookie == null ? false : Boolean.valueOf(cookie.getValue()).booleanValue();
    }

    private void setSessionExpiredCookie(HttpServletResponse response) {
        Cookie hack = new Cookie(COOKIE_NAME, Boolean.TRUE.toString());
        hack.setPath(COOKIE_PATH);
        response.addCookie(hack);
    }

    private void clearSessionExpiredCookie(HttpServletResponse response) {
        Cookie hack = new Cookie(COOKIE_NAME, null);
        hack.setPath(COOKIE_PATH);
        // A max age of 0, with the same name and path as setSessionExpiredCookie uses, tells the
        // browser to drop the cookie.
        hack.setMaxAge(0);
        response.addCookie(hack);
    }

    /**
     * For one-character input that character is XORed with 'C' before decoding; longer input
     * passes through as a new char array.
     */
    private static char[] encodeKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'C';
        }
        return chars;
    }

    // XORs each character with a key that cycles over five positions
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x9;
                    break;
                case 1:
                    key[i] ^= 0x21;
                    break;
                case 2:
                    key[i] ^= 0x51;
                    break;
                case 3:
                    key[i] ^= 0x68;
                    break;
                default:
                    key[i] ^= 0x43;
                    break;
            }
        }
        // The array is changed in place, e.g. index 7 uses 7 % 5 = 2 and so 0x51, and the
        // resulting string is interned.
        return new String(key).intern();
    }
}
