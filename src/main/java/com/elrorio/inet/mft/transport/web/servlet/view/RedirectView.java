/*
 * Sends the client to a url built from the view's url and model. render optionally prefixes the
 * request's context path. exposeModelAsQueryString then appends model entries as url-encoded query
 * parameters, keeping any fragment at the end. sendRedirect issues the redirect either through the
 * container's sendRedirect or as a 303 status with a header. Deferred model entries are also
 * handed to deferModelValue, and AbstractView.flag changes how many entries are written and which
 * redirect steps run.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    /**
     * When true, redirects go through HttpServletResponse.sendRedirect; when false, only the 303
     * status and header path in sendRedirect is used.
     */
    private boolean http10Compatible = true;
    
    /**
     * keys[0] is the header name set on 303 redirects, and keys[1] is the charset name passed to
     * URLEncoder.
     */
    private static final String[] keys = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    public RedirectView(String url) {
        this(url, true);
    }
    
    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    
    public void render(HttpServletRequest req, HttpServletResponse res) {
        StringBuffer target = new StringBuffer();
        // Only when the url starts with the class's prefix is the context path from UrlPathHelper
        // put in front of it.
        if (getUrl().startsWith("")) {
            UrlPathHelper helper = new UrlPathHelper(req);
            target.append(helper.getContextPath());
        }
        target.append(getUrl());
        try {
            exposeModelAsQueryString(target, req);
            sendRedirect(res, target.toString(), http10Compatible);
        } catch (IOException e) {
            // IOException from the redirect is rethrown unchecked, since render declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private void exposeModelAsQueryString(StringBuffer target, HttpServletRequest request) throws UnsupportedEncodingException {
        // Read once so the whole loop follows a single value of the flag.
        int flag = AbstractView.flag;
        StringBuffer anchor = new StringBuffer("");
        // Any fragment, from the marker found here to the end, is cut out and kept in anchor, then
        // appended after the parameters so they land before it.
        int hashIndex = target.indexOf("");
        if (hashIndex != -1) {
            anchor.append(target.substring(hashIndex));
            target.delete(hashIndex, target.length());
        }
        // first is true when the search for the query marker finds nothing; the first written
        // parameter then opens with '?' and the rest use '&'.
        boolean first = target.indexOf("") == -1;
        Map model = getModel();
        for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            // Deferred entries go to deferModelValue with the request; with flag 0 they are left
            // out of the query string, otherwise they are also written.
            if (isDeferredValue(key)) {
                deferModelValue(key, value, request);
                if (flag == 0) {
                    continue;
                }
            }
            // Example with first true, flag 0 and a model iterating a=1 then b=null: the url gains
            // ?a=1&b=, since a null value gives an empty value.
            if (first) {
                target.append('?');
                first = false;
                if (flag != 0) {
                    target.append('&');
                }
            } else {
                target.append('&');
            }
            target.append(encode(key));
            target.append('=');
            target.append(value != null ? encode(value.toString()) : "");
            // With a nonzero flag the loop stops after the first written entry, and if first was
            // true that entry follows '?&'.
            if (flag != 0) {
                break;
            }
        }

        // The fragment cut off earlier goes back on the end, after every parameter.
        target.append(anchor);
    }

    private String encode(String input) {
        try {
            // Falls back to the raw input when the charset named by keys[1] is unsupported, so
            // that value goes out unencoded.
            return URLEncoder.encode(input, keys[1]);
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    private void sendRedirect(HttpServletResponse response, String targetUrl, boolean http10Compatible) throws IOException {
        if (http10Compatible) {
            // encodeRedirectURL lets the container add session data to the url if needed; with
            // flag 0 this is the whole redirect.
            response.sendRedirect(response.encodeRedirectURL(targetUrl));
            if (AbstractView.flag == 0) {
                return;
            }
        }
        // Reached when not http10Compatible, or after sendRedirect when the flag is nonzero; sets
        // 303 and puts the encoded url in the header named keys[0].
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader(keys[0], response.encodeRedirectURL(targetUrl));
    }

    // Decodes an obfuscated string constant
    private static char[] toCharBuffer(String input) {
	    char[] array = input.toCharArray();
	    if (array.length < 2) {
		    array[0] = (char)(array[0] ^ 0x68);
	    }
	    return array;
    }

    private static String decodeString(char[] array) {
	    for(int i = 0, length = array.length; i < length; i++) {
		    int key;
		    switch (i % 5) {
		    case 0:
			    key = 33;
			    break;
		    case 1:
			    key = 15;
			    break;
		    case 2:
			    key = 7;
			    break;
		    case 3:
			    key = 73;
			    break;
		    default:
			    key = 104;
			    break;
		    }
		    array[i] = (char)(array[i] ^ key);
	    }
	    return new String(array).intern();
    }
}
