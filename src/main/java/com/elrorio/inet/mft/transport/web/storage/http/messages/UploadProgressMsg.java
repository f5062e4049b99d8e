/*
 * Represents a request for upload progress as an event that carries the request and response
 * contexts. getSessionId reads one request parameter, and accept hands the message to a matching
 * Handler. The name and parameter strings are built once, when the class loads, by passing each
 * literal through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadProgressMsg extends WebHttpMsg {

    /**
     * Index 0 is the name returned by getName and index 1 is the parameter read by getSessionId.
     */
    private static final String[] strings = new String[] {
        decodeString(
            xorChars("")
        ),
        decodeString(
            xorChars("")
        )
    };

    public  UploadProgressMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    public String getSessionId() {
        // The null default means a request without this parameter yields null.
        return requestContext.getParameter(strings[1], null);
    }

    /**
     * The cast fails with ClassCastException if the handler does not implement this class's
     * Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        public void handle(UploadProgressMsg event);
    }

    // Applies the single-character key to one-character literals.
    private static char[] xorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length < 2) {
            cs[0] = (char) (cs[0] ^ 0x5F);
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
                    c = (char) (c ^ 0x44);
                    break;
                case 1 :
                    c = (char) (c ^ 0x45);
                    break;
                case 2 :
                    c = (char) (c ^ 0x17);
                    break;
                case 3 :
                    c = (char) (c ^ 0x62);
                    break;
                default :
                    c = (char) (c ^ 0x5F);
                    break;
            }
            stringChars[i] = c;
        }
        return (new String(stringChars)).intern();
    }
}
