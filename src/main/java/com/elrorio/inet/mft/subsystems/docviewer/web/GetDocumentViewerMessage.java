/*
 * A web message asking for the document viewer page of a file named by one request parameter. It
 * overrides WebMsg's name and parameter description and routes itself to a
 * GetDocumentViewerMessage.Handler through accept. It also holds the public breakOnFirst flag that
 * other classes in this package read.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

/**
 * Message for requesting document view by filename.
 */
public class GetDocumentViewerMessage extends WebMsg {

    private static final String FILENAME_PARAM = decode(toChars(""));
    /**
     * Mutable static that is false by default. DocumentValidator.validate, the viewer handler and
     * Registry.clear read it. With false, validation returns after the first matching check and
     * clear deletes every stored file.
     */
    public static boolean breakOnFirst = (false);
    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
    };

    public GetDocumentViewerMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // A missing file name is appended as the text "null" after the prefix.
        return strings[1] + getFilename();
    }

    public String getFilename() {
        // Returns the raw parameter; resolving it and checking it are left to DocumentValidator.
        return requestContext.getParameter(FILENAME_PARAM);
    }

    /**
     * The cast requires a handler implementing GetDocumentViewerMessage.Handler; any other handler
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        public void handle(GetDocumentViewerMessage message);
    }

    /**
     * Returns the characters, with an extra XOR on the first one when there are fewer than two.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x61;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // Applies a XOR key that cycles every five characters, then interns the string.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 97;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
