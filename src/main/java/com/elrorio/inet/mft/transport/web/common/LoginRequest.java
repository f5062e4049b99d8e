/*
 * Wraps one web login submission. It takes the request and response contexts from a WebRequest and
 * reads the domain, login, password, UI type and return URL through RequestContext.getParameter,
 * so values set with setParameter on that context win over the HTTP parameters. The parameter
 * names are static constants built when the class loads, using the two private helpers at the end.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * User request to login.
 */
public class LoginRequest {

    private static final String DOMAIN_PARAM = decodeString(xorToChars(""));
    private static final String LOGIN_PARAM = decodeString(xorToChars(""));
    private static final String PASSWORD_PARAM = decodeString(xorToChars(""));
    private static final String UI_PARAM = decodeString(xorToChars(""));
    private static final String APPLET_UI = decodeString(xorToChars(""));
    private static final String URL_PARAM = decodeString(xorToChars(""));

    private final RequestContext requestContext;
    private final ResponseContext responseContext;

    /**
     * Keeps the contexts the WebRequest returns at construction time, and every getter below reads
     * only these two references.
     */
    public LoginRequest(WebRequest request) {
        requestContext = request.getRequestContext();
        responseContext = request.getResponseContext();
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    public String getDomain() {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * Unlike the other getters, a missing password parameter gives an empty string instead of
     * null, so callers can pass it on without a null check.
     */
    public String getPassword() {
        String parameter = requestContext.getParameter(PASSWORD_PARAM);
        return parameter != null ? parameter : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * Calling equals on the constant makes a missing UI parameter give false rather than throwing.
     */
    public boolean isAppletUi() {
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * Returns the characters of its argument unchanged, except that a one-character input has that
     * character XORed with 18 first.
     */
    private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 18);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decodeString(char[] encoded) {

        // Each position i is XORed with a key chosen by i % 5: positions 0 to 3 use 101, 29, 20
        // and 62, and position 4 keeps the default 18, so index 7 gives 7 % 5 = 2 and key 20.
        for (int i = 0; i < encoded.length; i++) {
            int key = 18;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 62;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }

        // Interning makes every constant built this way share one canonical String instance.
        return new String(encoded).intern();
    }
}
