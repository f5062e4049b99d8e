/*
 * Wraps a user-administration request that chooses how uploads are PGP encrypted, reading the key
 * choice and the system key from request parameters. Both key checks read the same selection
 * parameter and compare it, ignoring case, against two different constant values. Validation goes
 * through a VirtualPathValidator, and accept passes the message on to a handler that must
 * implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class SetPgpEncryptionMsg extends BaseUserMsg<VirtualPathValidator<? extends SetPgpEncryptionMsg>> {
    /**
     * Index 0 is the name of the selection parameter, indexes 1 and 2 are the values it is
     * compared against, index 3 is the name of the system-key parameter, and index 4 is this
     * message's name.
     */
    private static final String[] decodedStrings =
            new String[]{decode(toChars("")),
                         decode(toChars("")),
                         decode(toChars("")),
                         decode(toChars("")),
                         decode(toChars(""))};
    public SetPgpEncryptionMsg(RequestContext context, ResponseContext result) {
        super(context, result);
    }

    @Override
    public String getName() {
        return decodedStrings[4];
    }

    /**
     * The constant is the receiver of equalsIgnoreCase, so a missing parameter yields false rather
     * than an exception.
     */
    public boolean isUserKeySelected() {
        return decodedStrings[1].equalsIgnoreCase(requestContext.getParameter(decodedStrings[0]));
    }

    public boolean isSystemKeySelected() {
        return decodedStrings[2].equalsIgnoreCase(requestContext.getParameter(decodedStrings[0]));
    }

    /**
     * The empty string is passed as the fallback value of getParameter.
     */
    public String getSystemKey() {
        return requestContext.getParameter(decodedStrings[3], "");

    }

    public interface Handler {

        void handle(SetPgpEncryptionMsg msg);

    }

    /**
     * Passing this lets the validator pick its overload that matches this message's static type.
     */
    @Override
    protected void validate(VirtualPathValidator<? extends SetPgpEncryptionMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * SetPgpEncryptionMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a repeating 5-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
