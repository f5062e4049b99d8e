package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a char value given as the element's character data.
 */
public class CharacterExpression extends ShortenedExpression {

    /**
     * Only the first character counts and the rest is dropped; empty data throws an index
     * exception.
     */
    protected Object evaluate() throws Exception {
        return Character.valueOf(data.charAt(0));
    }

    /**
     * Creates the expression; a char element takes no attributes, so they are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public CharacterExpression create(Map<String, String> attributes) throws CreationException {
            return new CharacterExpression();
        }
    }
}
