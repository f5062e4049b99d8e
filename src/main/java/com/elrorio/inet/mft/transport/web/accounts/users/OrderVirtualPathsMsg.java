/*
 * Request message asking to reorder a user's virtual paths. It parses a delimited list of path ids
 * from a request parameter, is checked by VirtualPathValidator, and dispatches itself to an
 * OrderVirtualPathsMsg.Handler. ManageVirtualPathsHandler implements that interface and swaps
 * resources into the parsed order.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class OrderVirtualPathsMsg extends BaseUserMsg<VirtualPathValidator<OrderVirtualPathsMsg>> {

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Joins a fixed prefix with ArrayTools.toString of the parsed path ids.
        return strings[0] + ArrayTools.toString(getPathIdsOrder());
    }

    public OrderVirtualPathsMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * A missing parameter defaults to the empty string. Without any delimiter match the result is
     * an empty array, which leaves orderPaths with nothing to move.
     */
    public String[] getPathIdsOrder() {
        String resIdsOrder = requestContext.getParameter(strings[1], "");
        return DELIM_PATTERN.matcher(resIdsOrder).find() ? DELIM_PATTERN.split(resIdsOrder) : new String[0];
    }

    @Override
    protected void validate(VirtualPathValidator<OrderVirtualPathsMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The cast requires the handler passed in to implement OrderVirtualPathsMsg.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static final Pattern DELIM_PATTERN;

    static {
        DELIM_PATTERN = Pattern.compile(decodeString(xorChars("")));
    }

    private static char[] xorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) result[0] ^= (53);
        return result;
    }

    // XORs each char with a five-element repeating key to recover the stored string
    private static String decodeString(char[] workArr) {
        for (int i = 0, n = workArr.length; i < n; i++) {
            workArr[i] = (char) (workArr[i] ^ ((i % 5) == 0 ? 31 : (i % 5) == 1 ? 68 : (i % 5) == 2 ? 32 : (i % 5) == 3 ? 26 : 53));
        }
        return new String(workArr).intern();
    }

    /**
     * By use: index 0 is the parameters prefix, 1 is the request parameter name and 2 is the
     * message name.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    interface Handler extends EventHandler {
        void handle(OrderVirtualPathsMsg msg);
    }
}
