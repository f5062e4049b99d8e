/*
 * A web message for a user's request to convert a file. It reads the file name from a request
 * parameter and the logical name from a DocumentToken held as a request attribute. The owning
 * Domain is taken from two context levels up. accept casts the handler to the nested Handler
 * interface and passes itself in. Every string constant is built once at class load by passing a
 * literal through toChars and then decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

/**
 * Event that occurs when request to convert a file comes from user.
 */
public class ConvertDocumentMessage extends WebMsg {

    private static final String FILENAME_PARAM = decode(toChars(""));
    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };

    public ConvertDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // String concatenation turns a missing file name into the text "null" after the prefix
        // instead of throwing.
        return strings[1] + getFilename();
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public String getLogicalName() {
        // Returns null when no token attribute is set; an attribute of any other type throws
        // ClassCastException from the cast.
        DocumentToken token = (DocumentToken) requestContext.getRequest().getAttribute(strings[0]);
        return token != null ? token.getLogicalName() : null;
    }

    public Domain getDomain() {
        // The cast assumes the context two levels above this message's context is a Domain;
        // anything else throws ClassCastException.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        public void handle(ConvertDocumentMessage message);
    }

    /**
     * Returns the string's characters as an array; when it has fewer than two characters, the
     * first one gets an extra XOR with a fixed mask before decode runs.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x13;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters; interning the result lets equal constants share one instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 19;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
