/*
 * Turns a text value into an object of a requested type by looking up a conversion function, keyed
 * by class, in a map given at construction. The nested creators are ready-made conversions for
 * booleans, the integral wrapper types and strings, meant to be placed in that map under their
 * target class. The static loopSkipFlag_ is read by the context factories in this package as a
 * shared stop signal for their loops.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

public class CreatorsValueFactory implements ValueFactory {

    /**
     * Held as passed rather than copied, so later changes the caller makes to the map are seen by
     * create.
     */
    private final Map<Class, UnaryFunction<String, Object>> creators;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected CreatorsValueFactory(Map<Class, UnaryFunction<String, Object>> creators) {
        Assert.notNull(creators);
        this.creators = creators;
    }

    public Object create(Class type, String value) throws CreationException {
        // The lookup is an exact match on the Class key, so a map keyed by Integer.class does not
        // serve a request for int.class.
        UnaryFunction<String, Object> creator = creators.get(type);
        if (creator == null) {
            // A type with no creator fails with a message that names the type, rather than
            // returning null.
            throw new CreationException($strings[0] + type);
        }
        // Conversion errors from the creator, such as a NumberFormatException from the numeric
        // creators, pass through unchecked and are not wrapped in CreationException.
        return creator.evaluate(value);
    }

    public String toString() {
        return $strings[1] + creators + '}';
    }

    public static class BooleanCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, null
            // included, gives false.
            return Boolean.valueOf(value);
        }
    }

    public static class ByteCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Parses decimal text within -128 to 127, so "200" or non-numeric text throws
            // NumberFormatException.
            return new Byte(value);
        }
    }

    public static class ShortCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Parses decimal text within the short range; text outside it throws
            // NumberFormatException.
            return new Short(value);
        }
    }

    public static class IntegerCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Non-numeric text or a value beyond the int range throws NumberFormatException.
            return new Integer(value);
        }
    }

    public static class LongCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Non-numeric text or a value beyond the long range throws NumberFormatException.
            return new Long(value);
        }
    }

    public static class StringCreator extends UnaryFunction<String, Object> {

        public Object evaluate(String value) {
            // Returns the text unchanged, null included.
            return value;
        }
    }

    private static final String[] $strings = new String[] {
            decode($char("")),
            decode($char(""))};

    private static char[] $char(String s0) {
        char[] c = s0.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x33);
        }

        return c;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] c) {
        int i = 0, e = c.length;
        for (; i < e; i++) {
            int i1 = i;
            char c1 = c[i1];
            int i5;
            switch (i % 5) {
                case 0:
                    i5 = 0x2a;
                    break;
                case 1:
                    i5 = 0x2f;
                    break;
                case 2:
                    i5 = 0x34;
                    break;
                case 3:
                    i5 = 0x7e;
                    break;
                default:
                    i5 = 0x33;
                    break;
            }
            c[i1] = (char) (c1 ^ i5);
        }
        return new String(c).intern();
    }

    // Shared loop control flag; a non-zero value stops the factories' loops early.
    public static int loopSkipFlag_;
}
