/*
 * Edits one DLP entry by reusing all of the add-entry message's parameters and validation, and
 * adds the id of the entry being replaced, read from the request. Its name, parameter summary and
 * parameter key come from a static string table built once at class load. A handler implementing
 * the nested Handler interface receives the message.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditDlpEntryMsg extends AddDlpEntryMsg {

    /**
     * Built once at class initialisation. Index 0 is the entry-id parameter key, 1 is the prefix
     * of the parameter summary and 2 is the message name.
     */
    private static final String[]
      encodedStrings = { decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars("")) };

    public EditDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[2];
    }

    @Override
    public String getParametersString() {
        // The prefix is followed directly by the id, so a request without an id yields the prefix
        // alone.
        return encodedStrings[1] + getEntryId();
    }

    public String getEntryId() {
        // An absent parameter gives an empty string rather than null, so callers can concatenate
        // or compare without a null check.
        return requestContext.getParameter(encodedStrings[0], "");
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddDlpEntryMsg> validator, ResponseResult result) {
        // Edits apply exactly the add-entry checks; nothing extra is enforced at this level.
        super.validate(validator, result);
    }

    /**
     * The cast requires the handler passed in to implement EditDlpEntryMsg.Handler; any other
     * handler fails with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler {

        void handle(EditDlpEntryMsg msg);

    }

    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 79);
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its index modulo 5, then interns the text so
     * equal strings share one instance; for example, index 7 falls in case 2 and uses key 73.
     */
    private static String decodeString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 79;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String decoded = new String(chars);

        return decoded.intern();
    }

}
