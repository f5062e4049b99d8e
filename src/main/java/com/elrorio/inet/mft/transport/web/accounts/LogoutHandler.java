/*
 * Handles logout in two phases. A ResultEvent registers the handler on the connection context by
 * storing LogoutMsg under an attribute and binding this object for LogoutMsg. When a LogoutMsg
 * arrives, the handler works out the redirect URL, invalidates the HTTP session, renders a
 * redirect and marks the message handled. The URL is the theme path when the request carries a
 * branding theme, otherwise a connection context attribute, and otherwise DEFAULT_URL.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.ThemeRequestMatcher;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.filter.UrlBrandingFilter;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

import javax.servlet.http.HttpSession;

public class LogoutHandler implements DataEventHandler, LogoutMsg.Handler {

    /**
     * Fallback used when neither the theme path nor the context attribute gives a valid string.
     */
    private static final String DEFAULT_URL = "";
    private static final String[] encodedStrings;

    //
    // DataEventHandler
    //

    public void handle(ResultEvent resultEvent) {
        // The payload is the connection context that later receives LogoutMsg events.
        ConnectionContext2 context = resultEvent.getPayload();
        context.setAttribute(encodedStrings[0], LogoutMsg.class);
        context.bind(LogoutMsg.class, this);
    }

    //
    // Handler
    //

    public void handle(LogoutMsg logoutMsg) {
        // The URL is worked out before the session is invalidated, and setHandled is called only
        // after the redirect has been rendered.
        String url = getRedirectUrl(logoutMsg);
        closeHttpSession(logoutMsg);
        new RedirectView(url).render(logoutMsg.getRequest(), logoutMsg.getResponse());
        logoutMsg.setHandled();
    }

    private String getRedirectUrl(LogoutMsg msg) {
        WebTheme theme = UrlBrandingFilter.getTheme(msg.getRequest());
        // The theme path is encoded together with the domain name; without a theme, the URL comes
        // from a connection context attribute.
        String url = theme != null 
                ? new ThemeRequestMatcher().encodeThemePath(msg.getDomain().getName(), theme)
                : (String) msg.getConnectionContext().getAttribute(encodedStrings[1]);
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    private void closeHttpSession(WebMsg msg) {
        // getSession(false) returns null instead of creating a session just to invalidate it.
        HttpSession session = msg.getRequest().getSession(false);
        if (session != null) {
         session.invalidate();
        }
    }

    private static char[] toXorChars(final String encodedString) {
        final char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each character with one of five position-cycled keys and interns the result.
     */
    private static String decodeToString(char[] xorChars) {
        final int encodedLength = xorChars.length;
        for (int step = 0; step < encodedLength; step++) {
            xorChars[step] ^= step % 5 == 0 ? 101 :
                    step % 5 == 1 ? 107 :
                            step % 5 == 2 ? 110 :
                                    step % 5 == 3 ? 5 :
                                            7;
        }
        return new String(xorChars).intern();
    }

    static {
        // Both attribute keys are set at class load.
        encodedStrings = new String[2];

        encodedStrings[0] = decodeToString(toXorChars(""));

        encodedStrings[1] = decodeToString(toXorChars(""));
    }
}
