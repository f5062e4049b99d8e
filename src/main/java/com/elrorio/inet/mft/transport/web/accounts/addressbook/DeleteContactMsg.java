/*
 * Wraps a delete-contacts request as a message whose handler receives it by double dispatch:
 * accept hands the message to Handler.handle, and validate passes it, together with the response
 * result, to a Validator that records any problem in that result. The message name is decoded once
 * when the class initializes. The contact hashes to delete come from a multi-valued request
 * parameter.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class DeleteContactMsg extends BaseContactMsg<DeleteContactMsg.Handler> {

    private static final String messageName = decodeLabelString(encodeLabelChars(""));

    public DeleteContactMsg(RequestContext requestContext,
                            ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * Returns every value of the parameter, one hash per selected contact; ManageContactsHandler
     * deletes each of them in turn.
     */
    public String[] getContactHashes() {
        return requestContext.getParameters("");
    }

    @Override
    protected void accept(Handler handler) {
        // Lets the caller reach the right handle overload without knowing the concrete message
        // type.
        handler.handle(this);
    }

    @Override
    protected void validate(Validator validator) {
        validator.validate(this, responseContext.getResult());
    }

    public interface Handler extends BaseContactMsg.HandlerBase {

        void handle(DeleteContactMsg msg);
    }

    private static char[] encodeLabelChars(String label) {
        char[] labelChars = label.toCharArray();
        if (labelChars.length < 2) {
            labelChars[0] ^= 0x14;
        }
        return labelChars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeLabelString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ xorKey(i));
        }
        return (new String(chars)).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 'g';
            case 1:
                return '\t';
            case 2:
                return 'D';
            case 3:
                return 'z';
            default:
                return 20;
        }
    }
}
