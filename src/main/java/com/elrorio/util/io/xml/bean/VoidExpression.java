/*
 * Performs an action on a target without passing its result to any other expression. The target is
 * the class resolved from targetClass, or, if that attribute is not accepted, the value obtained
 * by evaluating the expression that Context.peekPrevios returns. It then calls a named method, a
 * property accessor or an indexed accessor with the collected parameters, and handles Java arrays
 * itself through java.lang.reflect.Array. The result is cached and, when an id is accepted, stored
 * in the context.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class VoidExpression implements Expression {

    // Instance Data ---------------------------------------------------------

    private final String id;
    /**
     * An optional class name. When it is unset, the target comes from the previous expression.
     */
    private final String targetClass;
    /**
     * The method called on the target. It takes priority over property and index.
     */
    private final String method;
    /**
     * Combined with a prefix chosen by the parameter count to form the accessor name.
     */
    private final String property;
    /**
     * Parsed to an Integer and placed first in the parameters.
     */
    private final String index;
    private final ClassResolver classResolver;
    /**
     * The arguments in arrival order. invokeIndexMethod inserts into this list before the call.
     */
    private final List<Object> parameters;
    private Object result;
    private boolean evaluated;

    // Constructor -----------------------------------------------------------

    public VoidExpression(String id,
                          String targetClass,
                          String method,
                          String property,
                          String index,
                          ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        this.parameters = CollectionTools.newLinkedList();
    }

    // Expression Interface --------------------------------------------------

    public VoidExpression withParameter(Object parameter) {
        this.parameters.add(parameter);
        return this;
    }

    /**
     * Element text is ignored for this expression.
     */
    @Override
    public VoidExpression withData(String data) {
        return this;
    }

    /**
     * Unlike ObjectExpression, this never calls withParameter on another expression; the result is
     * only cached and optionally stored under id.
     */
    public Object evaluate(Context context) throws EvaluationException {
        if(evaluated)
            return this.result;

        try {
            // Resolving the target may call evaluate on the previous expression, so the target is
            // that expression's result.
            this.result = evaluate(resolveTarget(context));
            storeReference(this.result, context);
            this.evaluated = true;
            return this.result;
        } catch (Exception e) {
            // Every failure, including a missing action or an unsupported array method name,
            // surfaces as an EvaluationException.
            throw new EvaluationException(e);
        }
    }

    /**
     * Lists each attribute, the resolver, the parameters, the cached result and the flag between
     * fixed labels.
     */
    public String toString() {
        return texts[4] + id + '\'' +
                texts[9] + targetClass + '\'' +
                texts[6] + method + '\'' +
                texts[10] + property + '\'' +
                texts[3] + index + '\'' +
                texts[8] + classResolver +
                texts[7] + parameters +
                texts[11] + result +
               texts[5] + evaluated + '}';
     }

    /**
     * An accepted targetClass wins. Otherwise the previous expression is evaluated with the same
     * context.
     */
    private Object resolveTarget(Context context) throws Exception {
        return StringTools.isValidString(targetClass) ? getTargetClass() : context.peekPrevios(this).evaluate(context);
    }

    private Object getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Priority runs method, then property, then index. If none is accepted, it throws an Exception
     * with a fixed message.
     */
    private Object evaluate(Object target) throws Exception {
        if (StringTools.isValidString(method))
            return invokeMethod(target, method);

        if (StringTools.isValidString(property))
            return invokePropertyMethod(target);

        if (StringTools.isValidString(index))
            return invokeIndexMethod(target);

        throw new Exception(texts[2]);
    }

    /**
     * Array objects have no accessor methods of their own, so array targets are routed to
     * invokeArrayMethod instead of MethodInvoker.
     */
    private Object invokeMethod(Object target, String methodName) throws Exception {
        return ReflectionTools.isArray(target) ? invokeArrayMethod(target, methodName)
                                                : MethodInvoker.invoke(target, methodName, this.parameters.toArray());
    }

    /**
     * Builds the accessor name from the prefix for the current parameter count plus the property
     * with a capital first letter, then calls it.
     */
    private Object invokePropertyMethod(Object target) throws Exception {
            return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * The prefix is picked before the index is inserted. On an array target, an empty parameter
     * list therefore leads to the read branch and a non-empty one to the write branch. Example:
     * index "3" with no parameters reads element 3; with parameter v the list becomes [3, v] and v
     * is stored at 3.
     */
    private Object invokeIndexMethod(Object target) throws Exception {
        String prefix = resolveMethodPrefix();
        Integer iIndex = new Integer(index);
        if (this.parameters.isEmpty()) {
            this.parameters.add(iIndex);
            if(ShortenedExpression.shortened)
                this.parameters.add(0, iIndex);
        } else  {
            // Existing parameters are shifted right so that the index is always first.
            this.parameters.add(0, iIndex);
        }
        return invokeMethod(target, prefix);
    }

    /**
     * Accepts only the two names that resolveMethodPrefix can return. The read name uses
     * parameters[0] as the index. The write name uses parameters[0] as the index and parameters[1]
     * as the value, and returns that value. The index must be an Integer, or the cast throws.
     */
    private Object invokeArrayMethod(Object target, String methodName) throws Exception {
        if (texts[1].equals(methodName))
            return Array.get(target, (Integer) this.parameters.get(0));

        if (texts[0].equals(methodName))
        {
            Object value =  this.parameters.get(1);
            Array.set(target, (Integer) this.parameters.get(0), value);
            return value;
        }

        // Any other name throws, with that name appended to a fixed message.
        throw new Exception(texts[12] + methodName);
    }

    /**
     * Returns the same two constants that invokeArrayMethod compares against: one for an empty
     * list and the other once parameters exist.
     */
    private String resolveMethodPrefix() {
        return this.parameters.isEmpty() ? texts[1] : texts[0];
    }

    /**
     * Requires a non-empty string, because charAt(0) throws otherwise. A first letter that is
     * already upper case leaves the string unchanged.
     */
    private String capitalizeFirstLetter(String original) {
        char firstLetter = original.charAt(0);
        return Character.isUpperCase(firstLetter)
                ? original : Character.toUpperCase(firstLetter) + original.substring(1);
    }

    /**
     * Stores the result only when an id is accepted, making it reachable by later idRef lookups.
     */
    private void storeReference(Object ref, Context context) {
        if (StringTools.isValidString(id))
            context.put(this.id, ref);
    }

    //-------------------------------------------------------------------------
    // Creator Inner Class
    //-------------------------------------------------------------------------

    public static class Creator implements ExpressionCreator {

        // Instance Data -----------------------------------------------------------

        private final ClassResolver classResolver;

        // Constructor -------------------------------------------------------------

        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        // ExpressionCreator Interface ---------------------------------------------

        public VoidExpression create(Map<String, String> map) throws CreationException {
            // Looks up each attribute under a key from the creator's texts table and passes the
            // values by position. Missing keys give null.
            return new VoidExpression(map.get(texts[1]),
                    map.get(texts[3]),
                    map.get(texts[2]),
                    map.get(texts[0]),
                    map.get(texts[4]),
                    this.classResolver);
        }

        /**
         * The attribute keys that create reads, built once when the nested class loads.
         */
        private static final String[] texts = { decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))};

        /**
         * Makes a char array from the text and, when it is shorter than two chars, XORs the first
         * char with the key used at position four.
         */
        private static char[] toKeyedChars(String text) {
            char[] chars = text.toCharArray();

            if (chars.length < 2)
                chars[0] ^= 0xb;

            return chars;
        }

        /**
         * XORs each char in place with a key picked by its index modulo 5, then interns the
         * String.
         */
        private static String decodeString(char[] chars) {
            char[] buffer = chars;

            for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
                char character = buffer[i];
                char key;

                switch (i % 5) {
                    case 0: {
                        key = 0x28;
                        break;
                    }
                    case 1: {
                        key = 0x68;
                        break;
                    }
                    case 2: {
                        key = 0xc;
                        break;
                    }
                    case 3: {
                        key = 0x7a;
                        break;
                    }
                    default: {
                        key = 0xb;
                        break;
                    }
                }

                buffer[i] = (char) (character ^ key);
            }

            return new String(buffer).intern();
        }

    }

    /**
     * Labels for toString, plus the constants used for the prefix, for array dispatch and in the
     * error messages.
     */
    private static final String[] texts = { decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    /**
     * Converts the text to chars. For input shorter than two chars, the first char is XORed with
     * decodeString's last key.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x30;

        return chars;
    }

    /**
     * Applies a position-keyed XOR in place, with the key chosen by index modulo 5, and returns
     * the interned String.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0x20;
                    break;
                }
                case 1: {
                    key = 0x47;
                    break;
                }
                case 2: {
                    key = 0x22;
                    break;
                }
                case 3: {
                    key = 0x48;
                    break;
                }
                default: {
                    key = 0x30;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

}
