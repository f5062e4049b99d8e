/*
 * An event that carries one WebDAV servlet request and response to registered handlers, and parses
 * credentials from a request header when it is constructed. fire runs the handlers through
 * AbstractEvent and then calls assertHandled. Each handler is cast to the nested Handler interface
 * before it is called. Domain, login and password stay null when the header is missing or blank,
 * or when its decoded text has no colon.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavRequest extends AbstractEvent {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private String domain;
    private String login;
    private String password;

    /**
     * Index 1 names the header read for credentials; index 0 is passed as the second argument to
     * StringTools.decode.
     */
    private static final String[] literals = {
            decodeString(xorToChars("")),
            decodeString(xorToChars(""))
    };

    /**
     * Only the response goes through Assert.notNull, but the request is read at once for its
     * header, so it must be non-null as well.
     */
    public WebDavRequest(EventContext ctx, HttpServletRequest request, HttpServletResponse response) {
        super(ctx);

        this.request = request;
        Assert.notNull(response);

        this.response = response;
        parseCredentials(request.getHeader(literals[1]));
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this, so the getters can be chained straight after dispatch.
     */
    public WebDavRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A registered handler that does not implement Handler causes a ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Skips everything up to the first space (the whole value when there is none, since indexOf
     * gives -1), Base64-decodes the rest and splits it at the first colon into user and secret.
     * With WebMsg.enabled false: user bob@sales with secret pw gives login bob and domain sales.
     * User bob with secret pw:sales gives login bob, password pw and domain sales. Otherwise login
     * and password are set and domain stays null.
     */
    private void parseCredentials(String credentials) {
        boolean enabled = WebMsg.enabled;

        label72:
        {
            if (credentials != null) {
                if (credentials.trim().length() == 0) {
                    break label72;
                }

                String userPass = StringTools.decode(Base64Format.parseData(credentials.substring(credentials.indexOf(" ") + 1)), literals[0]);
                int colonIndex = userPass.indexOf(':');
                if (colonIndex != -1) {
                    String user = userPass.substring(0, colonIndex);
                    String secret = userPass.substring(colonIndex + 1);
                    int atIndex = user.indexOf('@');
                    if (atIndex != -1) {
                        login = user.substring(0, atIndex);
                        domain = user.substring(atIndex + 1);
                        password = secret;
                        if (!enabled) {
                            break label72;
                        }
                    }

                    int domainIndex = secret.indexOf(':');
                    if (domainIndex != -1) {
                        login = user;
                        password = secret.substring(0, domainIndex);
                        domain = secret.substring(domainIndex + 1);
                        if (!enabled) {
                            break label72;
                        }
                    }

                    login = user;
                    password = secret;
                    break label72;
                }
            }

        }

    }

    /**
     * Returns the characters of its argument unchanged, except that a one-character input has that
     * character XORed with 106 first.
     */
    private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 106);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decodeString(char[] encoded) {

        // The key repeats every five positions: 41, 105, 94 and 91 for i % 5 of 0 to 3, and the
        // default 106 at 4, so index 6 uses 105.
        for (int i = 0; i < encoded.length; i++) {
            int key = 106;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 91;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }

        return new String(encoded).intern();
    }

    public static interface Handler extends EventHandler {

        public void handle(WebDavRequest request);
    }
}
