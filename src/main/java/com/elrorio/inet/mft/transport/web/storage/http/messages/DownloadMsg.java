/*
 * Defines a WebHttpMsg subtype with a path fallback: when the inherited getPath yields null, the
 * path is taken from the request URL through a UrlPathHelper, URL-decoded and cut to the text
 * after the last occurrence of a literal. Three constants built at class load hold the name, the
 * parameter-string prefix and the charset name given to URLDecoder. getParametersString calls the
 * overriding getPath, so it sees the fallback path too.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    /**
     * Index 0 is the name, index 1 the parameter-string prefix, and index 2 the charset name
     * passed to URLDecoder.decode.
     */
    private static final String[] labels;

    static {
        labels = new String[3];
        labels[0] = decodeString(xorChars(""));
        labels[1] = decodeString(xorChars(""));
        labels[2] = decodeString(xorChars(""));
    }

    /**
     * Created per instance from the request in the constructor and used only by lookupPath.
     */
    private UrlPathHelper pathHelper;

    public DownloadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
        pathHelper = new UrlPathHelper(requestContext.getRequest());
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getPath() {
        String result = super.getPath();
        // The superclass value wins whenever it is non-null; the URL lookup runs only as a
        // fallback and is repeated on each call.
        return result != null ? result : lookupPath();
    }

    @Override
    public String getParametersString() {
        return labels[1] + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private String lookupPath() {
        try {
            // labels[2] names the charset; an unsupported charset raises
            // UnsupportedEncodingException, which is caught below.
            String path = URLDecoder.decode(pathHelper.lookupPathForRequest(), labels[2]);
            // lastIndexOf returns -1 when the literal is absent, so adding 1 gives 0 and the whole
            // decoded path is kept; if the last match starts at index 4, the substring starts at
            // 5.
            return path.substring(path.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            // Returning null here makes getPath return null and the parameter string end in
            // "null".
            return null;
        }
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x5d here before the position key is applied.
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 8 gives 8 % 5 = 3 and key 91.
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(DownloadMsg message);

    }

}
