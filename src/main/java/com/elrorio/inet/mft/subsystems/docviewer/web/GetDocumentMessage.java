/*
 * A web message asking for an already converted document by a logical name read from one request
 * parameter. It overrides WebMsg's name and parameter description, and accept casts the given
 * handler to the nested Handler interface before passing itself in.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

/**
 * Message for requesting a document from server side by its logical name.
 */
public class GetDocumentMessage extends WebMsg {

    private static final String ID_PARAM = decode(toChars(""));
    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
    };

    public GetDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // A missing logical name is appended as the text "null" by string concatenation.
        return strings[1] + getLogicalName();
    }

    public String getLogicalName() {
        // The value is passed through unchanged; DocumentValidator rejects values that fail
        // StringTools.isValidString.
        return requestContext.getParameter(ID_PARAM);
    }

    /**
     * A handler that does not implement GetDocumentMessage.Handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        public void handle(GetDocumentMessage message);
    }

    /**
     * Returns the characters; a string shorter than two characters gets its first character XORed
     * with a fixed mask.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x14;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // Each character is XORed with a key picked by its index modulo 5, then the string is
        // interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 20;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
