/*
 * Represents an upload-session request that starts a new session, cancels one, or refers to an
 * existing one. getSessionId picks which request parameter to read from the two predicates. The
 * new-session test runs first, so a request flagged as both new and cancel returns null. The four
 * strings are resolved once when the class loads. accept dispatches to the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadSessionMsg extends WebHttpMsg {

    /**
     * Index 0 is the cancel parameter and also serves as the cancel test, index 1 is the ordinary
     * session parameter, index 2 is the new-session flag, and index 3 is the name.
     */
    private static final String[] strings = new String[] {
        decodeString(
            xorChars("")
        ),
        decodeString(
            xorChars("")
        ),
        decodeString(
            xorChars("")
        ),
        decodeString(
            xorChars("")
        )
    };

    public  UploadSessionMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    public String getSessionId() {
        if (isNewSessionRequest()) {
            return null;
        } else if (isCancelSessionRequest()) {
            // A cancel request carries its session id in the same parameter whose presence marks
            // it as a cancel.
            return requestContext.getParameter(strings[0], null);
        } else {
            return requestContext.getParameter(strings[1], null);
        }
    }

    public boolean isNewSessionRequest() {
        return requestContext.getParameterBoolean(strings[2]);
    }

    public boolean isCancelSessionRequest() {
        // Any value counts, even an empty one, because only null is tested.
        return (requestContext.getParameter(strings[0], null) != null);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        public void handle(UploadSessionMsg event);
    }

    // Applies the single-character key to one-character literals.
    private static char[] xorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length < 2) {
            cs[0] = (char) (cs[0] ^ 0xE);
        }
        return cs;
    }


    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String decodeString(char[] stringChars) {
        final int length = stringChars.length;
        for (int i = 0; i < length; i++) {
            char c = stringChars[i];
            switch (i % 5) {
                case 0 :
                    c = (char) (c ^ 0x60);
                    break;
                case 1 :
                    c = (char) (c ^ 0x10);
                    break;
                case 2 :
                    c = (char) (c ^ 0x2C);
                    break;
                case 3 :
                    c = (char) (c ^ 0x6D);
                    break;
                default :
                    c = (char) (c ^ 0xE);
                    break;
            }
            stringChars[i] = c;
        }
        return (new String(stringChars)).intern();
    }
}
