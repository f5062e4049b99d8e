/*
 * Wraps one servlet request/response pair as an event that is dispatched to attached handlers,
 * each of which must implement the nested Handler interface. The constructor builds a
 * RequestContext and a ResponseContext over the pair, and both are kept for the event's lifetime.
 * The login-form accessors read values through getParameterValue, which prefers request attributes
 * on forwarded requests and otherwise falls back to the request context's parameters. fire runs
 * every handler and then calls assertHandled, returning the same instance so a caller can go
 * straight on to getResponseResult.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends AbstractEvent {

    /**
     * These parameter-name and scheme constants are produced once, at class load, by passing each
     * literal through encodeKey and then decodeString.
     */
    private static final String SCHEME_HTTP = decodeString(encodeKey(""));

    private static final String CONTINUE_PARAM = decodeString(encodeKey(""));

    private static final String PASSWORD_PARAM = decodeString(encodeKey(""));

    private static final String LOGIN_PARAM = decodeString(encodeKey(""));

    private static final String DOMAIN_PARAM = decodeString(encodeKey(""));

    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);

        // Neither argument may be null. Each context is built right after its field is assigned,
        // so it wraps the same object the getters return.
        Assert.notNull(request);
        this.request = request;
        requestContext = new RequestContext(this.request);

        Assert.notNull(response);
        this.response = response;
        responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * An explicit domain parameter takes precedence. Otherwise the domain comes from the request's
     * AuthToken, and the result is null when there is neither.
     */
    public String getDomain() {
        String domain = getParameterValue(DOMAIN_PARAM);
        if (domain != null)
            return domain;

        AuthToken authToken = requestContext.getAuthentication();
        return authToken != null ? authToken.domain : null;
    }

    public String getLogin() {
        return getParameterValue(LOGIN_PARAM);
    }

    /**
     * Never returns null: a missing password becomes the empty string. getLogin and
     * getContinuePath, by contrast, return null when the value is absent.
     */
    public String getPassword() {
        String password = getParameterValue(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getContinuePath() {
        return getParameterValue(CONTINUE_PARAM);
    }

    /**
     * The comparison ignores case, so the scheme matches whatever capitalisation the container
     * reports.
     */
    public boolean isHttpScheme() {
        return SCHEME_HTTP.equalsIgnoreCase(request.getScheme());
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * assertHandled is called only after iterateHandlers has given every handler its turn, so the
     * check sees the combined effect of all of them.
     */
    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();

        return this;
    }

    /**
     * The cast means any handler attached for this event type must implement WebRequest.Handler;
     * any other handler throws ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * On a forwarded request, a non-null attribute set by the forwarding code overrides the
     * request parameter of the same name. A null attribute falls through to the parameter. An
     * attribute that is not a String throws ClassCastException.
     */
    private String getParameterValue(String name) {
        String result = null;

        if (WebTools.isForwardRequest(request)) {
            result = (String) request.getAttribute(name);
            if (result != null)
                return result;
        }

        return requestContext.getParameter(name);
    }

    // Decodes an obfuscated string constant.
    private static char[] encodeKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x5d;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, so the pattern
     * repeats every five chars. The result is interned, so equal constants share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Handlers receive the event itself and can use its response context and setHandled.
     */
    public interface Handler extends EventHandler {
        void handle(WebRequest request);

    }

}
