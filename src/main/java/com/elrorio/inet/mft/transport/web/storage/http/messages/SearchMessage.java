/*
 * Defines a WebHttpMsg subtype that exposes seven request parameters through getters, each reading
 * the request afresh on every call, plus the Domain found two context levels up. Six parameter
 * keys and the prefix/name pair are set in the static initialiser through xorChars and
 * decodeString, while QUERY is a plain literal. getParametersString reports only the prefix and
 * the query value.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SearchMessage extends WebHttpMsg {

    /**
     * A compile-time literal, unlike the other keys, which pass through decodeString at class
     * load.
     */
    private static final String QUERY = "";
    private static final String FILENAME;
    private static final String TAG;
    private static final String SIZE;
    private static final String DATE;
    private static final String DATE_PREDICATE;
    private static final String SIZE_PREDICATE;
    private static final String[] labels;

    static {
        labels = new String[2];
        SIZE_PREDICATE = decodeString(xorChars(""));
        DATE_PREDICATE = decodeString(xorChars(""));
        DATE = decodeString(xorChars(""));
        TAG = decodeString(xorChars(""));
        SIZE = decodeString(xorChars(""));
        FILENAME = decodeString(xorChars(""));
        // Index 0 is the prefix for getParametersString and index 1 is the name.
        labels[0] = decodeString(xorChars(""));
        labels[1] = decodeString(xorChars(""));
    }

    public SearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // String concatenation renders a missing (null) query as the text "null" instead of
        // throwing.
        return labels[0] + getQuery();
    }

    public Domain getDomain() {
        // Steps two levels through getEnclosedContext and casts; a ClassCastException results if
        // the object found there is not a Domain.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getQuery() {
        // The single-argument getParameter is used here and in the getters below, with no fallback
        // argument.
        return requestContext.getParameter(QUERY);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME);
    }

    public String getTag() {
        return requestContext.getParameter(TAG);
    }

    public String getSize() {
        return requestContext.getParameter(SIZE);
    }

    public String getSizePredicate() {
        return requestContext.getParameter(SIZE_PREDICATE);
    }

    public String getDate() {
        return requestContext.getParameter(DATE);
    }

    public String getDatePredicate() {
        return requestContext.getParameter(DATE_PREDICATE);
    }

    @Override
    public void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 2 here before the position key is applied.
            chars[0] ^= 2;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 13 gives 13 % 5 = 3 and key 13.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 2;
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

        void handle(SearchMessage message);

    }

}
