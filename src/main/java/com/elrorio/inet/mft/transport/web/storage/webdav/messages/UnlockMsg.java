/*
 * Message that hands its contexts to WebDavMsg and exposes a name computed once into a static
 * field. Its accept method routes the message to an UnlockMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UnlockMsg extends WebDavMsg {
    private static final String methodName = decodeName(toKeyedChars(""));

    /**
     * Declares no checked exception, like the WebDavMsg constructor it calls.
     */
    public UnlockMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

     @Override
    public String getName() {
        return methodName;
    }

    /**
     * The handler argument must implement UnlockMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandlerTemp) {
        ((Handler) eventHandlerTemp).handle(this);
    }

    /**
     * Arrays of fewer than two characters have the first character XORed with 0x5a, the key's
     * fifth value.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0] ^= 0x5a;
        }

        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeName(char[] chars) {
        char[] origChars = chars;
        for(int i = 0, length = chars.length; i < length; i++) {
            // Index 9 falls in slot 4 and so uses 0x5a, the same value toKeyedChars applies.
            switch(i % 5) {
                case 0:
                    origChars[i] = (char) (chars[i] ^ 0x6b);
                    break;
                case 1:
                    origChars[i] = (char) (chars[i] ^ 0x51);
                    break;
                case 2:
                    origChars[i] = (char) (chars[i] ^ 0x04);
                    break;
                case 3:
                    origChars[i] = (char) (chars[i] ^ 0x6a);
                    break;
                default:
                    origChars[i] = (char) (chars[i] ^ 0x5a);
                    break;
            }
        }
        return new String(origChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UnlockMsg unlockMsgTemp);
    }
}
