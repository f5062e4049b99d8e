/*
 * A virtual-path message that reads no parameters of its own. It inherits the user id, path id and
 * parameters string from BaseVirtualPathMsg. It adds only its name, validation through a
 * VirtualPathValidator, and dispatch through accept to its Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class DataLossPreventionMsg extends BaseVirtualPathMsg<VirtualPathValidator<DataLossPreventionMsg>> {
    /**
     * The single name string, resolved once when the class loads.
     */
    private static final String encodedString = decodeString(xorChars(""));

    public DataLossPreventionMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedString;
    }

    @Override
    protected void validate(VirtualPathValidator<DataLossPreventionMsg> validator, ResponseResult result) {
        // The validator decides validity alone, recording its outcome in result for the inherited
        // isValid to read.
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '.';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key is picked by i % 5, so the same five values repeat along the array.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 46;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }

    /**
     * An implementation receives only DataLossPreventionMsg, through accept.
     */
    public interface Handler {
        void handle(DataLossPreventionMsg msg);
    }
}
