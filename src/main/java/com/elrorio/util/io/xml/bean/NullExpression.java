/*
 * An expression that contributes a single null argument. On its first evaluation it adds null to
 * the parameters of the expression that Context.peekPrevios returns, and every evaluation returns
 * null. Parameters and character data sent to it are ignored. Its Creator builds a new instance
 * whatever the attributes are.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class NullExpression implements Expression {

    // Instance Data ---------------------------------------------------------

    private boolean evaluated;

    // Expression Interface --------------------------------------------------

    public NullExpression withParameter(Object parameter) {
        return this;
    }

    /**
     * Element text carries nothing for a null value, so it is dropped.
     */
    @Override
    public NullExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        // This guard keeps a repeated evaluate from adding a second null argument to the previous
        // expression.
        if(evaluated)
            return null;

        // Exactly one null is appended to the previous expression's parameter list, in the place
        // where a child value would otherwise go.
        context.peekPrevios(this).withParameter(null);

        this.evaluated = true;
        return null;
    }

    public String toString() {
        // Shows the fixed prefix and whether the null has already been forwarded.
        return text + evaluated + '}';
    }

    //-------------------------------------------------------------------------
    // Creator Inner Class
    //-------------------------------------------------------------------------

    public static class Creator implements ExpressionCreator {

        /**
         * The map is ignored; a null element needs no attributes.
         */
        public NullExpression create(Map<String, String> map) throws CreationException {
            return new NullExpression();
        }

    }

    /**
     * The prefix for toString, computed once when the class is loaded.
     */
    private static final String text = decodeString(toKeyedChars(""));

    /**
     * Copies the text into a char array. When it is shorter than two characters, the first char is
     * XORed with the same key that decodeString applies at position four.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x60;

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then builds and
     * interns a String from the changed array.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0x40;
                    break;
                }
                case 1: {
                    key = 0x44;
                    break;
                }
                case 2: {
                    key = 0x3b;
                    break;
                }
                case 3: {
                    key = 0x26;
                    break;
                }
                default: {
                    key = 0x60;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

}
