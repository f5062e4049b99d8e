/*
 * Request message asking to reorder the DLP entries of a virtual path. It reads a delimited list
 * of entry ids from a request parameter, is checked by VirtualPathValidator, and dispatches itself
 * to an OrderDlpEntryMsg.Handler. Its parameter name, message name and delimiter pattern come from
 * strings decoded when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class OrderDlpEntryMsg extends BaseVirtualPathMsg<VirtualPathValidator<OrderDlpEntryMsg>> {

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Joins a fixed prefix with ArrayTools.toString of the ids parsed from the request.
        return strings[2] + ArrayTools.toString(getEntryIdsOrder());
    }

    public OrderDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * A missing parameter defaults to the empty string. When the delimiter does not occur at all,
     * the result is an empty array, so a value holding one id with no delimiter yields no ids.
     */
    public String[] getEntryIdsOrder() {
        String orderDlpEntries = requestContext.getParameter(strings[0], "");
        return DELIM_PATTERN.matcher(orderDlpEntries).find() ? DELIM_PATTERN.split(orderDlpEntries) : new String[0];
    }

    @Override
    protected void validate(VirtualPathValidator<OrderDlpEntryMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The generic handler is cast to this message's Handler, so any handler passed in must
     * implement it.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Compiled once, in the static block below, from a decoded string.
     */
    private static final Pattern DELIM_PATTERN;

    static {
        DELIM_PATTERN = Pattern.compile(decodeString(xorChars("")));
    }

    private static char[] xorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) result[0] ^= (29);
        return result;
    }

    // XORs each char with a five-element repeating key to recover the stored string
    private static String decodeString(char[] workArr) {
        for (int i = 0, n = workArr.length; i < n; i++) {
            workArr[i] = (char) (workArr[i] ^ ((i % 5) == 0 ? 120 : (i % 5) == 1 ? 15 : (i % 5) == 2 ? 35 : (i % 5) == 3 ? 32 : 29));
        }
        return new String(workArr).intern();
    }

    /**
     * By use: index 0 is the request parameter name, 1 is the message name and 2 is the parameters
     * prefix.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Implemented by the component that performs the DLP reorder; accept casts to it.
     */
    interface Handler extends EventHandler {
        void handle(OrderDlpEntryMsg msg);
    }
}
