package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a byte value given as the element's character data.
 */
public class ByteExpression extends ShortenedExpression {

    /**
     * Decimal text from -128 to 127; surrounding whitespace or other text throws
     * NumberFormatException.
     */
    protected Object evaluate() throws Exception {
        return Byte.valueOf(data.toString());
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public ByteExpression create(Map<String, String> attributes) throws CreationException {
            return new ByteExpression();
        }
    }
}
