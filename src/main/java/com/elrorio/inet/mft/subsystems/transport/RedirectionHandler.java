/*
 * Turns each kind of redirection into a location string. Management and directory redirections map
 * to fixed table entries, and a custom redirection returns its own location. A password-reset
 * redirection builds a location from a table prefix and a URL-encoded query. That query holds a
 * value obtained by posting an AccountRequest4 on the event context and a target. The target is
 * the redirection's own target or, when that is not a valid string, the account's login
 * redirection, resolved back through this handler.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.AccountRequest4;
import com.elrorio.inet.vfs.CustomRedirection;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RedirectionHandler implements DirectoryRedirection.Handler, ManagementRedirection.Handler,
        CustomRedirection.Handler, ResetPasswordRedirection.Handler {

    private final EventContext eventContext;

    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public RedirectionHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public String handle(ManagementRedirection redirection) {
        return strings[4];
    }

    public String handle(DirectoryRedirection redirection) {
        return strings[0];
    }

    public String handle(CustomRedirection redirection) {
        return redirection.getLocation();
    }

    public String handle(ResetPasswordRedirection redirection) {

        // The map is a HashMap, so the order of parameters in the query follows its iteration
        // order, not the order of insertion.
        Map<String, String> params = new HashMap<String, String>();
        params.put("", postResetPassword(redirection));
        params.put(strings[2], resolveRedirection(redirection));

        return strings[3] + buildQueryString(params);
    }

    /**
     * A valid target is used as is. Otherwise the account's login redirection calls back into one
     * of this class's handle methods through accept, which recurses when that redirection is
     * itself a password reset.
     */
    private String resolveRedirection(ResetPasswordRedirection redirection) {
        if (StringTools.isValidString(redirection.getTarget()))
            return redirection.getTarget();

        return redirection.getAccount().getLoginRedirection().accept(this);
    }

    /**
     * A RequestException is caught and an empty string is returned, so the redirect location is
     * still built when the request fails.
     */
    private String postResetPassword(ResetPasswordRedirection redirection) {
        try {
            return eventContext.post(new AccountRequest4(redirection.getAccount())).getValue();
        } catch (Request.RequestException x) {
            return "";
        }
    }

    /**
     * Each entry is written as its encoded key, a literal and its encoded value. A second literal
     * is added between entries only while it.hasNext() is true, so nothing follows the last entry.
     */
    private String buildQueryString(Map<String, String> params) {

        StringBuilder query = new StringBuilder();

        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            query.append(encodeParam(entry.getKey()));
            query.append("");
            query.append(encodeParam(entry.getValue()));
            if (it.hasNext())
                query.append("");
        }

        return query.toString();
    }

    /**
     * Encodes with the charset named by a table entry. If the JVM does not support that charset,
     * the parameter is returned unencoded.
     */
    private String encodeParam(String param) {

        try {
            return URLEncoder.encode(param, strings[1]);
        } catch (UnsupportedEncodingException x) {
            return param;
        }

    }

    // Decoding of the encoded string table
    private static char[] toChars(String s) {
        // Only strings shorter than two characters are altered, by XORing the first character with
        // a fixed mask.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * Applies a five-key XOR cycle indexed by position modulo 5; for example, position 8 gives 8 %
     * 5 = 3 and key 50. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
