/*
 * Carries one tag update request. It reads the path, tag text and hash from request parameters,
 * builds a summary by formatting path and tags into a pattern, and dispatches itself to a
 * TagUpdateMsgHandler. In paramKeys, index 0 is the summary pattern, 1 the name, 2 the tags
 * parameter, 3 the path parameter and 4 the hash parameter.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class TagUpdateMsg extends WebMsg {

    private static final String[] paramKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public TagUpdateMsg(RequestContext rqCtx, ResponseContext rsCtx) {
        super(rqCtx, rsCtx);
    }

    @Override
    public String getName() {
        return paramKeys[1];
    }

    @Override
    public String getParametersString() {
        // The pattern receives two arguments, path first, then tags.
        return String.format(paramKeys[0], getPath(), getTags());
    }

    public String getTags() {
        // Missing tags default to an empty string, so split always gets non-null text.
        return requestContext.getParameter(paramKeys[2], "");
    }

    public String getPath() {
        return requestContext.getParameter(paramKeys[3]);
    }

    public String getHash() {
        // Null is passed explicitly as the default, so a missing hash stays null and isTagUpdate
        // treats the request as not an update.
        return requestContext.getParameter(paramKeys[4], null);
    }

    /**
     * The cast assumes the handler implements TagUpdateMsgHandler, as TagUpdateHandler does; any
     * other handler raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TagUpdateMsgHandler)eventHandler).handleTagUpdate(this);
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x6c;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        // Each character is XORed in place with a key chosen by its position mod 5.
        for (int i = 0, n = s.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: k = 0x59; break;
                case 1: k = 0x1c; break;
                case 2: k = 0x26; break;
                case 3: k = 0x3c; break;
                default: k = 0x6c;
            }
            s[i] ^= k;
        }

        return new String(s).intern();
    }

}
