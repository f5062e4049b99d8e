/*
 * Wraps the request behind the contact management page. For it, the handler checks which button
 * was submitted and then redirects to the add form, forwards to deletion, or validates and
 * redisplays the list. accept dispatches to the matching Handler overload, and validate runs the
 * Validator against the response result. Unlike the delete and edit messages it reads no request
 * parameters of its own. Its name is decoded once at class initialization.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ManageContactsMsg extends BaseContactMsg<ManageContactsMsg.Handler> {

    private static final String messageName = decodeLabelString(encodeLabelChars(""));

    public ManageContactsMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    @Override
    protected void accept(Handler handler) {
        handler.handle(this);
    }

    @Override
    protected void validate(Validator validator) {
        validator.validate(this, responseContext.getResult());
    }

    public interface Handler extends BaseContactMsg.HandlerBase {

        void handle(ManageContactsMsg msg);
    }

    private static char[] encodeLabelChars(String label) {
        char[] labelChars = label.toCharArray();
        if (labelChars.length < 2) {
            labelChars[0] ^= 0x48;
        }
        return labelChars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeLabelString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ xorKey(i));
        }
        // intern makes the decoded name a pooled String, shared with any equal constant.
        return (new String(chars)).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 'W';
            case 1:
                return '\u0015';
            case 2:
                return '\u0016';
            case 3:
                return '|';
            default:
                return 'H';
        }
    }
}
