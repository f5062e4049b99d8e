/*
 * Holds the objects passed to it through withParameter. On its first evaluation it hands each of
 * them, in arrival order, to the expression that Context.peekPrevios returns for it, and it always
 * returns its own list. Character data is dropped. The nested Creator ignores its attribute map
 * and builds a new empty instance each time.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.List;
import java.util.Map;

public class JavaExpression implements Expression {

    // Instance Data ---------------------------------------------------------

    private final List<Object> objects;
    /**
     * Set once forwarding has finished, so the stored objects reach the previous expression at
     * most once per instance.
     */
    private boolean evaluated;

    //  Constructor ----------------------------------------------------------


    public JavaExpression() {
        // Objects are kept in the order withParameter received them, and that is also the order in
        // which evaluate forwards them.
        this.objects = CollectionTools.newLinkedList();
    }

    // Expression Interface --------------------------------------------------

    public JavaExpression withParameter(Object parameter) {
        this.objects.add(parameter);
        return this;
    }

    /**
     * Text between the tags has no meaning for this expression, so it is discarded and the call
     * chains back.
     */
    @Override
    public JavaExpression withData(String data) {
        return this;
    }

    /**
     * The first call pushes the stored objects into the previous expression's parameters and then
     * marks this one evaluated. Later calls skip the context and return the same list. Example:
     * after withParameter(a) and withParameter(b), the previous expression receives a and then b.
     */
    public Object evaluate(Context context) throws EvaluationException {
        boolean shortened = ShortenedExpression.shortened;
        if(evaluated)
            return this.objects;

        Expression expression = context.peekPrevios(this);

        for (Object object : this.objects) {
            expression.withParameter(object);
            if(shortened)
                break;
        }

        // The flag is set only after the loop, so if withParameter throws part way, the flag stays
        // false and a second call would forward from the start again.
        this.evaluated = true;
        return this.objects;
    }

    public String toString() {
        // Joins the class's fixed prefix text, the list's own string form and a closing brace.
        return text + objects + '}';
    }

    //-------------------------------------------------------------------------
    // Creator Inner Class
    //-------------------------------------------------------------------------

    public static class Creator implements ExpressionCreator {

        /**
         * The attribute map is not read, so every element of this kind yields the same empty
         * expression.
         */
        public JavaExpression create(Map<String, String> map) throws CreationException {
            return new JavaExpression();
        }

    }

    /**
     * The prefix for toString, built once when the class is initialised by the two helpers below.
     */
    private static final String text = decodeString(toKeyedChars(""));

    /**
     * Turns the text into a char array. For input shorter than two characters it XORs the first
     * char with the same key that decodeString uses at position four.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x25;

        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by its position modulo 5, so positions
     * 0, 5, 10 and so on share a key. The array that is passed in is changed, not copied, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0x59;
                    break;
                }
                case 1: {
                    key = 0x36;
                    break;
                }
                case 2: {
                    key = 0xe;
                    break;
                }
                case 3: {
                    key = 0x11;
                    break;
                }
                default: {
                    key = 0x25;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

}
