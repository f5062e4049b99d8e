package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a long value given as the element's character data.
 */
public class LongExpression extends ShortenedExpression {

    /**
     * Decimal text within the long range; whitespace or other text throws NumberFormatException.
     */
    protected Object evaluate() throws Exception {
        return Long.valueOf(data.toString());
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public LongExpression create(Map<String, String> attributes) throws CreationException {
            return new LongExpression();
        }
    }
}
