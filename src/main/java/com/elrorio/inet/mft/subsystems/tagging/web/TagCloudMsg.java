/*
 * Carries one tag cloud request. It reads the tag text from a request parameter, reports a name
 * and a parameter summary, and dispatches itself to a TagCloudMsgHandler through accept. paramKeys
 * holds the parameter name, the summary prefix and the message name.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class TagCloudMsg extends WebMsg {

    private static final String[] paramKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public TagCloudMsg(RequestContext rqCtx, ResponseContext rsCtx) {
        super(rqCtx, rsCtx);
    }

    @Override
    public String getName() {
        return paramKeys[2];
    }

    @Override
    public String getParametersString() {
        // The summary is the prefix at index 1 followed by the raw tag text.
        return paramKeys[1] + getTags();
    }

    public String getTags() {
        // A missing parameter yields an empty string instead of null, so TagCloudHandler can join
        // it directly.
        return requestContext.getParameter(paramKeys[0], "");
    }

    /**
     * The cast assumes the handler implements TagCloudMsgHandler, as TagCloudHandler does; any
     * other handler raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TagCloudMsgHandler)eventHandler).handleTagCloud(this);
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) c[0] ^= 0x46;
        return c;
    }

    private static String decodeString(char[] s) {
        // Each character is XORed in place with a key chosen by its position mod 5.
        for (int i = 0, n = s.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: k = 0x77; break;
                case 1: k = 0x6a; break;
                case 2: k = 0x7a; break;
                case 3: k = 0x0d; break;
                default: k = 0x46;
            }
            s[i] ^= k;
        }

        return new String(s).intern();
    }

}
