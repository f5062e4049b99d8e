/*
 * Message that extends WebMsg directly rather than WebDavMsg, passing both contexts up and
 * declaring no checked exception. It reports a name decoded once at class load, supplies its own
 * empty parameter string and dispatches itself to a RefreshMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class RefreshMsg extends WebMsg {
    private static final String methodName = decodeName(toKeyedChars(""));

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext){
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return methodName;
    }

    /**
     * Defined here because this class does not inherit WebDavMsg's version; it always returns an
     * empty string.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a RefreshMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandlerTemp){
        ((Handler) eventHandlerTemp).handle(this);
    }

    /**
     * When the array has fewer than two characters, the first character is XORed with 0x74,
     * matching the key's fifth slot.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0] ^= 0x74;
        }

        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeName(char[] chars) {
        char[] origChars = chars;
        for(int i = 0, length = chars.length; i < length; i++) {
            // Index 5 wraps to slot 0 and is XORed with 0x66; the array is modified in place and
            // then interned.
            switch(i % 5) {
                case 0:
                    origChars[i] = (char) (chars[i] ^ 0x66);
                    break;
                case 1:
                    origChars[i] = (char) (chars[i] ^ 0x2e);
                    break;
                case 2:
                    origChars[i] = (char) (chars[i] ^ 0x2a);
                    break;
                case 3:
                    origChars[i] = (char) (chars[i] ^ 0x58);
                    break;
                default:
                    origChars[i] = (char) (chars[i] ^ 0x74);
                    break;
            }
        }
        return new String(origChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(RefreshMsg refreshMsgTemp);
    }
}
