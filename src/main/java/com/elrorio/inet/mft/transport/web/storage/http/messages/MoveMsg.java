/*
 * Defines a WebHttpMsg subtype with several source paths and one destination: the sources come
 * from getPathes and the destination from a request parameter. Its parameter string is produced by
 * String.format from a constant pattern, and it offers a validate-then-check-success step through
 * StorageValidator. Three constants are built at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.StorageValidator;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class MoveMsg extends WebHttpMsg {

    /**
     * Index 0 is the format pattern, index 1 the name, and index 2 the request-parameter key for
     * the destination.
     */
    private static final String[] labels;

    static {
        labels = new String[3];
        labels[0] = decodeString(xorChars(""));
        labels[1] = decodeString(xorChars(""));
        labels[2] = decodeString(xorChars(""));
    }

    public MoveMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The format arguments are the sources array rendered by ArrayTools.toString, followed by
        // the destination, in that order.
        return String.format(labels[0], ArrayTools.toString(getSources()), getDestination());
    }

    public String[] getSources() {
        return getPathes();
    }

    public String getDestination() {
        // Reads the parameter keyed by labels[2] on every call, passing an empty string as the
        // second argument; nothing is cached.
        return requestContext.getParameter(labels[2], "");
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Passes this message and the object from getResult to validate, then reads that object's
     * success flag, so the answer reflects whatever state validate left in it.
     */
    public boolean isValid(StorageValidator validator) {
        validator.validate(this, getResult());
        return getResult().isSuccess();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x16 here before the position key is applied.
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 11 gives 11 % 5 = 1 and key 38.
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callback interface that accept casts the handler to.
     */
    public interface Handler extends EventHandler {

        void handle(MoveMsg message);

    }

}
