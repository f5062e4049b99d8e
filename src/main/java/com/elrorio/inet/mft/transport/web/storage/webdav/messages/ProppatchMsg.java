/*
 * Message that passes both contexts to WebDavMsg and returns a name produced once by toKeyedChars
 * and decodeName. In accept it calls back into a ProppatchMsg.Handler with itself.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ProppatchMsg extends WebDavMsg {
    /**
     * Set in the static initializer, so both helpers run once, before any instance is created.
     */
    private static final String methodName = decodeName(toKeyedChars(""));

    public ProppatchMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return methodName;
    }

    /**
     * The handler argument must be a ProppatchMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandlerTemp) {
        ((Handler) eventHandlerTemp).handle(this);
    }

    /**
     * A single-character array has that character XORed with 0x21, the key's fifth value; arrays
     * of two or more characters are left alone.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0] ^= 0x21;
        }

        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeName(char[] chars) {
        char[] origChars = chars;
        for(int i = 0, length = chars.length; i < length; i++) {
            // The key slot is i % 5, so index 10 wraps to slot 0 and uses 0x7e.
            switch(i % 5) {
                case 0:
                    origChars[i] = (char) (chars[i] ^ 0x7e);
                    break;
                case 1:
                    origChars[i] = (char) (chars[i] ^ 0x45);
                    break;
                case 2:
                    origChars[i] = (char) (chars[i] ^ 0x3b);
                    break;
                case 3:
                    origChars[i] = (char) (chars[i] ^ 0x58);
                    break;
                default:
                    origChars[i] = (char) (chars[i] ^ 0x21);
                    break;
            }
        }
        return new String(origChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ProppatchMsg proppatchMsgTemp);
    }
}
