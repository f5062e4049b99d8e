/*
 * Produces one object from an element's attributes. It either fetches a value stored earlier in
 * the context under idRef, or resolves targetClass and then calls a constructor, a named method, a
 * property accessor or an indexed accessor, or reads a field. The arguments are the parameters
 * that arrived through withParameter. The result is passed to the expression that
 * Context.peekPrevios returns. When id is set, the result is also stored in the context under that
 * id, so later idRef lookups can reach it. Evaluation runs once, and the result is cached.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.ConstructorInvoker;
import com.elrorio.util.reflection.FieldGetter;
import com.elrorio.util.reflection.MethodInvoker;

import java.util.List;
import java.util.Map;

public class ObjectExpression implements Expression {

    // Instance Data ---------------------------------------------------------

    private final String id;
    /**
     * The key of an object that was stored earlier. When it is accepted, it overrides every other
     * attribute.
     */
    private final String idRef;
    /**
     * The class name handed to the ClassResolver. It is used only when idRef is not accepted.
     */
    private final String targetClass;
    /**
     * The name of the field read from the resolved class when method, property and index are all
     * unset.
     */
    private final String field;
    /**
     * The name of the method called on the resolved class. One fixed value from texts selects the
     * constructor instead.
     */
    private final String method;
    /**
     * The property name. It is turned into a method name made of a prefix that depends on the
     * parameters plus the name with a capital first letter.
     */
    private final String property;
    /**
     * Parsed to an Integer and inserted into the parameters for indexed access.
     */
    private final String index;
    private final ClassResolver classResolver;
    /**
     * The arguments in arrival order. invokeIndexMethod inserts into this list, so its contents
     * change during evaluation.
     */
    private final List<Object> parameters;
    /**
     * The cached value that every later evaluate call returns.
     */
    private Object result;
    private boolean evaluated;

    // Constructor -----------------------------------------------------------

    public ObjectExpression(String id,
                            String idRef,
                            String targetClass,
                            String field,
                            String method,
                            String property,
                            String index,
                            ClassResolver classResolver) {
        this.id = id;
        this.idRef = idRef;
        this.targetClass = targetClass;
        this.field = field;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        this.parameters = CollectionTools.newLinkedList();
    }

    // Expression Interface --------------------------------------------------

    public ObjectExpression withParameter(Object parameter) {
        this.parameters.add(parameter);
        return this;
    }

    /**
     * Character content is ignored; only attributes and parameters decide the object.
     */
    @Override
    public ObjectExpression withData(String data) {
        return this;
    }

    /**
     * The steps run in this order: compute the result, forward it to the previous expression,
     * store it under id, and only then mark it evaluated.
     */
    public Object evaluate(Context context) throws EvaluationException {
        if(evaluated)
            return this.result;
        try {
            // When StringTools.isValidString accepts idRef, the value comes only from the context,
            // and the class and action attributes are not consulted.
            this.result = StringTools.isValidString(idRef) ? context.get(idRef) : evaluate(getTargetClass());
            context.peekPrevios(this).withParameter(this.result);
            storeReference(this.result, context);
            // If any step throws, evaluated stays false and the cause is wrapped in an
            // EvaluationException.
            this.evaluated = true;
            return this.result;
        } catch (Exception e) {
            throw new EvaluationException(e);
        }
    }

    /**
     * Lists each attribute, the resolver, the parameters, the cached result and the flag between
     * fixed labels.
     */
    public String toString() {
        boolean shortened = ShortenedExpression.shortened;
        String text = texts[5] + id + '\'' +
                texts[7] + idRef + '\'' +
                texts[0] + targetClass + '\'' +
                texts[2] + field + '\'' +
                texts[3] + method + '\'' +
                texts[6] + property + '\'' +
                texts[8] + index + '\'' +
                texts[1] + classResolver +
                texts[9] + parameters +
                texts[4] + result +
                texts[10] + evaluated + '}';
        if (AbstractEvent.flag)
            ShortenedExpression.shortened = !shortened;
        return text;
    }

    /**
     * Class lookup is delegated to the injected resolver. Its exceptions reach evaluate, which
     * wraps them.
     */
    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * The action comes from the first accepted attribute, checked in the order method, property,
     * index, field. With none of them set, a constructor is called. Example: if method is unset
     * and property is accepted, a property accessor is called even when index and field are also
     * set.
     */
    private Object evaluate(Class type) throws Exception {
        if (StringTools.isValidString(method)) {
            // One fixed method value is read as a request for the constructor rather than as a
            // method name.
            return method.equals(texts[13])
                    ? invokeConstructor(type) : invokeMethod(type, method);
        }

        if (StringTools.isValidString(property))
            return invokePropertyMethod(type);

        if (StringTools.isValidString(index) )
            return invokeIndexMethod(type);

        if (StringTools.isValidString(field) )
            return getField(type);

        return invokeConstructor(type);
    }

    /**
     * Passes the collected parameters, in order, as the constructor arguments.
     */
    private Object invokeConstructor(Class type) throws Exception {
        return ConstructorInvoker.invoke(type, this.parameters.toArray());
    }

    /**
     * The target here is the resolved Class object, and the named method is called on it through
     * MethodInvoker with the collected parameters.
     */
    private Object invokeMethod(Object target, String methodName) throws Exception {
        return MethodInvoker.invoke(target, methodName, this.parameters.toArray());
    }

    /**
     * The method name is the prefix chosen by resolveMethodPrefix followed by the property with
     * its first letter in upper case. Example: property "name" with no parameters gives the
     * empty-list prefix followed by "Name".
     */
    private Object invokePropertyMethod(Object target) throws Exception {
            return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * The prefix is chosen before the index is inserted, so it reflects only the parameters the
     * caller supplied, and the prefix alone is the method name that gets called. The Integer
     * constructor throws NumberFormatException for a non-numeric index.
     */
    private Object invokeIndexMethod(Object target) throws Exception {
        String prefix = resolveMethodPrefix();
        Integer iIndex = new Integer(index);
        if (this.parameters.isEmpty()) {
            this.parameters.add(iIndex);
            if(ShortenedExpression.shortened)
                this.parameters.add(0, iIndex);
        } else  {
            // Existing parameters are moved behind the index. Example: index "2" with parameters
            // [v] becomes [2, v].
            this.parameters.add(0, iIndex);
        }
        return invokeMethod(target, prefix);
    }

    /**
     * Reads the named field through FieldGetter, with the resolved Class object as the target.
     */
    private Object getField(Object target) throws Exception {
        return FieldGetter.get(target, this.field);
    }

    /**
     * Returns one constant for an empty parameter list and another when at least one parameter is
     * present.
     */
    private String resolveMethodPrefix() {
        return this.parameters.isEmpty() ? texts[11] : texts[12];
    }

    /**
     * Expects a non-empty string, because charAt(0) throws otherwise. Example: "size" becomes
     * "Size", and "URL" is returned unchanged.
     */
    private String capitalizeFirstLetter(String original) {
        char firstLetter = original.charAt(0);
        return Character.isUpperCase(firstLetter)
                ? original : Character.toUpperCase(firstLetter) + original.substring(1);
    }

    /**
     * Stores the result only when an id is accepted; a result without an id cannot be fetched
     * later through idRef.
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

        public ObjectExpression create(Map<String, String> map) throws CreationException {
            // Each attribute value is looked up under a key from the creator's own texts table and
            // passed by position. A key missing from the map gives null through Map.get.
            return new ObjectExpression(map.get(texts[4]),
                    map.get(texts[6]),
                    map.get(texts[3]),
                    map.get(texts[0]),
                    map.get(texts[1]),
                    map.get(texts[5]),
                    map.get(texts[2]),
                    this.classResolver);
        }

        /**
         * The attribute keys used by create, built once when the nested class is initialised.
         */
        private static final String[] texts = { decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))};

        /**
         * Converts the text to chars, and for input shorter than two chars XORs the first char
         * with decodeString's fifth key.
         */
        private static char[] toKeyedChars(String text) {
            char[] chars = text.toCharArray();

            if (chars.length < 2)
                chars[0] ^= 0x7e;

            return chars;
        }

        /**
         * XORs each char in place with a key chosen by its index modulo 5, then interns the
         * resulting String.
         */
        private static String decodeString(char[] chars) {
            char[] buffer = chars;

            for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
                char character = buffer[i];
                char key;

                switch (i % 5) {
                    case 0: {
                        key = 0x53;
                        break;
                    }
                    case 1: {
                        key = 0x3b;
                        break;
                    }
                    case 2: {
                        key = 0x5e;
                        break;
                    }
                    case 3: {
                        key = 0x3b;
                        break;
                    }
                    default: {
                        key = 0x7e;
                        break;
                    }
                }

                buffer[i] = (char) (character ^ key);
            }

            return new String(buffer).intern();
        }

    }

    /**
     * Labels for toString and constants that evaluate and resolveMethodPrefix compare against or
     * return, computed once when the class is loaded.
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
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    /**
     * Copies the text to a char array. For fewer than two chars, it XORs the first one with the
     * key used at position four.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x79;

        return chars;
    }

    /**
     * Applies a five-key XOR in place, with the key chosen by index modulo 5, and returns the
     * interned String.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0xe;
                    break;
                }
                case 1: {
                    key = 0x5f;
                    break;
                }
                case 2: {
                    key = 0x38;
                    break;
                }
                case 3: {
                    key = 0x29;
                    break;
                }
                default: {
                    key = 0x79;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

}
