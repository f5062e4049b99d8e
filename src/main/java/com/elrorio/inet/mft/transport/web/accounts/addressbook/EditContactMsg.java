/*
 * Wraps a request to show or save the edit form for one contact, identified by the hash ContactVO
 * computes. accept calls back the handler's overload for this type. validate lets a Validator
 * check the message against the response result, which ManageContactsHandler later reads to pick a
 * view. The message name is decoded once at class initialization.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class EditContactMsg extends BaseContactMsg<EditContactMsg.Handler> {

    private static final String messageName = decodeLabelString(encodeLabelChars(""));

    public EditContactMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    public String getContactHash() {
        // Passes null as the second argument; ManageContactsHandler.isForm treats a null result as
        // a request with no selected contact.
        return requestContext.getParameter("", null);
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

        void handle(EditContactMsg msg);
    }

    private static char[] encodeLabelChars(String label) {
        char[] labelChars = label.toCharArray();
        if (labelChars.length < 2) {
            labelChars[0] ^= 0x5a;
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
                return ':';
            case 1:
                return '-';
            case 2:
                return '^';
            case 3:
                return '\u001C';
            default:
                return 'Z';
        }
    }

}
