/*
 * Base class for storage HTTP messages, built with or without a connection context. It reads the
 * shared path parameter, as one value or all of them, and builds a sort order from two request
 * parameters with defaults. getParametersString always returns an empty string for every subclass
 * that does not override it. PARAM_PATH and the sort parameter names are resolved when the class
 * loads.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.util.event.AbstractEvent;

public abstract class WebHttpMsg extends WebMsg {

    /**
     * Public, so other code can address the same parameter name that getPath and getPathes read.
     */
    public static final String PARAM_PATH = decodeString(
            xorChars("")
    );
    public static boolean swapEventFlag;

    /**
     * Index 0 is the sort column parameter and index 1 is the ascending flag parameter.
     */
    private static final String[] strings = new String[] {
        decodeString(
            xorChars("")
        ),
        decodeString(
            xorChars("")
        )
    };

    protected  WebHttpMsg(ConnectionContext2 connection, RequestContext request, ResponseContext response) {
        super(connection, request, response);
    }

    protected  WebHttpMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getParametersString() {
        return "";
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    /**
     * Returns every value of the path parameter, for requests that name several paths.
     */
    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }

    public SortOrderToken getSortOrder() {
        boolean static_flag = swapEventFlag;
        // If the column parameter is absent, sorting falls back to column 1.
        int sortBy = requestContext.getParameterInt(strings[0], 1);
        // Boolean.valueOf is true only for "true" in any case. A missing parameter defaults to
        // "true" and so sorts ascending, while a value such as "yes" sorts descending.
        boolean isAscending = Boolean.valueOf(requestContext.getParameter(strings[1], Boolean.TRUE.toString()));

        SortOrderToken sortOrder = new SortOrderToken(sortBy, isAscending);
        if (static_flag) {AbstractEvent.flipped = !AbstractEvent.flipped;}
        return sortOrder;
    }

    // Applies the single-character key to one-character literals.
    private static char[] xorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length < 2) {
            cs[0] = (char) (cs[0] ^ 0x58);
        }
        return cs;
    }


    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String decodeString(char[] stringChars) {
        final int length = stringChars.length;
        for (int i = 0; i < length; i++) {
            char c = stringChars[i];
            switch (i % 5) {
                case 0 :
                    c = (char) (c ^ 0x32);
                    break;
                case 1 :
                    c = (char) (c ^ 0x59);
                    break;
                case 2 :
                    c = (char) (c ^ 0x5C);
                    break;
                case 3 :
                    c = (char) (c ^ 0x3F);
                    break;
                default :
                    c = (char) (c ^ 0x58);
                    break;
            }
            stringChars[i] = c;
        }
        return (new String(stringChars)).intern();
    }
}
