/*
 * Sends a byte array as the whole HTTP response body, with a content type and one header taken
 * from its message table and a short-lived cookie that echoes a request parameter. The constructor
 * captures the bytes; render resets the response, sets headers and cookie, writes the body, and
 * falls back to a bare 500 status if writing fails.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class KeystoreDownloadView extends AbstractView {

    /**
     * Rejects null content up front, so render can rely on content.length.
     */
    protected KeystoreDownloadView(byte[] content) {
        Assert.notNull(content);

        this.content = content;
        setContentType(messages[3]);
    }

    public final void render(HttpServletRequest request, HttpServletResponse response) {
        // Reset drops headers and buffered output set earlier by other code, so the response
        // carries only what this view adds.
        response.reset();
        response.setContentType(getContentType());
        response.setHeader(messages[2], messages[0]);

        addCookie(request, response);

        OutputStream os = null;
        try {
            os = response.getOutputStream();
            os.write(content);

            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength(content.length);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[1], e);

            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Uses the request parameter that has the cookie's own name as the cookie value; a max age of
     * 30 tells the browser to keep it for 30 seconds.
     */
    private void addCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie cookie = new Cookie(cookieName, request.getParameter(cookieName));
        cookie.setMaxAge(cookieMaxAge);
        response.addCookie(cookie);
    }

    private static final String downloadName;
    private static final String cookieName;
    private static final String[] messages;

    private static final int cookieMaxAge = 30;

    private final byte[] content;

    // Strings are stored masked and unmasked when the class is loaded.
    static {
        String[] strings = new String[4];
        downloadName = unmask(toChars(""));
        cookieName = unmask(toChars(""));
        strings[0] = unmask(toChars(""));
        strings[1] = unmask(toChars(""));
        strings[2] = unmask(toChars(""));
        strings[3] = unmask(toChars(""));
        messages = strings;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its index modulo five and interns the result,
     * the same routine as in the handler class but with its own keys.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
