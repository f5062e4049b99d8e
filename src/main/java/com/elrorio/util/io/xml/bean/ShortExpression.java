package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a short value given as the element's character data.
 */
public class ShortExpression extends ShortenedExpression {

    /**
     * Decimal text from -32768 to 32767; other text throws NumberFormatException.
     */
    protected Object evaluate() throws Exception {
        return Short.valueOf(data.toString());
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public ShortExpression create(Map<String, String> attributes) throws CreationException {
            return new ShortExpression();
        }
    }
}
